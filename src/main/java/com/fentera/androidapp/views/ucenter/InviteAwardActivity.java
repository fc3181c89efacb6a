/*
 * Shows the invite-reward page. In onCreate two requests run side by side. One stores the user's
 * personal invite link in shareUrl. The other fetches the reward configuration, which fills the
 * description text and enables the contacts button. Both buttons read that shared state later: the
 * contacts button passes shareUrl and the SMS text from configJson to InviteContactsActivity, and
 * the share button gives shareUrl to ShareController as the link. createQRImage renders a URL as a
 * 400×400 black-and-white QR bitmap with ZXing.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.voucher.ShareConfigJson;
import com.fentera.api.request.UserRequest;
import com.fentera.api.request.VoucherRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.share.ShareController;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * 请益友，得大奖！
 *
 */
public class InviteAwardActivity extends BaseActivity {

	@ViewInject(R.id.btnInviteContacts)
	private Button btnInviteContacts;

	private Context context;

	@ViewInject(R.id.tvAwardDesc)
	private TextView tvAwardDesc;

	private String shareUrl;
	/**
	 * Null until shareConfig succeeds. The contacts button stays disabled until then, so its click
	 * handler can read this safely.
	 */
	private ShareConfigJson configJson;

	/**
	 * Size in pixels of both the ZXing bit matrix and the bitmap built from it, so the pixel array
	 * holds QR_WIDTH * QR_HEIGHT = 160000 entries.
	 */
	private int QR_WIDTH = 400;
	private int QR_HEIGHT = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);//沉浸式状态栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atx_request_for_reward);
		ViewUtils.inject(this);
		context=this;
		// The description stays invisible and the button disabled until the config arrives. If
		// that request fails, onError does nothing and both stay that way.
		tvAwardDesc.setAlpha(0);
		btnInviteContacts.setEnabled(false);
		getShareUrl();
		//加载邀请好友奖励说明
		VoucherRequest voucherRequest=new VoucherRequest(this);
		voucherRequest.shareConfig(new AsyncRequestCallback<ShareConfigJson>() {

			@Override
			public void onSuccess(ShareConfigJson json) {
				String awardText = json.getResult().getInviteAwardDesc();
				configJson = json;
				tvAwardDesc.setText(Html.fromHtml(awardText));
				// The fade-in runs on the newly filled text, then alpha is set to 1 so the text
				// stays visible.
				tvAwardDesc.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
				tvAwardDesc.setAlpha(1);
				btnInviteContacts.setEnabled(true);
			}

			@Override
			public void onError(Integer code, String msg) {

			}
		});
	}

	@OnClick(R.id.btnInviteContacts)
	public void onClickbtnInviteContacts(View view) {
		//通讯录
		Intent intent = new Intent(this, InviteContactsActivity.class);
		intent.putExtra("shareUrl", shareUrl);
		intent.putExtra("inviteSmsDesc",configJson.getResult().getInviteSmsDesc());
		startActivity(intent);
	}

	@OnClick(R.id.btnShare)
	public void onClickbtnShare(View view) {
		// The first argument, 1, selects the share mode in ShareController. All listeners are
		// empty, so share results are ignored. The shared link is whatever shareUrl holds at tap
		// time.
		ShareController.showShare(1, new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {

			}

			@Override
			public void onCancel(Platform platform, int i) {

			}
		}, new PlatformListFakeActivity.OnCancelCallBack() {
			@Override
			public void cacelCallBack() {

			}
		}, InviteAwardActivity.this, "http://static.cdn.app.example/m/res/app-logo-72.png", "示例科技",
				"首家权威智力测评，专业的报告解析，科学的智力训练，预见孩子未来的幸福人生，快快来体验吧！", shareUrl);

	}

	@Override
	public void onBack(View v) {
		this.finish();
	}

	/**
	 * 获取分享地址地址
	 */
	private void getShareUrl() {
		// The token and user id come from the locally stored login, so a signed-in user is needed
		// here.
		AuthorizeServiceImpl authorizeService = AuthorizeServiceImpl.getInstance(context);
		UserAuth userAuth = authorizeService.getUserAuth();
		UserRequest userRequest = new UserRequest(context);
		userRequest.getShareUrl(userAuth.getUserToken(), userAuth.getUserId(), new AsyncRequestCallback<BaseJson>() {

			@Override
			public void onSuccess(BaseJson obj) {
				// The result payload is cast directly to String and holds the invite link.
				shareUrl = (String) obj.getResult();

			}

			@Override
			public void onError(Integer code, String msg) {
				// On failure the server's message is shown in a dialog, and shareUrl keeps its
				// previous value.
				UAlertDialog dialog = new UAlertDialog(context);
				dialog.setMessage(msg);
				dialog.show();
			}
		});
	}

	public void createQRImage(String url)
	{
		try
		{
			//判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1)
			{
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			//图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,
					hst);
			// Pixels are laid out row by row: pixel (x, y) sits at y * QR_WIDTH + x, so x=5, y=2
			// gives index 805.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			//下面这里按照二维码的算法，逐个生成二维码的图片，
			//两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++)
			{
				for (int x = 0; x < QR_WIDTH; x++)
				{
					if (bitMatrix.get(x, y))
					{
						// Set modules become opaque black and clear ones opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}
					else
					{
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			//生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
	}
}
