/*
 * Lists the phone's contacts grouped A–Z so the user can invite them by SMS. onCreate reads the
 * share link and SMS text passed in the Intent and loads contacts through PhoneManager. initViews
 * then tags each contact with a sort letter, sorts the list and binds it to MySortAdapter together
 * with the link and text. Touching a letter on the side bar scrolls the list to the first contact
 * under that letter.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.frends.MySortAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.widget.SortListView.CharacterParser;
import com.fentera.androidapp.widget.SortListView.MyComparator;
import com.fentera.androidapp.widget.SortListView.SideBar;
import com.fentera.api.json.buddy.PhoneData;
import com.fentera.common.helper.PhoneManager;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Collections;
import java.util.List;

/**
 * 通过短信邀请手机联系人
 *
 */
@ContentView(R.layout.activity_invite_contacts)
public class InviteContactsActivity extends BaseActivity {

	@ViewInject(R.id.lvPhoneFrends)
	private ListView lvPhoneFrends;
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.tvDialog)
	private TextView tvDialog;

	private Context context;
	private String shareUrl;
	private String inviteSmsDesc;

	private List<PhoneData> phoneDataList;

	private CharacterParser characterParser;
	private MyComparator myComparator;
	private MySortAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);//沉浸式状态栏
		ViewUtils.inject(this);
		context = this;
		shareUrl = getIntent().getStringExtra("shareUrl");
		inviteSmsDesc = getIntent().getStringExtra("inviteSmsDesc");
		//加载手机联系人列表
		phoneDataList = PhoneManager.getPhoneContacts(this);
		//初始化界面
		initViews();
	}


	/**
	 * Any exception during setup is caught, rethrown into an inner catch and printed. The activity
	 * stays open with whatever was already set up.
	 */
	private void initViews() {
		try {
			//设置右侧触摸监听
			sideBar.setTextView(tvDialog);
			//实例化
			characterParser = CharacterParser.getInstance();
			myComparator = new MyComparator();
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					//该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					// -1 means no contact falls under that letter, so the list does not move.
					if (position != -1) {
						lvPhoneFrends.setSelection(position);
					}

				}
			});

			lvPhoneFrends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			//根据a-z进行排序
			filledData();
			Collections.sort(phoneDataList, myComparator);
			//绑定数据Adapter,按A-Z排序
			adapter = new MySortAdapter(context, phoneDataList,shareUrl,inviteSmsDesc);
			lvPhoneFrends.setAdapter(adapter);

		} catch (Exception e) {
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 为ListView填充数据
	 *
	 */
	private void filledData() {
		for (int i = 0; i < phoneDataList.size(); i++) {
			PhoneData data = phoneDataList.get(i);
			// Contacts with a null or empty name go under "#".
			if (data.getName() == null || data.getName().equals("")) {
				data.setSortLetters("#");
			} else {
				//汉字转换成拼音
				String sortString = characterParser.getSelling(data.getName()).substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					data.setSortLetters(sortString.toUpperCase());
				} else {
					data.setSortLetters("#");
				}
			}
		}
	}


}
