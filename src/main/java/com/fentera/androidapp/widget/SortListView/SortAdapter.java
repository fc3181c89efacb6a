/*
 * Feeds a list of Match entries to a list view, drawing each row through a ViewHolder and indexing
 * rows by the first character of each entry's sort letters. getView binds a holder to its Match
 * and position, then calls refresh. refresh shows a letter header only on the first row of each
 * letter group, and it picks one of three row states from the buddy and azy flags. The invite
 * button either opens an SMS draft, built from static fields of PhoneFrendsActivity, or sends a
 * buddy-add request. Successful adds are kept in a set of user ids, so a recycled row still shows
 * the invited label.
 */
package com.fentera.androidapp.widget.SortListView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.frends.PhoneFrendsActivity;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.buddy.Match;
import com.fentera.api.request.BuddyRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<Match> list = null;
	/**
	 * Holds the user ids whose buddy-add request succeeded. It outlives row views, so refresh can
	 * restore the invited label when a recycled view is bound to that user again; updateListView
	 * does not clear it.
	 */
	private java.util.Set<Integer> invited = new java.util.HashSet<Integer>();
	private Context context;

	public SortAdapter(Context mContext, List<Match> list) {
		this.context = mContext;
		this.list = list;
	}

	/**
	 * Replaces the backing list reference instead of copying it, then asks attached views to
	 * redraw. The list must not be null, because getCount reads its size.
	 */
	public void updateListView(List<Match> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are plain row positions, so they change whenever the list is replaced or reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row and injects its annotated fields only when no recycled view is given;
	 * otherwise it reuses the holder stored as the view's tag. In both cases the holder is rebound
	 * to the current Match and position before refresh, because a recycled holder still carries
	 * its previous row.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.phone_ex_child_item, null);
			ViewUtils.inject(vh, view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.matchItem = list.get(position);
		vh.position = position;
		vh.refresh();
		return view;
	}

	public class ViewHolder {
		public Match matchItem;
		public int position;
		@ViewInject(R.id.tvLetter)
		public TextView tvLetter;
		@ViewInject(R.id.tvName)
		public TextView tvName;
		@ViewInject(R.id.tvNick)
		public TextView tvNick;
		@ViewInject(R.id.bottomLine)
		public View bottomLine;
		@ViewInject(R.id.btnInvite)
		public Button btnInvite;
		@ViewInject(R.id.tvState)
		public TextView tvState;

		/**
		 * An azy flag of 1 opens an SMS draft to the contact's number; any other value sends a
		 * buddy-add request. The SMS text reads static fields of PhoneFrendsActivity, so they must
		 * be set before a click.
		 */
		@OnClick(R.id.btnInvite)
		public void onClickInvite(View view) {
			if(matchItem.getAzyFlag()==1){
				sendSmsWithNumber(context, matchItem.getPhoneNum(), PhoneFrendsActivity.configJson.getResult().getInviteSmsDesc()+ PhoneFrendsActivity.shareUrl);
			}else{
				inviteFrends();
			}
			
		}

		/**
		 * ACTION_SENDTO with an smsto: URI addresses the messaging app to the number, and the
		 * message text goes in the sms_body extra.
		 */
		private void sendSmsWithNumber(Context context, String number,
				String body) {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + number));
			sendIntent.putExtra("sms_body", body);
			context.startActivity(sendIntent);

		}
		
		/**
		 * Captures the target id before the async call, so the success callback records the user
		 * who was clicked even if this holder has been rebound by the time the response arrives.
		 * When the request fails, the server message is shown in a dialog.
		 */
		private void inviteFrends(){
			final int targetId = matchItem.getUserId();
			UserAuth userAuth = AuthorizeServiceImpl.getInstance(context)
					.getUserAuth();
			BuddyRequest buddyRequest=new BuddyRequest(context);
			buddyRequest.buddyAdd(userAuth.getUserToken(), userAuth.getUserId(), matchItem.getUserId(), new AsyncRequestCallback<BaseJson>() {
				
				@Override
				public void onSuccess(BaseJson obj) {
					invited.add(targetId);
					btnInvite.setText("已邀请");
					
				}
				
				@Override
				public void onError(Integer code, String msg) {
					UAlertDialog dialog = new UAlertDialog(context);
					dialog.setMessage(msg).show();
					
				}
			});
			
		}

		/**
		 * Shows the letter only on the first row of its section. For example, with sort letters A,
		 * A, B at positions 0 to 2, getPositionForSection('A') returns 0, so row 0 shows A, row 1
		 * hides its letter, and row 2 shows B. Every branch sets the visibility of tvNick,
		 * btnInvite and tvState, because a recycled row may keep the previous row's state.
		 */
		public void refresh() {
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(matchItem.getSortLetters());
			} else {
				tvLetter.setVisibility(View.GONE);
			}
			tvName.setText(matchItem.getPhoneName());
			
			if(matchItem.getBuddyFlag()==2){
				tvNick.setVisibility(View.VISIBLE);
				tvNick.setText(matchItem.getName());
				btnInvite.setVisibility(View.GONE);
				tvState.setVisibility(View.VISIBLE);
			}else if (matchItem.getAzyFlag() == 2) {
				tvState.setVisibility(View.GONE);
				btnInvite.setVisibility(View.VISIBLE);
				tvNick.setVisibility(View.VISIBLE);
				tvNick.setText("爱智游:" + matchItem.getName());
				btnInvite.setText(invited.contains(matchItem.getUserId()) ? "已邀请" : "添加");
			} else {
				tvState.setVisibility(View.GONE);
				btnInvite.setVisibility(View.VISIBLE);
				tvNick.setVisibility(View.GONE);
				btnInvite.setText("邀请");
			}

		}

	}

	/**
	 * The section is the character code of the first sort letter, used as it stands; for example,
	 * "B" gives 66.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top for the first row whose upper-cased first sort letter equals section, and
	 * returns -1 if none matches. It runs for each bound row through refresh, so its cost grows
	 * with the list size.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Trims str and returns its upper-cased first character if that is A to Z, otherwise "#". For
	 * example, " bob" gives "B" and "7up" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
