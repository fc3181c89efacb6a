/*
 * Lets the user pick a province, city and district on three linked wheels and returns the names
 * with their codes to the caller. Choosing a province refills the city wheel, and choosing a city
 * refills the district wheel, both from AddressBaseHelper's maps. The helper's current-name fields
 * hold the selection that back() returns. With KIND 2, names passed in the intent position the
 * wheels on start; a location lookup can also fill those names, and tvUseLocation returns them
 * instead of the wheels. Confirming, the back button and the back key all return RESULT_OK, while
 * a tap on the background cancels.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.widget.addressSelector.widget.OnWheelChangedListener;
import com.fentera.androidapp.widget.addressSelector.widget.WheelView;
import com.fentera.androidapp.widget.addressSelector.widget.adapters.ArrayWheelAdapter;
import com.fentera.common.helper.CityCodeHelper;
import com.fentera.common.helper.LocationHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * The layout is named by this annotation instead of a setContentView call; ViewUtils.inject in
 * onCreate applies it.
 */
@ContentView(R.layout.activity_select_city)
public class SelectCityActivity extends BaseActivity implements
        OnWheelChangedListener
{
    @ViewInject(R.id.wvProvince)
    private WheelView wvProvince;

    @ViewInject(R.id.wvCity)
    private WheelView wvCity;

    @ViewInject(R.id.wvDistrict)
    private WheelView wvDistrict;

    @ViewInject(R.id.tvLocation)
    private TextView tvLocation;

    /**
     * Holds the region data and the current province, city, district and zip-code selection shared
     * by the wheel methods.
     */
    private AddressBaseHelper addressBaseHelper;

    /**
     * Read from the KIND extra; only 2 reads preset names and positions the wheels, and any other
     * value behaves like 1.
     */
    private int kind;

    /**
     * Names filled from the intent (KIND 2) or from a successful location result; tvUseLocation
     * returns them only when all three are set.
     */
    private String userProvinces;

    private String userCitys;

    private String userCountrys;

    private Context self;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SystemBarHelper.setStatusAndNavagationTransparent(this);
        ViewUtils.inject(this);
        self = this;

        kind = getIntent().getIntExtra("KIND", 0);

        if (kind == 1)
        {

        }
        else if (kind == 2)
        {
            userProvinces = getIntent().getStringExtra("userProvinces");
            userCitys = getIntent().getStringExtra("userCitys");
            userCountrys = getIntent().getStringExtra("userCountrys");
        }
        
        LocationHelper locationHelper = LocationHelper
                .getInstace(SelectCityActivity.this);
        locationHelper.startLocation();
        locationHelper.setLocationCallBack(new LocationHelper.LocationCallBack()
        {
            @Override
            public void callBack(boolean isSuccess,List<String> addresses)
            {

                // A failed lookup leaves the names as they were, so with KIND 2 the passed-in
                // names remain.
                if (!isSuccess) return;
                // A successful lookup overwrites any passed-in names, so tvUseLocation then
                // returns the located region.
                userProvinces = addresses.get(0);
                userCitys = addresses.get(1);
                userCountrys = addresses.get(2);
                tvLocation.setText(userProvinces + userCitys
                        + userCountrys);
            }
        });

        // Created before init, which needs it for the wheel data.
        addressBaseHelper = new AddressBaseHelper();
        init();
    }

    @OnClick(R.id.rllyActivityDialog)
    public void onClickrllyActivityDialog(View view)
    {
        // Tapping the background leaves with RESULT_CANCELED, so the caller keeps its current
        // region.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.tvSure)
    public void onClicktvSure(View view)
    {
        back();
    }
    
    @OnClick(R.id.tvUseLocation)
    public void onCliCktvUseLocation(View view)
    {
        // Nothing happens until all three names are known, whether they came from the intent or
        // from location.
        if (userProvinces != null && userCitys != null && userCountrys != null)
        {
            CityCodeHelper cityCodeHelper = CityCodeHelper
            .getInstace(self);
            Intent intent = new Intent();
            intent.putExtra("userProvinces", userProvinces);
            intent.putExtra("userCitys", userCitys);
            intent.putExtra("userCountrys", userCountrys);
            
            // Codes are looked up by name: the province code by province, the city code by
            // province and city, and the county code by all three.
            intent.putExtra("userProvincesCode", cityCodeHelper.getProvincesCode(userProvinces));
            intent.putExtra("userCitysCode", cityCodeHelper.getCityCode(userProvinces,
                    userCitys));
            intent.putExtra("userCountrysCode", cityCodeHelper.getCountyCode(
                    userProvinces, userCitys, userCountrys));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initWheelViewByLocation()
    {
        if (kind == 1)
        {
        }
        else if (kind == 2)
        {

            // Each wheel is positioned by looking up its name in the helper's data, which
            // setUpData has already loaded.
            if (userProvinces != null && userCitys != null
                    && userCountrys != null)
            {
                wvProvince.setCurrentItem(addressBaseHelper
                        .getProvincesIndex(userProvinces));
                wvCity.setCurrentItem(addressBaseHelper
                        .getCitysIndex(userCitys));
                wvDistrict.setCurrentItem(addressBaseHelper
                        .getCountryIndex(userCountrys));
            }

        }
    }

    private void init()
    {
        // Order matters: setUpData loads the arrays that initWheelViewByLocation searches.
        setUpListener();
        setUpData();
        initWheelViewByLocation();
    }

    private void setUpListener()
    {

        wvProvince.addChangingListener(this);
        wvCity.addChangingListener(this);
        wvDistrict.addChangingListener(this);
    }

    private void setUpData()
    {
        // Loads the province names and the city, district and zip-code maps that the update
        // methods read.
        addressBaseHelper.initProvinceDatas(this);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
                addressBaseHelper.mProvinceDatas, R.layout.weelview_item,
                R.id.tvData);
        wvProvince.setViewAdapter(adapter);
        // Each wheel shows seven rows at a time.
        wvProvince.setVisibleItems(7);
        wvCity.setVisibleItems(7);
        wvDistrict.setVisibleItems(7);
        // Fills the city and district wheels for the first province, so all three wheels start
        // populated.
        updateCities();
        updateAreas();
    }

    private void updateCities()
    {
        try
        {
            // Resolves the province at the wheel position, then its cities; a province with no
            // entry gets a single blank city so the wheel is not left empty.
            int pCurrent = wvProvince.getCurrentItem();
            addressBaseHelper.mCurrentProviceName = addressBaseHelper.mProvinceDatas[pCurrent];
            String[] cities = addressBaseHelper.mCitisDatasMap
                    .get(addressBaseHelper.mCurrentProviceName);
            if (cities == null)
            {
                cities = new String[]
                        { "" };
            }
            wvCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities,
                    R.layout.weelview_item, R.id.tvData));
            // The city wheel is reset to its first entry and the districts follow it, so a
            // province change never keeps a city from the previous province.
            wvCity.setCurrentItem(0);
            updateAreas();
        }
        catch (Exception e)
        {
            // Exceptions are printed and swallowed, leaving the wheels as they were when the
            // exception was thrown.
            e.printStackTrace();
        }
    }

    private void updateAreas()
    {
        // The city name is taken from the current province's array at the city wheel index; for
        // example, index 2 picks the third city of that province.
        int pCurrent = wvCity.getCurrentItem();
        addressBaseHelper.mCurrentCityName = addressBaseHelper.mCitisDatasMap
                .get(addressBaseHelper.mCurrentProviceName)[pCurrent];
        String[] areas = addressBaseHelper.mDistrictDatasMap
                .get(addressBaseHelper.mCurrentCityName);

        // A city without districts gets one blank entry, which also becomes the current district
        // name.
        if (areas == null)
        {
            areas = new String[]
                    { "" };
        }
        wvDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas,
                R.layout.weelview_item, R.id.tvData));
        // Resetting to the first district keeps mCurrentDistrictName in step with the visible row
        // without waiting for onChanged.
        wvDistrict.setCurrentItem(0);
        addressBaseHelper.mCurrentDistrictName = areas[0];
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        // Routes by wheel, so only the levels below the changed one are rebuilt.
        if (wheel == wvProvince)
        {
            updateCities();
        }
        else if (wheel == wvCity)
        {
            updateAreas();

        }
        else if (wheel == wvDistrict)
        {
            // Only the district wheel updates the name from its new position, and it looks up the
            // zip code by district name.
            addressBaseHelper.mCurrentDistrictName = addressBaseHelper.mDistrictDatasMap
                    .get(addressBaseHelper.mCurrentCityName)[newValue];
            addressBaseHelper.mCurrentZipCode = addressBaseHelper.mZipcodeDatasMap
                    .get(addressBaseHelper.mCurrentDistrictName);
        }
        String address = addressBaseHelper.mCurrentProviceName
                + addressBaseHelper.mCurrentCityName
                + addressBaseHelper.mCurrentDistrictName;
        Intent intent = new Intent();
        intent.setAction("ADDRESS_SELECT");
        intent.putExtra("address", address);
    }

    @Override
    public void onBack(View view)
    {
        back();
    }

    private void back()
    {

        // Returns whatever the wheels currently show, as names plus codes from CityCodeHelper,
        // under the same extra keys that tvUseLocation uses.
        CityCodeHelper cityCodeHelper = CityCodeHelper
                .getInstace(self);
        Intent intent = new Intent();
        intent.putExtra("userProvinces", addressBaseHelper.mCurrentProviceName);
        intent.putExtra("userCitys", addressBaseHelper.mCurrentCityName);
        intent.putExtra("userCountrys", addressBaseHelper.mCurrentDistrictName);

        intent.putExtra("userProvincesCode", cityCodeHelper
                .getProvincesCode(addressBaseHelper.mCurrentProviceName));
        intent.putExtra(
                "userCitysCode",
                cityCodeHelper.getCityCode(
                        addressBaseHelper.mCurrentProviceName,
                        addressBaseHelper.mCurrentCityName));
        intent.putExtra(
                "userCountrysCode",
                cityCodeHelper.getCountyCode(
                        addressBaseHelper.mCurrentProviceName,
                        addressBaseHelper.mCurrentCityName,
                        addressBaseHelper.mCurrentDistrictName));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every exit, including cancel, plays the fade-in and fade-out animations.
     */
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.fade_bottom_in, R.anim.fade_bottom_out);
    }

    /**
     * Handles the back key as a confirm: the first press calls back() and is consumed, while
     * repeats from a held key and all other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        boolean isConsume = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0)
                {
                    back();
                    isConsume = true;
                }
                else
                {
                    isConsume = false;
                }
                break;
        }
        if (!isConsume)
        {
            result = super.onKeyDown(keyCode, event);
        }
        // Returns true when the key was consumed, and otherwise whatever the default handler
        // returned.
        return isConsume ? isConsume : result;
    }
}
