package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fentera.androidapp.R;

import java.util.List;

/**
 * The names of one level of AddressActivity's province/city/district list, one row each. The
 * row is address_select_item whatever resource the caller gives.
 */
public class AddressAdapter extends ArrayAdapter<String> {

	public AddressAdapter(Context context, int resource, List<String> objects) {
		// The resource argument is ignored, and each name goes into tvName of address_select_item.
		super(context, R.layout.address_select_item, R.id.tvName, objects);
	}
}
