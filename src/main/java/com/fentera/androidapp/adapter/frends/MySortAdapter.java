package com.fentera.androidapp.adapter.frends;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.buddy.PhoneData;

import java.util.List;

/**
 * Phone contacts sorted by their sort letter, the letter heading the first row of each run (as
 * widget/SortListView/SortAdapter does for matched friends), each with a button that opens an SMS
 * draft of inviteSmsDesc followed by shareUrl.
 */
public class MySortAdapter extends BaseAdapter {

	private final Context context;
	private final List<PhoneData> list;
	private final String smsBody;

	public MySortAdapter(Context context, List<PhoneData> list, String shareUrl, String inviteSmsDesc) {
		this.context = context;
		this.list = list;
		// A null description or URL adds nothing, so the body never holds the text "null".
		this.smsBody = (inviteSmsDesc == null ? "" : inviteSmsDesc) + (shareUrl == null ? "" : shareUrl);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.phone_item_adapter, parent, false);
		}
		final PhoneData item = list.get(position);
		TextView tvLetter = (TextView) view.findViewById(R.id.tvLetter);
		String letters = item.getSortLetters();
		// The heading shows only on the first row whose letter matches. The list must therefore be
		// sorted by letter for each run to get one heading.
		tvLetter.setVisibility(position == getPositionForSection(letters.charAt(0)) ? View.VISIBLE : View.GONE);
		tvLetter.setText(letters);
		((TextView) view.findViewById(R.id.tvName)).setText(item.getName());
		view.findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// smsto: opens an SMS draft to this contact's number, and the invite text goes in
				// the sms_body extra.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.getTelNum()));
				intent.putExtra("sms_body", smsBody);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/** The first row whose sort letter is this character, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// This is a linear scan from the top, so the first match wins. The stored letter is
			// upper-cased before it is compared.
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
