package com.fentera.androidapp.widget.SortListView;

/**
 * A contact as the sorted contact list shows it; the list's items (api.json.buddy.Match) implement it.
 */
public interface PhoneModel {
	String getName();
}
