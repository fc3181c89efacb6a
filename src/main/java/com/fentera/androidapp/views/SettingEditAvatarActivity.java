/*
 * Runs in three steps: onCreate launches the camera or gallery, onActivityResult turns the reply
 * into a bitmap and crops it, and upload posts it in an AsyncTask under a progress dialog. The
 * JSON reply decides the returned extras. Every failure path, whether no image, an exception, a
 * null response or a non-zero code, ends with RESULT_CANCELED. For a failed upload this comes only
 * after the user confirms the error dialog.
 */
package com.fentera.androidapp.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.request.BuddyRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

import org.json.JSONObject;

/**
 * 编辑头像: takes a photo ("model" CAMERA) or picks one from the gallery (FOLDER), crops it to width x height
 * (default 200 x 200) and, by "kind": 1 (default) uploads it as the avatar of "targetId" (default the current
 * member) and returns "avatarUrl"; 2 uploads it as the friends cover and returns "coverUrl"; 3 returns the
 * image itself as "avatar" (sign-up uploads it later). Anything else ends with RESULT_CANCELED.
 */
public class SettingEditAvatarActivity extends BaseActivity {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private int kind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kind = getIntent().getIntExtra("kind", 1);
		// After a recreation the picker was already launched, so it is not started a second time;
		// the result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			if ("CAMERA".equals(getIntent().getStringExtra("model"))) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			} else {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						PICK_PHOTO);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		try {
			// A cancelled pick or a reply without data leaves bitmap null and ends with
			// RESULT_CANCELED below.
			if (resultCode == RESULT_OK && data != null) {
				// The camera returns a small bitmap in the "data" extra, while the gallery returns
				// a content Uri that is decoded from its stream.
				bitmap = requestCode == TAKE_PHOTO ? (Bitmap) data.getExtras().get("data")
						: BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			}
		} catch (Exception e) {
			// Any failure to read or decode leaves bitmap null and is treated like a cancel.
			e.printStackTrace();
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Scales and center-crops to exactly the requested size, 200 x 200 unless "width" and
		// "height" are given.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, getIntent().getIntExtra("width", 200),
				getIntent().getIntExtra("height", 200));
		if (kind == 3) {
			setResult(RESULT_OK, new Intent().putExtra("avatar", bitmap));
			finish();
		} else {
			upload(bitmap);
		}
	}

	private void upload(final Bitmap bitmap) {
		final UserAuth auth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
		// Without "targetId" the avatar goes to the signed-in user, which also makes the broadcast
		// below fire.
		final int targetId = getIntent().getIntExtra("targetId", auth.getUserId());
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("上传数据");
		dialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Kind 2 uploads a cover for the signed-in user and ignores targetId; every
					// other kind reaching here uploads an avatar for targetId.
					return kind == 2 ? new BuddyRequest(SettingEditAvatarActivity.this).uploadCover(bitmap,
							auth.getUserToken(), auth.getUserId()) : new UserRequest(SettingEditAvatarActivity.this)
							.uploadUhead(bitmap, auth.getUserToken(), auth.getUserId(), targetId);
				} catch (Exception e) {
					e.printStackTrace();
					// A null result makes the JSON parsing in onPostExecute throw, so the generic
					// error message is shown.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String response) {
				dialog.dismiss();
				String msg = "头像上传出错，请稍后再试。";
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("code") == 0) {
						JSONObject result = json.getJSONObject("result");
						Intent intent = new Intent();
						if (kind == 2) {
							intent.putExtra("coverUrl", result.getString("coverUrl"));
						} else {
							String url = result.getJSONObject("user").getString("avatar");
							intent.putExtra("avatarUrl", url);
							// Other screens are told to refresh only when the changed avatar is
							// the user's own.
							if (targetId == auth.getUserId()) {
								sendBroadcast(new Intent("notifyRefresh").putExtra("avatarUrl", url));
							}
						}
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
					// A non-zero code shows the server's message; if "msg" is missing, the default
					// text stays.
					msg = json.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				new UAlertDialog(SettingEditAvatarActivity.this).setMessage(msg)
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								// Confirming the error dialog is the only way this path finishes,
								// and it always reports a cancel.
								setResult(RESULT_CANCELED);
								finish();
							}
						}).show();
			}
		}.execute();
	}
}
