package com.fentera.androidapp.widget.SortListView;

import com.fentera.api.json.buddy.Match;

import java.util.Comparator;

/**
 * Orders matched contacts by their sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<Match> {

	@Override
	public int compare(Match o1, Match o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	static int compareLetters(String a, String b) {
		// "#" is compared as "{", which comes right after "z" in character order, so "#" sorts
		// last. A null letter throws.
		return ("#".equals(a) ? "{" : a).compareTo("#".equals(b) ? "{" : b);
	}
}
