/*
 * Caches the ability list fetched from the server and maps ability names to colour resources. The
 * singleton starts a fetch in its constructor. Until that answer arrives, the plain getAbilityList
 * returns null. The callback form answers from the cached json when it has one, or fetches again.
 */
package com.fentera.common.helper;

import android.content.Context;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.AblityListJson;
import com.fentera.api.json.training.Ability;
import com.fentera.api.request.TrainingRequest;

import java.util.List;

/**
 * 能力数据的辅助类
 *
 */
public class AblityHelper {

	private static AblityHelper ablityHelper;
	private AblityListJson json;
	private List<Ability> abilityList;
	private Context context;
	/**
	 * Stays false until a callback-form fetch succeeds; after that, each uncached fetch shows a
	 * loading dialog.
	 */
	private boolean isFirstLoad;
	LoadingDialog loadingDialog;
	
	private AblityHelper(Context context){
		this.context = context;
		getAblitListFrromServer();
	}
	
	public static AblityHelper getInstace(Context context){
		if(ablityHelper == null){
			ablityHelper = new AblityHelper(context);
		}
		return ablityHelper;
	}
	
	private void getAblitListFrromServer(){
		new TrainingRequest(context).ablityList(new AsyncRequestCallback<AblityListJson>() {

			@Override
			public void onSuccess(AblityListJson obj) {
				abilityList = obj.getResult();
				json = obj;
			}

			// Errors are ignored, so abilityList and json stay null and later callback-form calls
			// keep fetching.
			@Override
			public void onError(Integer code, String msg) {
				
			}
		});
	}
	
	public List<Ability> getAbilityList(){
		return abilityList;
	}
	
	public void getAbilityList(final AsyncRequestCallback<AblityListJson> callback){
		if(json != null){
			callback.onSuccess(json);
		}else{
			if(isFirstLoad){
				loadingDialog = new LoadingDialog(context);
				loadingDialog.show();
			}
			
			// This fetch's result goes only to the caller's callback; json is never set here, so
			// calls stay uncached until the constructor's fetch succeeds.
			new TrainingRequest(context).ablityList(new AsyncRequestCallback<AblityListJson>() {

				@Override
				public void onSuccess(AblityListJson obj) {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					callback.onSuccess(obj);
					isFirstLoad = true;
				}

				@Override
				public void onError(Integer code, String msg) {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					callback.onError(code, msg);
					
				}
			});
		}
	}
	
	/*获取五大能力的颜色值*/
	public int getAblityColor(String abilityName){
		// Matches the five Chinese ability names exactly; any other name gets the memory colour
		// cl_jiyili, and a null name throws NullPointerException.
		if(abilityName.equals("记忆力")){
			return context.getResources().getColor(R.color.cl_jiyili);
		} else if(abilityName.equals("注意力")){
			return context.getResources().getColor(R.color.cl_zhuyili);
		} else if(abilityName.equals("思维力")){
			return context.getResources().getColor(R.color.cl_siweili);
		} else if(abilityName.equals("反应力")){
			return context.getResources().getColor(R.color.cl_fanyingli);
		} else if(abilityName.equals("自控力")){
			return context.getResources().getColor(R.color.cl_zikongli);
		} else {
			return context.getResources().getColor(R.color.cl_jiyili);
		}
	}
}
