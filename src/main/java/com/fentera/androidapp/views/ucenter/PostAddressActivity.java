/*
 * Edits or creates a postal receiving address and returns it to the caller. An address passed as
 * the INFO extra prefills the form; without one, or when it has no area, the region is filled from
 * the device location. The region can also be picked in SelectCityActivity, whose result rewrites
 * the region button, and an ADDRESS_SELECT broadcast does the same. Saving sends the fields to
 * AccountRequest.saveReceiveInfo. On success it copies them into receiveInfo and returns that
 * object as the postAddress extra with RESULT_OK.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.account.ReceiveInfo;
import com.fentera.api.request.AccountRequest;
import com.fentera.common.helper.LocationHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class PostAddressActivity extends BaseActivity
{

    @ViewInject(R.id.edtConsignee)
    private EditText edtConsignee;

    @ViewInject(R.id.edtPostTel)
    private EditText edtPostTel;

    @ViewInject(R.id.btnRegion)
    private Button btnRegion;

    @ViewInject(R.id.rrllyStreet)
    private RelativeLayout rrllyStreet;

    @ViewInject(R.id.edtStreet)
    private EditText edtStreet;

    @ViewInject(R.id.edtDetailAddress)
    private EditText edtDetailAddress;

    private Context context;

    /**
     * Address being edited; it is never null after init, so onClickSave's success path can write
     * into it. It is created empty when no INFO extra was passed.
     */
    private ReceiveInfo receiveInfo;

    /**
     * Server id of the address, sent on save; it is 0 when the screen was opened without an
     * existing address.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_address);
        SystemBarHelper.initSystemBar(this);
        context = this;
        ViewUtils.inject(this);

        // Null when the caller passes no INFO extra, which init treats as a new address.
        receiveInfo = (ReceiveInfo) getIntent().getSerializableExtra("INFO");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADDRESS_SELECT");
        // While this activity exists, any ADDRESS_SELECT broadcast replaces the region text
        // through broadcastReceiver.
        registerReceiver(broadcastReceiver, intentFilter);
        init();
    }

    private void init()
    {

        if (receiveInfo == null)
        {
            receiveInfo = new ReceiveInfo();
            id = 0;
            startLocation();
        }
        else
        {
            id = receiveInfo.getId();
            edtConsignee.setText(receiveInfo.getUserName());
            edtPostTel.setText(receiveInfo.getMobile());

            // A stored address with no area still gets a located region; a non-empty area is shown
            // as saved.
            if (receiveInfo.getArea() == null
                    || receiveInfo.getArea().equals(""))
            {
                startLocation();
            }
            else
            {
                btnRegion.setText(receiveInfo.getArea());
            }
            edtDetailAddress.setText(receiveInfo.getAddrDetail());
        }
    }

    private void startLocation()
    {

        // Placeholder until the location callback fills the region; if locating fails the
        // placeholder stays but is not saved as the area.
        btnRegion.setText("定位中");
        btnRegion.setTextColor(getResources()
                .getColor(R.color.cl_light_gray));
        LocationHelper locationHelper = LocationHelper
                .getInstace(PostAddressActivity.this);
        locationHelper.startLocation();
        locationHelper
                .setLocationCallBack(new LocationHelper.LocationCallBack()
                {
                    @Override
                    public void callBack(boolean isSuccess,
                            List<String> addresses)
                    {
                        // On success the first three entries are joined; for example, province,
                        // city and district entries "A", "B" and "C" show as "ABC".
                        if (isSuccess)
                        {
                            btnRegion.setText(addresses.get(0)
                                    + addresses.get(1)
                                    + addresses.get(2));
                        }
                    }
                });
    }

    /**
     * Takes the address extra of an ADDRESS_SELECT broadcast and shows it as the region, replacing
     * any located or picked text.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String address = intent.getStringExtra("address");
            btnRegion.setText(address);
        }
    };

    @OnClick(R.id.btnRegion)
    public void onClickRegion(View view)
    {
        // KIND 1 tells SelectCityActivity not to preset the wheels from extras; its answer arrives
        // in onActivityResult under EDIT_ADDRESS.
        Intent intent = new Intent(PostAddressActivity.this,
                SelectCityActivity.class);
        intent.putExtra("KIND", 1);
        startActivityForResult(intent, EDIT_ADDRESS);
        overridePendingTransition(R.anim.fade_bottom_in, 0);
    }

    @OnClick(R.id.btnSave)
    public void onClickSave(View view)
    {
        // Fields are trimmed but not validated here; empty values are sent as they are, and any
        // rejection comes back through onError.
        final String name = edtConsignee.getText().toString()
                .trim();
        final String tel = edtPostTel.getText().toString().trim();
        // The region is read from the button text, so whatever it shows at save time is sent,
        // except the locating placeholder, which is sent as empty.
        final String regionText = btnRegion.getText().toString().trim();
        final String area = "定位中".equals(regionText) ? "" : regionText;
        final String address = edtDetailAddress.getText().toString()
                .trim();

        AccountRequest accountRequest = new AccountRequest(
                context);
        final UserAuth userAuth = AuthorizeServiceImpl
                .getInstance(context).getUserAuth();
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        // The id decides which address is saved, 0 for one opened without INFO; the account id
        // comes from the stored account, separately from the user id.
        accountRequest.saveReceiveInfo(
                userAuth.getUserToken(),
                userAuth.getUserId(),
                AuthorizeServiceImpl.getInstance(context)
                        .getAccount().getId(),
                id, name, tel, area, address, 1,
                new AsyncRequestCallback<BaseJson>()
                {
                    @Override
                    public void onSuccess(BaseJson obj)
                    {
                        dialog.dismiss();
                        // Copies the saved values into receiveInfo, so the caller gets the fields
                        // that were sent along with the id it already had.
                        receiveInfo.setUserName(name);
                        receiveInfo.setMobile(tel);
                        receiveInfo.setArea(area);
                        receiveInfo.setAddrDetail(address);
                        Intent intent = new Intent();
                        intent.putExtra("postAddress",
                                receiveInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Integer code,
                            String msg)
                    {
                        dialog.dismiss();
                        // On failure the form stays open with its input, and the server's message
                        // is shown.
                        new UAlertDialog(context)
                                .setMessage(msg).show();
                    }
                });
    }

    /**
     * Request code that pairs the region picker launch with its result.
     */
    private final int EDIT_ADDRESS = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick, such as a tap outside the picker, leaves the region unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == EDIT_ADDRESS)
            {
                btnRegion.setText(data.getStringExtra("data"));

                String provinces = data
                        .getStringExtra("userProvinces");
                String citys = data
                        .getStringExtra("userCitys");
                String countrys = data
                        .getStringExtra("userCountrys");

                // The final text joins the returned province, city and county names; for example,
                // "A", "B" and "C" give "ABC". This is the value onClickSave later reads back.
                btnRegion.setText(provinces + citys
                        + countrys);
            }
        }
    };
}
