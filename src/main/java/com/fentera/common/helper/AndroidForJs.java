/*
 * Bridge object exposed to a WebView's JavaScript: the page calls setParam and share, which store
 * the result and forward it to listeners registered from Java. savedStr and resultStr are plain
 * holders read and written through getters and setters.
 */
package com.fentera.common.helper;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

public class AndroidForJs implements Serializable{

	@JavascriptInterface
	public void setParam(String result) {
		// Stored before notifying, so getResultStr returns it even when no ResultListener is set.
		resultStr = result;
		if(_resultListener != null)
			_resultListener.resultListener(result);
	}
	
	public interface ShareListener {
		public void shareCall(String icon, String title, String url);
	}
	
	private ShareListener shareListener;
	
	@JavascriptInterface
    public void share(String icon, String title ,final String url){
        //调用分享
		if(shareListener != null)
			shareListener.shareCall(icon, title, url);
    }

	private String savedStr;
	private ResultListener _resultListener;
	private String resultStr;
	
	public interface ResultListener {
		public void resultListener(String result);
	}
	
	public String getSavedStr() {
		return savedStr;
	}

	public void setSavedStr(String str) {
		savedStr = str;
	}
	
	public String getResultStr(){
		return resultStr;
	}
	
	public void setResultStr(String str){
		resultStr = str;
	}
	
	public void setShareListener(ShareListener sl){
		shareListener = sl;
	}
	
	public void set_resultListener(ResultListener rl){
		this._resultListener = rl;
	}
	
}
