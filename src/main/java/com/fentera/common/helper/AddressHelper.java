/*
 * Turns CityCodeHelper's province list into name data for address pickers: an array of province
 * names, a map from province name to its city names, and a map from city name to its district
 * names. Each getter first calls load, which rebuilds all three only when the helper returns a
 * different list object. Callers get the very array and maps this object keeps, not copies.
 */
package com.fentera.common.helper;

import android.content.Context;

import com.fentera.api.json.provinces.City;
import com.fentera.api.json.provinces.County;
import com.fentera.api.json.provinces.Provinces;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Province, city and district names for the address pickers, taken from CityCodeHelper's region
 * table: cities by province name, districts by city name.
 */
public class AddressHelper {

	private static AddressHelper instance;
	private final CityCodeHelper cityCodeHelper;
	private List<Provinces> loadedList;
	private String[] provinceDatas = new String[0];
	private final Map<String, String[]> citisDatasMap = new HashMap<String, String[]>();
	private final Map<String, String[]> districtDatasMap = new HashMap<String, String[]>();

	private AddressHelper(Context context) {
		cityCodeHelper = CityCodeHelper.getInstace(context);
	}

	public static synchronized AddressHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AddressHelper(context);
		}
		return instance;
	}

	public String[] getProvinceDatas() {
		load();
		return provinceDatas;
	}

	public Map<String, String[]> getCitisDatasMap() {
		load();
		return citisDatasMap;
	}

	public Map<String, String[]> getDistrictDatasMap() {
		load();
		return districtDatasMap;
	}

	/** Builds the names again when CityCodeHelper holds another table (it comes from the server). */
	private void load() {
		List<Provinces> list = cityCodeHelper.getProvincesList();
		// Compares identity, not contents: the same list object means nothing to rebuild, while
		// any new list object, even an equal one, forces a full rebuild.
		if (list == loadedList) {
			return;
		}
		loadedList = list;
		// The maps are cleared in place, so maps handed out earlier see the new contents; the
		// province array is replaced by a new object, so an array held from before keeps the old
		// names.
		citisDatasMap.clear();
		districtDatasMap.clear();
		provinceDatas = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Provinces provinces = list.get(i);
			provinceDatas[i] = provinces.getName();
			List<City> cities = provinces.getChild();
			// A null child list gives an empty array, so the province still appears, with no
			// cities.
			String[] cityNames = new String[cities == null ? 0 : cities.size()];
			for (int j = 0; j < cityNames.length; j++) {
				City city = cities.get(j);
				cityNames[j] = city.getName();
				List<County> counties = city.getChild();
				String[] countyNames = new String[counties == null ? 0 : counties.size()];
				for (int k = 0; k < countyNames.length; k++) {
					countyNames[k] = counties.get(k).getName();
				}
				// Keyed by city name alone, so two same-named cities in different provinces share
				// one entry, and the later one's districts win.
				districtDatasMap.put(city.getName(), countyNames);
			}
			citisDatasMap.put(provinces.getName(), cityNames);
		}
	}
}
