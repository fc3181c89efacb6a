/*
 * Shows the phone contacts that the server does not flag as buddies, as a list sorted by initial
 * letter with a side letter bar for jumping. On create it reads the device contacts and sends
 * their numbers to the buddy-match request. It also fetches a share URL and share configuration
 * into static fields. When the match reply arrives, entries are split by buddy flag, both groups
 * take display names from the contacts by phone number, and only then is the list built. If the
 * match request fails, the list is never set up.
 */
package com.fentera.androidapp.views.frends;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.androidapp.widget.SortListView.CharacterParser;
import com.fentera.androidapp.widget.SortListView.PhoneModel;
import com.fentera.androidapp.widget.SortListView.PinyinComparator;
import com.fentera.androidapp.widget.SortListView.SideBar;
import com.fentera.androidapp.widget.SortListView.SortAdapter;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.buddy.Match;
import com.fentera.api.json.buddy.MatchResultJson;
import com.fentera.api.json.buddy.MyMatchReulst;
import com.fentera.api.json.buddy.PhoneData;
import com.fentera.api.json.voucher.ShareConfigJson;
import com.fentera.api.request.BuddyRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.api.request.VoucherRequest;
import com.fentera.common.helper.PhoneManager;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ContentView(R.layout.activity_phone_frends)
public class PhoneFrendsActivity extends BaseActivity 
{   
	private Context context;
	@ViewInject(R.id.lvPhoneFrends)
	private ListView sortListView;
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.tvDialog)
	private TextView tvDialog;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    private List<Match> matchList;//用户通讯录中注册用户
    private List<PhoneData> phoneDataList;
    /**
     * Static, so it is readable without this instance; it stays null until the shareConfig
     * callback succeeds and is left unchanged on error.
     */
    public static ShareConfigJson configJson;
    /**
     * Set only by getShareUrl's success callback, so it is null until that reply arrives.
     */
    public static String shareUrl;
    /**
     * Holds entries with buddy flag 2; they get names but are not put in the list.
     */
    private List<Match> matchFrends = new ArrayList<Match>();
    /**
     * Holds all other entries, which are named, lettered, sorted and become the adapter's data.
     */
    private List<Match> matchOther = new ArrayList<Match>();
    private List<Match> SourceDateList;
    private PinyinComparator pinyinComparator;
    
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);
		context=this;
        //获取手机通讯录
		phoneDataList=PhoneManager.getPhoneContacts(this);
        // Both calls start asynchronous requests without waiting for each other; initViews runs
        // later from getMatch's success callback.
        getMatch();
        getShareUrl();
        //获取分享配置信息
        VoucherRequest voucherRequest=new VoucherRequest(this);
    	voucherRequest.shareConfig(new AsyncRequestCallback<ShareConfigJson>() {

			@Override
			public void onSuccess(ShareConfigJson obj) {
				configJson=obj;							
			}

			@Override
			public void onError(Integer serviceCode, String errorMsg) {
			}
		});
    }
    /***
     * 获取分享url
     */
    private void getShareUrl(){
        UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();// 用户登录信息
		UserRequest request = new UserRequest(context);
		request.getShareUrl(userAuth.getUserToken(),userAuth.getUserId(), new AsyncRequestCallback<BaseJson>(){
			@Override
			public void onSuccess(BaseJson obj) {
				shareUrl=(String) obj.getResult(); 
			}
			@Override
			public void onError(Integer serviceCode, String errorMsg) {
				new UAlertDialog(context).setMessage(errorMsg).show();
				return;
			}			
		});
    }
	
	private void initViews()
    {
      sideBar.setTextView(tvDialog);
      characterParser = CharacterParser.getInstance();
      pinyinComparator = new PinyinComparator();
      sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
      @Override
      public void onTouchingLetterChanged(String s) 
	  {
          // The section is the first character of the touched letter; -1 means no row has it, so
          // the list stays where it is.
          int position = adapter.getPositionForSection(s.charAt(0));
          if(position != -1)
          {
              sortListView.setSelection(position);
          }  
      }
      });
      
      sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view,int position, long id)
         {
              Toast.makeText(context, ((PhoneModel)adapter.getItem(position)).getName(),Toast.LENGTH_SHORT).show();
         }
      });
      // Sort letters are assigned before the list is sorted and handed to the adapter.
      filledData();
      // 根据a-z进行排序源数据
      Collections.sort(matchOther, pinyinComparator);
      adapter = new SortAdapter(context,matchOther);
      sortListView.setAdapter(adapter);
    }
    
    /**
     * Gives each matchOther entry a section letter: the uppercased first character of
     * CharacterParser's spelling of its phone name if that is A to Z, else "#". For example a
     * spelling starting "li" gives "L", one starting "8" gives "#", and a null or empty name gives
     * "#" directly.
     */
    private void filledData()
    {
        for(int i=0;i<matchOther.size();i++)
        { 
        	Match data = matchOther.get(i);
	        //获得中文名字拼音首字母
			if(data.getPhoneName()!=null&&!data.getPhoneName().equals(""))//判断名字是否为空
            {
		        String sortString = characterParser.getSelling(data.getPhoneName()).substring(0, 1).toUpperCase();
		        if(sortString.matches("[A-Z]"))// 正则表达式，判断首字母是否是英文字母
		           data.setSortLetters(sortString.toUpperCase());
		        else
			       data.setSortLetters("#");			
             }
			else
			{
				 data.setSortLetters("#");
			}
         }
    }    
    
    //设置手机通讯录好友的姓名
    private void setPhoneName(){
    	//设置已注册用户的中文
    	for(int i=0;i<matchFrends.size();i++){
    		// Each entry is checked against every contact by exact number string; if several
    		// contacts share a number the last one's name wins, and an entry with no match keeps
    		// its current name.
    		Match match=matchFrends.get(i);
    		for(int j=0;j<phoneDataList.size();j++){
    			PhoneData data=phoneDataList.get(j);
    			if(match.getPhoneNum().equals(data.getTelNum())){
    				match.setPhoneName(data.getName());
    			}
    		}
    	}
    	//设置未注册用户的中文名字
    	for(int i=0;i<matchOther.size();i++){
    		// Same matching as above, for the entries shown in the list.
    		Match match=matchOther.get(i);
    		for(int j=0;j<phoneDataList.size();j++){
    			PhoneData data=phoneDataList.get(j);
    			if(match.getPhoneNum().equals(data.getTelNum())){
    				match.setPhoneName(data.getName());
    			}
    		}
    	}
    }
    
	private void getMatch(){
		// Shown before the request and dismissed in both callbacks.
		final LoadingDialog loadingDialog=new LoadingDialog(PhoneFrendsActivity.this);
		loadingDialog.show();
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();// 用户登录信息
		BuddyRequest request=new BuddyRequest(this);
		List<String> phoneList=new ArrayList<String>();
		// Numbers are sent in contact order, duplicates included.
		for (int i = 0; i < phoneDataList.size(); i++) {

			phoneList.add(phoneDataList.get(i).getTelNum());
		}
		request.getMatch(userAuth.getUserToken(),userAuth.getUserId() ,phoneList, new AsyncRequestCallback<MatchResultJson>() {
			

			@Override
			public void onSuccess(MatchResultJson obj) {
				loadingDialog.dismiss();
				// The result is cast to MyMatchReulst and its items replace matchList.
				matchList=((MyMatchReulst) obj.getResult()).getItems();
				for(int i=0;i<matchList.size();i++){
					//将好友放入好友集合，将未注册的放入到未注册集合
					if(matchList.get(i).getBuddyFlag()==2){
						matchFrends.add(matchList.get(i));
					}else{
						matchOther.add(matchList.get(i));
					}
				}
				//设置昵称
				setPhoneName();
				// Names must be set first, because filledData derives the sort letters from them.
				initViews();
			}

			@Override
			public void onError(Integer serviceCode, String errorMsg) {
				loadingDialog.dismiss();
				// Only an alert is shown here; initViews is never called, so the list has no
				// adapter.
				new UAlertDialog(context).setMessage(errorMsg).show();
			}
		});
}
}
