/*
 * Replacement for the gesture-lock widget's GestureDrawline, written for this app: a square 3x3 grid of points,
 * numbered 1 to 9 row by row, that the user draws across with one finger; each point passed joins the line once.
 * When the finger lifts, the numbers in order are the code: in verify mode it is compared with the password
 * (checkedSuccess, or checkedFail with the drawing turned red), otherwise it goes to onGestureCodeInput.
 * The drawing stays until clearDrawlineState or the next touch.
 */
package com.wujay.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GestureDrawline extends View {
    public interface GestureCallBack {
        void onGestureCodeInput(String inputCode);

        void checkedSuccess();

        void checkedFail();
    }

    private static final int IDLE = 0xFF9E9E9E;
    private static final int MARKED = 0xFF1E88E5;
    private static final int WRONG = 0xFFE53935;

    private final boolean isVerify;
    private final String password;
    private final GestureCallBack callBack;
    private final List<Integer> touched = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable clear = () -> {
        touched.clear();
        wrong = false;
        invalidate();
    };
    private boolean drawing;
    private boolean wrong;
    private float fingerX;
    private float fingerY;

    public GestureDrawline(Context context, boolean isVerify, String password, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.password = password;
        this.callBack = callBack;
    }

    /** Clears the drawing after delay milliseconds. */
    public void clearDrawlineState(long delay) {
        removeCallbacks(clear);
        postDelayed(clear, delay);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightSpec);
        int size = width == 0 || height == 0 ? Math.max(width, height) : Math.min(width, height);
        if (size == 0) {
            size = (int) (300 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clear);
                clear.run();
                drawing = true;
                fingerX = event.getX();
                fingerY = event.getY();
                pass(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) { // every point along the way from the last position counts
                    float step = getWidth() / 12f;
                    float dx = event.getX() - fingerX;
                    float dy = event.getY() - fingerY;
                    int steps = (int) Math.ceil(Math.hypot(dx, dy) / Math.max(step, 1f));
                    for (int i = 1; i <= steps; i++) {
                        pass(fingerX + dx * i / steps, fingerY + dy * i / steps);
                    }
                    fingerX = event.getX();
                    fingerY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (!touched.isEmpty()) {
                        done();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clear.run();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void pass(float x, float y) {
        float cell = getWidth() / 3f;
        int column = (int) (x / cell);
        int row = (int) (y / cell);
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return;
        }
        int point = row * 3 + column + 1;
        if (Math.hypot(x - center(point, true), y - center(point, false)) <= cell * 0.3f && !touched.contains(point)) {
            touched.add(point);
        }
    }

    private void done() {
        StringBuilder code = new StringBuilder();
        for (int point : touched) {
            code.append(point);
        }
        if (!isVerify) {
            callBack.onGestureCodeInput(code.toString());
        } else if (code.toString().equals(password)) {
            callBack.checkedSuccess();
        } else {
            wrong = true;
            callBack.checkedFail();
        }
    }

    private float center(int point, boolean x) {
        return ((x ? (point - 1) % 3 : (point - 1) / 3) + 0.5f) * getWidth() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 3f;
        int mark = wrong ? WRONG : MARKED;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell * 0.04f);
        paint.setColor(mark);
        for (int i = 1; i < touched.size(); i++) {
            int a = touched.get(i - 1);
            int b = touched.get(i);
            canvas.drawLine(center(a, true), center(a, false), center(b, true), center(b, false), paint);
        }
        if (drawing && !touched.isEmpty()) {
            int last = touched.get(touched.size() - 1);
            canvas.drawLine(center(last, true), center(last, false), fingerX, fingerY, paint);
        }
        for (int point = 1; point <= 9; point++) {
            boolean on = touched.contains(point);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? mark : IDLE);
            canvas.drawCircle(center(point, true), center(point, false), cell * 0.3f, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(center(point, true), center(point, false), cell * 0.1f, paint);
            }
        }
    }
}
