package com.fentera.androidapp.views.ucenter;

import android.content.Context;

import com.fentera.common.helper.AddressHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The names behind SelectCityActivity's three wheels (from AddressHelper) and the current choice.
 * The region table has no zip codes, so mZipcodeDatasMap stays empty.
 */
public class AddressBaseHelper {

	public String[] mProvinceDatas;
	public Map<String, String[]> mCitisDatasMap;
	public Map<String, String[]> mDistrictDatasMap;
	public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	public String mCurrentProviceName;
	public String mCurrentCityName;
	/**
	 * These start empty, so an unset district or zip code reads as "" rather than null.
	 */
	public String mCurrentDistrictName = "";
	public String mCurrentZipCode = "";

	public void initProvinceDatas(Context context) {
		AddressHelper helper = AddressHelper.getInstance(context);
		mProvinceDatas = helper.getProvinceDatas();
		mCitisDatasMap = helper.getCitisDatasMap();
		// Province names key the city arrays, and city names key the district arrays.
		mDistrictDatasMap = helper.getDistrictDatasMap();
	}

	/** Index of the province on its wheel, 0 if absent. */
	public int getProvincesIndex(String name) {
		return indexOf(mProvinceDatas, name);
	}

	/** Index of the city among the current province's cities, 0 if absent. */
	public int getCitysIndex(String name) {
		return indexOf(mCitisDatasMap.get(mCurrentProviceName), name);
	}

	/** Index of the district among the current city's districts, 0 if absent. */
	public int getCountryIndex(String name) {
		return indexOf(mDistrictDatasMap.get(mCurrentCityName), name);
	}

	private static int indexOf(String[] names, String name) {
		// A null array, such as for a province or city with no entry, falls through to 0.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		// An absent name gives 0, so the wheel falls back to its first entry.
		return 0;
	}
}
