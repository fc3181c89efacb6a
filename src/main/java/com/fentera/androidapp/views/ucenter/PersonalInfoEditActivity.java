/*
 * Edits one field of the signed-in user's profile. The integer "kind" extra chooses the field: a
 * simple text field, gender, birthday, the account name, the postal address, or a three-level
 * province/city/county location. onCreate reads the extras and injects the views, then init shows
 * only the panel that kind needs and fills it from the passed User or from the authorization
 * service. onSubmit routes by kind. Account name, city and postal address each have their own
 * request, and the other fields go through SubmitTask as one name/value pair. The city picker
 * keeps the current choice in three Data fields, which selectDialog reads and replaces level by
 * level.
 */
package com.fentera.androidapp.views.ucenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.provinces.City;
import com.fentera.api.json.provinces.County;
import com.fentera.api.json.provinces.Provinces;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.dao.AccountDao;
import com.fentera.dao.UserDao;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalInfoEditActivity extends BaseActivity {

	@ViewInject(R.id.textCaption)
	private TextView textCaption;
	@ViewInject(R.id.editOther)
	private EditText editOther;
	@ViewInject(R.id.pannelGender)
	private LinearLayout pannelGender;
	@ViewInject(R.id.lllyCity)
	private LinearLayout lllyCity;
	@ViewInject(R.id.pannelOther)
	private LinearLayout pannelOther;
	@ViewInject(R.id.rbGenderMale)
	private RadioButton rbGenderMale;
	@ViewInject(R.id.rbGenderFemale)
	private RadioButton rbGenderFemale;
	@ViewInject(R.id.tvBirthday)
	private TextView tvBirthday;

	@ViewInject(R.id.lyBirthdaySelect)
	private RelativeLayout lyBirthdaySelect;
	
	/**
	 * Selected field, or -1 when the extra is absent. It indexes personalInfoTitle in init, so it
	 * must be 0 to 7 there.
	 */
	private int _kind;
	/**
	 * Read from the intent only when kind is neither EDIT_ACCOUNT_NAME nor -1, so it stays null
	 * for the account-name screen. It is updated in place and returned under "value".
	 */
	private User user;
	/**
	 * Shown by onSubmit just before SubmitTask starts, and dismissed in SubmitTask.onPostExecute.
	 */
	private LoadingDialog mDialog;
	/**
	 * Titles are ordered like the EDIT_ constants, so personalInfoTitle[kind] is the caption for
	 * that kind.
	 */
	private final String[] personalInfoTitle = { "昵称", "姓名", "性别", "生日", "城市",
			"户籍", "邮寄地址", "家庭组" };
	private final int EDIT_NICK_NAME = 0;
	private final int EDIT_NAME = 1;
	private final int EDIT_GENDER = 2;
	private final int EDIT_BIRTHDAY = 3;
	private final int EDIT_CITY = 4;
	private final int EDIT_HUJI = 5;
	private final int EDIT_POST_ADDRESS = 6;
	private final int EDIT_ACCOUNT_NAME = 7;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Province tree with City children and County grandchildren. selectDialog walks it by name,
	 * and onClickListener opens the picker only when this list is not empty.
	 */
	private List<Provinces> provincesList = new ArrayList<Provinces>();
	/**
	 * Current choice per level. An empty name with id 0 marks a level cleared by a change higher
	 * up.
	 */
	private Data provinces;
	private Data citys;
	private Data countrys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalifo_edit);
		SystemBarHelper.initSystemBar(this);
		layoutInflater = LayoutInflater.from(this);
		context = this;
		_kind = getIntent().getIntExtra("kind", -1);
		// The account name comes from the authorization service's account, so no User is read for
		// that kind.
		if (_kind != EDIT_ACCOUNT_NAME && _kind != -1) {
			user = (User) getIntent().getSerializableExtra("user");
		}
		// Injection must run before init, which reads every @ViewInject field.
		ViewUtils.inject(this);
		init();
	}

	private void init() {

		textCaption.setText(personalInfoTitle[_kind]);
		switch (_kind) {
		case EDIT_NICK_NAME:
			pannelGender.setVisibility(View.GONE);
			pannelOther.setVisibility(View.VISIBLE);
			lyBirthdaySelect.setVisibility(View.GONE);
			lllyCity.setVisibility(View.GONE);
			editOther.setText(user.getNickname());
			break;
		case EDIT_NAME:
			pannelGender.setVisibility(View.GONE);
			pannelOther.setVisibility(View.VISIBLE);
			lyBirthdaySelect.setVisibility(View.GONE);
			lllyCity.setVisibility(View.GONE);
			editOther.setText(user.getRealName());
			break;
		case EDIT_GENDER:
			pannelGender.setVisibility(View.VISIBLE);
			pannelOther.setVisibility(View.GONE);
			lyBirthdaySelect.setVisibility(View.GONE);
			lllyCity.setVisibility(View.GONE);
			// Gender 1 checks male and 2 checks female. Any other value makes no call to check
			// either button.
			if (user.getGender() == 1) {
				rbGenderMale.setChecked(true);
			} else if (user.getGender() == 2) {
				rbGenderFemale.setChecked(true);
			}
			break;
		case EDIT_BIRTHDAY:
			pannelGender.setVisibility(View.GONE);
			pannelOther.setVisibility(View.GONE);
			lllyCity.setVisibility(View.GONE);
			lyBirthdaySelect.setVisibility(View.VISIBLE);
			lyBirthdaySelect.setOnClickListener(onClickListener);
			// Shows at most the first ten characters of the stored birth date. A missing value
			// leaves the field empty.
			String birthDate = user.getBirthDate();
			if (birthDate != null) {
				tvBirthday.setText(birthDate.substring(0, Math.min(10, birthDate.length())));
			}
			break;
		case EDIT_CITY:
			lllyCity.setVisibility(View.VISIBLE);
			pannelGender.setVisibility(View.GONE);
			pannelOther.setVisibility(View.GONE);
			lyBirthdaySelect.setVisibility(View.GONE);
			getareaConfig();
			// Each level starts as a Data holding the user's stored name and id for that level.
			provinces = new Data(user.getRegion(), user.getRegionId());
			citys = new Data(user.getCity(), user.getCityId());
			countrys = new Data(user.getCounty(), user.getCountyId());
			// Three rows are added in the order province, city, county. Their child index in
			// lllyCity equals the level, and the confirm handler in selectDialog relies on that
			// through getChildAt(0..2).
			for (int i = 0; i < 3; i++) {
				View view = layoutInflater.inflate(R.layout.provinces_city_county_item, null);
				View v = view.findViewById(R.id.rrlySort);
				TextView tvSort = (TextView) view.findViewById(R.id.tvSort);
				TextView tvName = (TextView) view.findViewById(R.id.tvName);
				switch (i) {
				case 0:
					tvSort.setText("省(市)");
					if (provinces.name != null && !provinces.name.equals("")) {
						tvName.setText(provinces.name);
					}
					break;
				case 1:
					tvSort.setText("市(县,区)");
					// INVISIBLE keeps the city row's space in the layout but hides it until a
					// province name exists.
					if (provinces.name == null || provinces.name.equals("")) {
						view.setVisibility(View.INVISIBLE);
					} else {
						if (citys.name != null && !citys.name.equals("")) {
							tvName.setText(citys.name);
						}
					}

					break;
				case 2:
					tvSort.setText("县(区)");
					// The county row needs both a province and a city name before it is shown.
					if (provinces.name == null || provinces.name.equals("")) {
						view.setVisibility(View.INVISIBLE);
					} else if (citys.name == null || citys.name.equals("")) {
						view.setVisibility(View.INVISIBLE);
					} else {
						tvName.setText(countrys.name);
					}
					break;
				default:
					break;
				}

				// The tag is the level index, which onClickListener reads back to choose the list
				// selectDialog builds.
				v.setOnClickListener(onClickListener);
				v.setTag(i);
				lllyCity.addView(view);
			}
			break;
		case EDIT_HUJI:
			pannelGender.setVisibility(View.GONE);
			pannelOther.setVisibility(View.VISIBLE);
			lyBirthdaySelect.setVisibility(View.GONE);
			lllyCity.setVisibility(View.GONE);
			editOther.setText(user.getLiveArea());
			break;
		case EDIT_POST_ADDRESS:
			pannelGender.setVisibility(View.GONE);
			pannelOther.setVisibility(View.VISIBLE);
			lyBirthdaySelect.setVisibility(View.GONE);
			lllyCity.setVisibility(View.GONE);
			// The postal address is read from the authorization service's admin user, not from the
			// passed user.
			editOther.setText(AuthorizeServiceImpl
					.getInstance(this).getAdminUser().getPostAddress());
			break;
		case EDIT_ACCOUNT_NAME:
			pannelGender.setVisibility(View.GONE);
			pannelOther.setVisibility(View.VISIBLE);
			lyBirthdaySelect.setVisibility(View.GONE);
			lllyCity.setVisibility(View.GONE);
			editOther.setText(AuthorizeServiceImpl
					.getInstance(this).getAccount().getName());
			break;

		default:
			break;
		}
	}

	private void getareaConfig() {
	}

	/**
	 * Builds the choices for one level: 0 gives every province, 1 gives the cities under the
	 * province whose name equals provinces.name, and 2 gives the counties under the matching city.
	 * Matching is by name, not by id. The list is shown in a dialog, and confirming writes the
	 * item at adapter._index into the level's Data field.
	 */
	private void selectDialog(final int positoin) {
		final Dialog dialog = new Dialog(PersonalInfoEditActivity.this,
				R.style.TransparentDialog);
		View view = layoutInflater.inflate(R.layout.dialog_listiview_demo, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ListView lvSort = (ListView) view.findViewById(R.id.lvSort);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);
		Button btnCacel = (Button) view.findViewById(R.id.btnCacel);
		List<Data> dataList = new ArrayList<>();
		String value = "";
		switch (positoin) {
		case 0:
			for (int i = 0; i < provincesList.size(); i++) {
				dataList.add(new Data(provincesList.get(i).getName(),provincesList
						.get(i).getId()));
			}
			tvTitle.setText("省(市)");
			value = provinces.name;
			break;
		case 1:
			for (int i = 0; i < provincesList.size(); i++) {
				if (provincesList.get(i).getName().equals(provinces.name)) {
					for (int k = 0; k < provincesList.get(i).getChild().size(); k++) {
						dataList.add(new Data(((City) provincesList.get(i).getChild()
								.get(k)).getName(), ((City) provincesList.get(i)
								.getChild().get(k)).getId()));
					}
				}
			}
			tvTitle.setText("市(县,区)");
			value = citys.name;
			break;
		case 2:
			for (int i = 0; i < provincesList.size(); i++) {
				if (provincesList.get(i).getName().equals(provinces.name)) {
					for (int k = 0; k < provincesList.get(i).getChild().size(); k++) {
						// City children are cast to City and their children to County, so the tree
						// must hold those types at those depths.
						if (((City) provincesList.get(i).getChild().get(k)).getName()
								.equals(citys.name)) {
							for (int j = 0; j < ((City) provincesList.get(i).getChild()
									.get(k)).getChild().size(); j++) {
								dataList.add(new Data(((County) ((City) provincesList.get(i)
										.getChild().get(k)).getChild().get(j))
										.getName(), ((County) ((City) provincesList.get(i)
										.getChild().get(k)).getChild().get(j))
										.getId()));
							}
						}
					}
				}
			}
			tvTitle.setText("县");
			value = countrys.name;
			break;
		}
		// The level index goes in the adapter's resource slot and is kept as its kind. getView
		// inflates its own row layout.
		final ListViewDialogAdapter adapter = new ListViewDialogAdapter(
				PersonalInfoEditActivity.this, positoin, dataList);
		lvSort.setAdapter(adapter);
		// Preselection works like this. With an empty current value, the first item is chosen, or
		// -1 if the list is empty. Otherwise the item with the same name is chosen. For example,
		// current city "B" in [A, B, C] gives 1, and a name not in the list falls back to 0.
		if (value == null || value.equals("")) {
			adapter._index = dataList.isEmpty() ? -1 : 0;
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				if (value.equals(dataList.get(i).name)) {
					adapter._index = i;
					break;
				}
			}
			if (adapter._index == -1 && !dataList.isEmpty()) {
				adapter._index = 0;
			}
		}
		// Redraws the rows so getView can check the preselected position.
		adapter.notifyDataSetChanged();
		
		// Only rows already drawn are in cbMap. The tapped row is checked and stored in _index,
		// and every other recorded checkbox is unchecked, so one row stays checked.
		lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 把前面点击的check设置为false
				for (Map.Entry<Integer, CheckBox> entry : adapter.cbMap
						.entrySet()) {
					int key = entry.getKey();
					CheckBox cb = entry.getValue();
					if (key == position) {
						cb.setChecked(true);
						adapter._index = position;
					} else {
						cb.setChecked(false);
					}
				}
			}
		});

		// The dialog closes first. Nothing changes when _index is -1, which happens only for an
		// empty list.
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (adapter._index != -1) {
					switch (positoin) {
					case 0:
						// Picking a different province makes the old city and county invalid. Both
						// names and ids are cleared and the county row is hidden until a city is
						// chosen.
						if (provinces != null && provinces.name != null
								&& !provinces.name.equals("")) {
							//选择的不与当前的相等，需要清空下面的内容
							if (!((Data)adapter.getItem(adapter._index)).name.equals(provinces.name)) {
								// Child 1 is the city row, so its text is cleared together with
								// the city Data.
								TextView tvName = (TextView) lllyCity.getChildAt(1).findViewById(R.id.tvName);
								tvName.setText("");
								citys.name = "";
								citys.id = 0;
								
								View view = lllyCity.getChildAt(2);
								tvName = (TextView) view.findViewById(R.id.tvName);
								tvName.setText("");
								// Here the county row is set to GONE, while init hides it with
								// INVISIBLE. The row comes back once a city is confirmed.
								view.setVisibility(View.GONE);
								countrys.name = "";
								countrys.id = 0;
							}
						}
						// Replaces the field with the picked Data object, carrying the new name
						// and id.
						provinces = ((Data)adapter.getItem(adapter._index));
						TextView tvName = (TextView) lllyCity.getChildAt(0)
								.findViewById(R.id.tvName);
						tvName.setText(provinces.name);
						// A chosen province makes the city row available.
						lllyCity.getChildAt(1).setVisibility(View.VISIBLE);
						break;
					case 1:
						// Picking a different city clears only the county. The province choice
						// stays valid.
						if (citys != null && citys.name != null
								&& !citys.name.equals("")) {
							//选择的不与当前的相等，需要清空下面的内容
							if (!((Data)adapter.getItem(adapter._index)).name.equals(citys.name)) {
								View view = lllyCity.getChildAt(2);
								tvName = (TextView) view.findViewById(R.id.tvName);
								tvName.setText("");
								countrys.name = "";
								countrys.id = 0;
							}
						}
						// Same replacement for the city, after which the county row is shown.
						citys = ((Data)adapter.getItem(adapter._index));
						tvName = (TextView) lllyCity.getChildAt(1)
								.findViewById(R.id.tvName);
						tvName.setText(citys.name);
						lllyCity.getChildAt(2).setVisibility(View.VISIBLE);
						break;
					case 2:
						// The county is the last level, so there is nothing below it to clear.
						countrys = ((Data)adapter.getItem(adapter._index));
						tvName = (TextView) lllyCity.getChildAt(2)
								.findViewById(R.id.tvName);
						tvName.setText(countrys.name);
						break;
					default:
						break;
					}
				}
			}
		});

		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Full-screen content with a custom animation, centered in the window.
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.admian_dialog_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(wl);
		// Touching outside closes the dialog without applying a choice, like the cancel button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		lvSort.requestFocus();
	}

	/**
	 * Empties the shared text field, whatever kind is being edited.
	 */
	public void onClearRealName(final View view) {
		editOther.setText("");
	}

	private void editBirthday() {

	}

	@Override
	public void onBack(View view) {
		this.finish();
	}

	/**
	 * Account name, city and postal address use their own requests. Every other kind is sent as
	 * one server field name and value.
	 */
	public void onSubmit(View view) {
		if (_kind == EDIT_ACCOUNT_NAME) {
			//修改账户的姓名
			updateAccountName(editOther.getText().toString().trim());
		} else if (_kind == EDIT_CITY) {
			//修改城市
			updateCityForUser();
		} else if (_kind == EDIT_POST_ADDRESS) {
			//修改邮寄地址
			savePostAddress();
		} else {
			// name is the server field key. value is read from the widget that init made visible
			// for this kind.
			String name = "";
			String value = null;
			switch (_kind) {
				case EDIT_NICK_NAME:
					name = "nickname";
					value = editOther.getText().toString().trim();
					break;
				case EDIT_NAME:
					name = "realName";
					value = editOther.getText().toString().trim();
					break;
				case EDIT_BIRTHDAY:
					name = "birthDate";
					value = tvBirthday.getText().toString().trim();
					break;
				case EDIT_GENDER:
					name = "gender";
					// Any state other than male checked sends "2".
					if (rbGenderMale.isChecked()) {
						value = "1";
					} else {
						value = "2";
					}
					break;
				case EDIT_HUJI:
					name = "liveArea";
					value = editOther.getText().toString().trim();
					break;
			}
			// An empty value after trimming shows an error dialog and sends nothing. This check
			// covers only the kinds in this branch.
			if (value == null || value.equals("")) {
				new AlertDialog.Builder(this).setTitle("错误提示")
						.setMessage("您还没有填写任何信息。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return;
			}
			// The user id is sent as a string and SubmitTask parses it back with Integer.valueOf.
			UserAuth auth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
			mDialog = new LoadingDialog(context);
			mDialog.show();
			new SubmitTask(auth.getUserToken(), auth.getUserId() + "", name, value)
					.execute();
		}
	}

	/**
	 * Sends the trimmed address with no emptiness check, using the admin user's id and the
	 * "postAddress" field. A null result or an error code shows a toast. Code 0 stores the address
	 * on the admin user and saves it through UserDao.
	 */
	private void savePostAddress() {
		final String address = editOther.getText().toString().trim();
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		new AsyncTask<Void, Void, BaseJson<Object>>() {
			@Override
			protected BaseJson<Object> doInBackground(Void... params) {
				UserRequest userRequest = new UserRequest(context);
				UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
				User user = AuthorizeServiceImpl.getInstance(context).getAdminUser();
				BaseJson<Object> obj = userRequest.update(userAuth.getUserToken(), userAuth.getUserId(), user.getId(), "postAddress", address);
				return obj;
			}

			@Override
			protected void onPostExecute(BaseJson<Object> result) {
				dialog.dismiss();
				 Intent intent = new Intent();
				if (result == null) {
					Toast.makeText(context, "数据保存发生异常，请稍后再试。", Toast.LENGTH_LONG)
							.show();
				} else {
					// A code equal to 0 counts as success. Any other code shows the server's
					// message.
					if (!result.getCode().equals(0)) {
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					} else {
						intent.putExtra("postAddress",address);
						User user =AuthorizeServiceImpl.getInstance(context).getAdminUser();
						user.setPostAddress(address);
						UserDao userDao = new UserDao(context);
						userDao.saveOrUpdate(user);
					}
				}
				// RESULT_OK is set and the screen closes in all three cases, but only success puts
				// "postAddress" into the intent.
				setResult(RESULT_OK, intent);
				PersonalInfoEditActivity.this.finish();
			}
		}.execute();
	}
	private void updateCityForUser() {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		// Sends the three ids; a level cleared by a new province or city sends 0. Only non-empty
		// names are copied into user before it is returned.
		new AsyncTask<Void, Void, BaseJson<Object>>() {

			@Override
			protected BaseJson<Object> doInBackground(Void... params) {
				// The token, user id and the user's own id are read on the background thread,
				// alongside the three level ids.
				AuthorizeService authorizeService = AuthorizeServiceImpl.getInstance(PersonalInfoEditActivity.this);
				UserRequest userRequest = new UserRequest(PersonalInfoEditActivity.this);
				BaseJson<Object> result = userRequest.updateCityForUser(authorizeService.getUserAuth().getUserToken(),
						authorizeService.getUserAuth().getUserId(),user.getId(),provinces.id,citys.id,countrys.id);
				return result;
			}

			@Override
			protected void onPostExecute(BaseJson<Object> objectBaseJson) {
				dialog.dismiss();
				// On a null result or an error code an alert is shown and the screen stays open,
				// so the choice can be sent again.
				if (objectBaseJson == null) {
					alert("异常提示", "数据保存发生异常，请稍后再试。");
				} else {
					if (!objectBaseJson.getCode().equals(0)) {
						alert("异常提示",objectBaseJson.getMsg());
					} else {
						if(provinces.name != null && !provinces.name.equals("")) {
							user.setRegion(provinces.name);
						}
						if(citys.name != null && !citys.name.equals("")) {
							user.setCity(citys.name);
						}
						if(countrys.name != null && !countrys.name.equals("")) {
							user.setCounty(countrys.name);
						}
						Intent data = new Intent();
						data.putExtra("value", user);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}
		}.execute();
	}

	/**
	 * Callback-based request under the "account_update" key, with no emptiness check on name. On
	 * success the cached account's name is set and saved through AccountDao, and the name is
	 * returned as "accountName". onError only closes the dialog, so the screen stays open.
	 */
	private void updateAccountName(final String name) {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();

		AuthorizeService authorizeService = AuthorizeServiceImpl.getInstance(this);
		AccountRequest accountRequest = new AccountRequest(this);

		accountRequest.accountUpdate("account_update",
				authorizeService.getUserAuth().getUserToken(),
				authorizeService.getUserAuth().getUserId(),
				authorizeService.getAccount().getId(), name,
				new AsyncRequestCallback<BaseJson>() {
					@Override
					public void onSuccess(BaseJson obj) {
						dialog.dismiss();

						AuthorizeServiceImpl.getInstance(PersonalInfoEditActivity.this).getAccount().setName(name);
						Account account = AuthorizeServiceImpl.getInstance(PersonalInfoEditActivity.this).getAccount();
						account.setName(name);
						AccountDao accountDao = new AccountDao(PersonalInfoEditActivity.this);
						accountDao.saveOrUpdate(account);
						Intent intent = new Intent();
						intent.putExtra("accountName",name);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onError(Integer code, String msg) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * cbMap holds the CheckBox last drawn for each position. _index is the selected position, or
	 * -1 for none.
	 */
	class ListViewDialogAdapter extends ArrayAdapter<Data> {
		public Map<Integer, CheckBox> cbMap = new HashMap<Integer, CheckBox>();
		public int _index = -1;
		private int kind;

		public ListViewDialogAdapter(Context context, int resource,
									List<Data> objects) {
			super(context, resource, objects);
			this.kind = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Every row gets its own view so each position keeps its own CheckBox in cbMap
			if (true) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.dialog_listview_demo_item, null);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each call replaces the stored CheckBox for this position, so the item-click handler
			// always reaches the row currently shown.
			cbMap.put(position, viewHolder.cbSelect);
			// getView only checks the selected row. Unchecking other rows is left to the
			// item-click handler.
			if (_index == position) {
				cbMap.get(_index).setChecked(true);
			}
			viewHolder.tvName.setText(getItem(position).name);
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.cbSelect)
			public CheckBox cbSelect;
			@ViewInject(R.id.tvName)
			public TextView tvName;
		}

	}

	/**
	 * Shared by the birthday row and the three location rows. A location row's Integer tag gives
	 * the level, and the picker opens only when provincesList holds entries.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyBirthdaySelect:
				editBirthday();
				break;
			case R.id.rrlySort:
				int index = (int) v.getTag();
				if (provincesList.size() != 0) {
					selectDialog(index);
				}
				break;
			}
		}
	};

	/**
	 * Sends one profile field update. Any exception is printed and turned into a null result,
	 * which onPostExecute reports as a save failure.
	 */
	public class SubmitTask extends AsyncTask<Void, Void, BaseJson<Object>> {
		private LoadingDialog dialog ;
		private String token;
		private String userId;
		private String name;
		private String value;

		public SubmitTask(String token, String uid, String name, String value) {
			dialog = new LoadingDialog(context);
			this.token = token;
			this.userId = uid;
			this.name = name;
			this.value = value;
		}

		@Override
		protected BaseJson<Object> doInBackground(Void... params) {
			BaseJson<Object> json = null;
			try {
				UserRequest request = new UserRequest(PersonalInfoEditActivity.this);
				json = request.update(token, Integer.valueOf(userId),user.getId(),name, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(BaseJson<Object> result) {
			// Closes the dialog that onSubmit opened before starting this task.
			mDialog.dismiss();
			if (result == null) {
				alert("异常提示", "数据保存发生异常，请稍后再试。");
			} else {
				if (!result.getCode().equals(0)) {
					alert("异常提示", result.getMsg());
				} else {
					// On code 0 the saved value is copied into user for the current kind. Gender
					// is read again from the radio button, by the same male-is-1-else-2 rule as
					// onSubmit.
					switch (_kind) {
						case EDIT_NICK_NAME:
							user.setNickname(value);
							break;
						case EDIT_NAME:
							user.setRealName(value);
							break;
						case EDIT_BIRTHDAY:
							user.setBirthDate(value);
							break;
						case EDIT_GENDER:
							int gender;
							if (rbGenderMale.isChecked()) {
								gender = 1;
							} else {
								gender = 2;
							}
							user.setGender(gender);
							break;
						case EDIT_HUJI:
							user.setLiveArea(value);
							break;
					}
					Intent data = new Intent();
					// The updated user goes back under "value", the same extra key that
					// updateCityForUser uses.
					data.putExtra("value", user);
					setResult(RESULT_OK, data);
					finish();
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Name and id pair for one location level. Its public fields let the confirm handler clear a
	 * level in place.
	 */
	public class Data {
		public String name;
		public int id;

		public Data(String name, int id) {
			this.name = name;
			this.id = id;
		}
	}
}
