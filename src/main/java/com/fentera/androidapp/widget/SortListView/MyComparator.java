package com.fentera.androidapp.widget.SortListView;

import com.fentera.api.json.buddy.PhoneData;

import java.util.Comparator;

/**
 * Orders phone contacts by their sort letter, A to Z, with "#" last.
 */
public class MyComparator implements Comparator<PhoneData> {

	@Override
	public int compare(PhoneData o1, PhoneData o2) {
		// Uses PinyinComparator's rule so both lists order letters the same way.
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
