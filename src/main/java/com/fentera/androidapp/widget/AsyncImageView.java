/*
 * Loads an image from a URL into this ImageView on a background thread, optionally cropped round.
 * A load first checks a static in-memory map that every instance shares, then a file in the
 * external cache directory named from the URL's MD5 hash, and finally downloads over HTTP,
 * rounding the result and saving it to that file. Memory entries are kept in both a list and a map
 * under the "caches" lock, with round and plain copies of one URL stored under different keys.
 * onPostExecute sets the bitmap and fades it in unless it came from memory.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fentera.androidapp.R;
import com.fentera.common.helper.EncryptHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AsyncImageView extends ImageView {

	/**
	 * The key is the URL, prefixed with "radius:" for rounded images; it is only read or written
	 * while the caches lock is held.
	 */
	private static HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Holds the same entries as bitmapMap in insertion order; this list bounds the cache size.
	 */
	private static List<BitmapCache> caches = new ArrayList<BitmapCache>();
	private static final int DANGER_SIZE = 20;
	/**
	 * Set by setImageUrl before each load and read by the task thread and by setImageBitmap; null
	 * until setImageUrl runs.
	 */
	private Boolean isRadius;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, false);
	}

	public void setImageUrl(String url, Boolean isRadius) {
		this.isRadius = isRadius;
		// Runs on the shared thread pool so several views can load at once.
		new AsyncLoadImageTask(this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	public String getLocalFilePath(String url) {

		try {
			String path = getImageDir();
			// The file name is the URL's MD5 hash plus _normal, or _radius for a rounded copy; any
			// exception, including one from hashing, returns null and skips the disk cache.
			String localPath = path + "/" + EncryptHelper.getMd5String(url)
					+ (isRadius ? "_radius" : "_normal");
			return localPath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String getImageDir() {
		String directory = Environment.getExternalStorageDirectory().toString()
				+ "/cache";
		File path = new File(directory);
		if (!path.exists()) {
			path.mkdirs();
		}
		return directory;
	}

	public void saveBitmap(Bitmap mBitmap, String path) throws IOException {

		File file = new File(path);
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 70 does not change the output.
			if (mBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut)) {
				fOut.flush();
				fOut.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Bitmap getBitmap(String url) {
		String key = url;
		if (isRadius) {
			key = "radius:" + url;
		}
		synchronized (caches) {
			if (bitmapMap.containsKey(key)) {
				return bitmapMap.get(key);
			}
		}
		return null;
	}

	private void addBitmapCache(String url, Bitmap bitmap) {

		synchronized (caches) {
			if (caches.size() >= DANGER_SIZE) {
				int size = caches.size();
				// At the limit of 20, entries from index 19 onward are removed, leaving 19, and
				// the new entry brings the size back to 20; the first 19 added stay.
				for (int i = size - 1; i >= DANGER_SIZE - 1; i--) {
					BitmapCache bc = caches.get(i);
					bitmapMap.remove(bc.cacheKey);
					caches.remove(i);
				}
			}
			BitmapCache cache = new BitmapCache();
			cache.cacheKey = isRadius ? "radius:" + url : url;
			cache.url = url;
			cache.bitmap = bitmap;
			cache.createdTime = new Date().getTime();
			caches.add(cache);
			bitmapMap.put(cache.cacheKey, bitmap);
		}
	}

	public class AsyncLoadImageTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView imgView;
		private Boolean hasCache = false;

		public AsyncLoadImageTask(ImageView imgView) {
			this.imgView = imgView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String url = params[0];
			// A memory hit is returned as is, and hasCache suppresses the fade-in.
			Bitmap bitmap = getBitmap(url);
			hasCache = (bitmap != null);
			if (!hasCache) {
				String localPath = getLocalFilePath(url);
				if (localPath != null) {
					File localFile = new File(localPath);
					if (localFile.exists()) {
						bitmap = BitmapFactory.decodeFile(localPath);
						// When isRadius was set, the file already holds the rounded form, so it is
						// not rounded again here.
						addBitmapCache(url, bitmap);
						return bitmap;
					}
				}

				try {
					URL myFileUrl = new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					// The connect timeout is 600 ms; a slower server raises an IOException and the
					// bitmap stays null.
					conn.setConnectTimeout(600);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
						if (isRadius && bitmap != null)
							bitmap = toRoundCorner(bitmap);
						if (bitmap != null)
							saveBitmap(bitmap, localPath);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached after the download even if it failed, so a null bitmap can be stored
				// under the key.
				addBitmapCache(url, bitmap);
			}

			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			if (imgView != null && bm != null) {
				imgView.setImageBitmap(bm);
				// Only images loaded from disk or the network fade in.
				if (!hasCache)
					imgView.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.fade_in));
			}
			Log.d("图片缓存", caches.size() + ":" + bitmapMap.size());
			super.onPostExecute(bm);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A bitmap is cropped round unless setImageUrl asked for a plain one; null clears the view.
		super.setImageBitmap(bm == null || Boolean.FALSE.equals(isRadius) ? bm : toRoundCorner(bm));
	}

	public static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// The radius is half the width, using integer division; a 100 by 100 image becomes a
		// circle of radius 50.
		final float roundPx = bitmap.getWidth() / 2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xffffffff);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the bitmap's pixels only where the white rounded shape was drawn; the rest
		// stays transparent from drawARGB.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	public class BitmapCache {
		public Bitmap bitmap;
		public String url;
		public String cacheKey;
		public Long createdTime;
	}
}
