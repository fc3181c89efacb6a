package com.fentera.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A picture of the screen for sharing.
 */
public class ScreenShot {

	/**
	 * Draws the activity's window into a PNG in the app's external cache folder (which the cache
	 * cleaner empties) and returns its path, or null when there is nothing to draw or no file.
	 */
	public String myShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		File dir = activity.getExternalCacheDir();
		// The decor view is 0x0 before layout, and createBitmap throws on a zero size.
		if (view.getWidth() <= 0 || view.getHeight() <= 0 || dir == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The millisecond time keeps the names of successive shots apart.
		File file = new File(dir, "shot_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// The path is returned only after the stream is closed.
			return file.getPath();
		} catch (IOException e) {
			return null;
		} finally {
			// Recycled on every path, including after a failed write.
			bitmap.recycle();
		}
	}
}
