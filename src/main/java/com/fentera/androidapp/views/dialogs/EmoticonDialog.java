/*
 * Non-cancelable mood picker. Checking a radio button plays a shine animation on it, and the end
 * of that animation triggers the upload. The button's tag text is looked up in moodMap, which is
 * built from five string resources, to get a mood number from 1 to 5. An AsyncTask sends that
 * number with the user's token and id and then dismisses the dialog. An unknown tag shows a toast
 * and keeps the dialog open.
 */
package com.fentera.androidapp.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.api.json.BaseJson;
import com.fentera.api.request.UserRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.Date;
import java.util.HashMap;

/**
 * 选择心情
 */
@SuppressLint("ShowToast")
public class EmoticonDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {
    private String emoticonText;
    /**
     * Keys are the localized mood strings, so each radio button's tag must equal one of them
     * exactly, or the mood is rejected in onSubmit.
     */
    private HashMap<String, Integer> moodMap;
    private TextView txtEmoticon;

    public EmoticonDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    public EmoticonDialog(Context context, int theme) {
        super(context, theme);
    }

    public class ViewHolder {
        public TextView txtEmoticonText;
        public Button btnSubmit;
        public RadioGroup rgEmoticon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog, so within this class it closes
        // only through the submit path.
        setCancelable(false);
        setContentView(R.layout.home_emoticon_dialog);

        // The map must exist before any check can fire onSubmit, so it is built before the
        // listener is attached.
        initMoodMap();
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_emoticon_group);
        group.setOnCheckedChangeListener(this);
        txtEmoticon = (TextView) findViewById(R.id.text_caption);
    }

    private void initMoodMap() {
        moodMap = new HashMap<String, Integer>();
        moodMap.put(getContext().getResources().getString(R.string.str_mood_fcgx), 1);
        moodMap.put(getContext().getResources().getString(R.string.str_mood_bjgx), 2);
        moodMap.put(getContext().getResources().getString(R.string.str_mood_gx), 3);
        moodMap.put(getContext().getResources().getString(R.string.str_mood_yb), 4);
        moodMap.put(getContext().getResources().getString(R.string.str_mood_btgx), 5);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton button = (RadioButton) group.findViewById(checkedId);
        Animation anim = getAnimation();
        button.startAnimation(anim);
        // Set right after the animation starts. onSubmit runs only when the animation ends, by
        // which time emoticonText holds this button's tag.
        emoticonText = button.getTag().toString();
    }

    private Animation getAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shine_larger_normal);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onSubmit();
            }
        });
        return anim;

    }

    public void onSubmit() {
        // A tag that is missing, or no selection yet (a null key), fails containsKey and only
        // shows a prompt.
        if (!moodMap.containsKey(emoticonText)) {
            Toast.makeText(getContext(), getContext().getString(R.string.str_please_select_your_mood), 300).show();
        } else {
            // Logs the last four digits of the millisecond clock as a timing trace; the task's two
            // steps log the same way.
            Log.e("选择心情1：", (new Date().getTime() % 10000) + "");
            try {
                // submitMoodTask is a single instance, and an AsyncTask can execute only once. A
                // second execute throws IllegalStateException, which lands in the catch and
                // dismisses the dialog.
                submitMoodTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
                dismiss();
            }
        }
    }

    protected AsyncTask<Void, Void, BaseJson<?>> submitMoodTask = new AsyncTask<Void, Void, BaseJson<?>>() {

        @Override
        protected BaseJson<?> doInBackground(Void... params) {
            Log.e("选择心情2：", (new Date().getTime() % 10000) + "");
            UserRequest request = new UserRequest(getContext());
            UserAuth auth = AuthorizeServiceImpl.getInstance(getContext()).getUserAuth();
            // Runs off the UI thread. moodMap.get gives the 1–5 number for the chosen tag, and the
            // user id is sent in its string form.
            return request.mood(auth.getUserToken(), auth.getUserId() + "", moodMap.get(emoticonText));
        }

        @Override
        protected void onPostExecute(BaseJson<?> result) {
            Log.e("选择心情3：", (new Date().getTime() % 10000) + "");
            // The server reply is not examined; the dialog closes whatever comes back, including
            // null.
            dismiss();
        };

    };

}
