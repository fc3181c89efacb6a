/*
 * Opens the one-key share dialog for a title, text, image and link through two static entry points
 * that set up an OnekeyShare instance the same way; they differ only in how the link and the image
 * source are chosen. Each call builds a fresh OnekeyShare, sets the classic theme in dialog mode
 * with SSO disabled, and fills the per-platform fields. It then attaches the caller's result
 * listener and list-cancel callback and shows the dialog on the given context. Nothing is kept
 * between calls.
 */
package com.fentera.share;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

/**
 *分享控制
 */
public class ShareController {
/**
 * 分享
 * @param sharelistener
 * @param onCancelCallBack
 * @param context
 * @param path
 */
	public static void showShare(PlatformActionListener sharelistener,PlatformListFakeActivity.OnCancelCallBack onCancelCallBack,Context context,String path,String title,String content) {
		// The link is not passed in here but chosen by comparing val with two names; with val
		// holding "Beta", the first branch replaces the default link.
		String val="Beta";
		String url="http://share.example/";
		if (val.equals("Beta")) {
			url="http://www.share.example/download";
		}else if (val.equals("Alpha")) {
			url="http://test.web.share.example/Portal/download";
		}
		
		 OnekeyShare oks = new OnekeyShare();
	        // 关闭sso授权
	        oks.setSilent(false);
	        oks.setTheme(OnekeyShareTheme.CLASSIC);
	        oks.setDialogMode();
	        oks.disableSSOWhenAuthorize();
	        // title标题，微信、QQ和QQ空间等平台使用
	        oks.setTitle(title);
	        // titleUrl QQ和QQ空间跳转链接
	        oks.setTitleUrl(url);
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(content);
	        // path是图片的本地路径，Linked-In以外的平台都支持此参数
	      	if(path.contains( "http")){
	      		oks.setImageUrl(path);
	      	}else{
	      		   oks.setImagePath(path);//确保SDcard下面存在此张图片
	      	}
	       
	        // url在微信、Facebook等平台中使用
	        oks.setUrl(url);
	        // comment是我对这条分享的评论，仅在人人网使用
	        oks.setComment("分享");
	        // site是分享此内容的网站名称，仅在QQ空间使用
	        oks.setSite("爱智游App");
	        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	        oks.setSiteUrl(url);
	 // venueName是分享社区名称，仅在Foursquare使用
	        oks.setVenueName("ShareSDK");
	        // venueDescription是分享社区描述，仅在Foursquare使用
	        oks.setVenueDescription("This is a beautiful place!");
	        //设置不从QQ来源
	        oks.setShareFromQQAuthSupport(false);

      	// The listener and cancel callback are attached before show so that the dialog's outcome
      	// reaches them.
      	oks.setCallback(sharelistener);
		oks.setOnCancelCallBack(onCancelCallBack);
		
        oks.show(context);
	}

	
	 /**
	  * 分享，type为0时path为本地图片路径，为1时path为图片网址
	  */
	 public static void showShare(int type, PlatformActionListener sharelistener, PlatformListFakeActivity.OnCancelCallBack onCancelCallBack, Context context, String path, String title, String content,String url) {
			 // Unlike the first overload, the caller supplies the link, and it serves as the title
			 // link, the main link and the site link alike.
			 OnekeyShare oks = new OnekeyShare();
		        // 关闭sso授权
		        oks.setSilent(false);
		        oks.setTheme(OnekeyShareTheme.CLASSIC);
		        oks.setDialogMode();
		        oks.disableSSOWhenAuthorize();
		        // title标题，微信、QQ和QQ空间等平台使用
		        oks.setTitle(title);
		        // titleUrl QQ和QQ空间跳转链接
		        oks.setTitleUrl(url);
		        // text是分享文本，所有平台都需要这个字段
		        oks.setText(content);
		      	// A type other than 0 or 1 leaves the image unset.
		      	if(type==0){
		      		   oks.setImagePath(path);//确保SDcard下面存在此张图片
		      	}else if(type==1){
		      		 oks.setImageUrl(path);
		      	}
		       
		        // url在微信、Facebook等平台中使用
		        oks.setUrl(url);
		        // comment是我对这条分享的评论，仅在人人网使用
		        oks.setComment("分享");
		        // site是分享此内容的网站名称，仅在QQ空间使用
		        oks.setSite("爱智游App");
		        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		        oks.setSiteUrl(url);
		 // venueName是分享社区名称，仅在Foursquare使用
		        oks.setVenueName("ShareSDK");
		        // venueDescription是分享社区描述，仅在Foursquare使用
		        oks.setVenueDescription("This is a beautiful place!");
		        //设置不从QQ来源
		        oks.setShareFromQQAuthSupport(false);

	      	oks.setCallback(sharelistener);
			oks.setOnCancelCallBack(onCancelCallBack);
			
	        oks.show(context);
		}
}
