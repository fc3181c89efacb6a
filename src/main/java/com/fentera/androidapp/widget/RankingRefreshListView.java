/*
 * A pull-to-refresh ranking list that pages through RankingService results 20 at a time.
 * setAdapter stores the filters, shows a loading dialog and starts the first load. Pulling down
 * fetches ranks before the first shown entry, pulling up fetches ranks after the last, and
 * moveToTop reloads the first page. Each fetch runs in GetDataTask; the background part posts the
 * current user's ranking through the handler to the listener, and onPostExecute merges the rows
 * into the adapter and ends the refresh animation.
 */
package com.fentera.androidapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentera.androidapp.adapter.ranking.RankingListAdapter;
import com.fentera.service.RankingService;
import com.fentera.service.RankingService.RankJson;
import com.fentera.service.RankingService.RankJson.RankUser;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class RankingRefreshListView extends PullToRefreshListView implements
		AbsListView.OnScrollListener {

	protected static final int PAGE_SIZE = 20;
	private ListView actualList;
	protected RankingListAdapter adapter;
	protected RankJson rankJson;
	private RankingService rankingService;
	protected Boolean isAppendData = false;
	private int type = 0;
	private int gameId;
	private int userId = 0;
	private CourrentRankUserListener courrentRankUserListener = null;
	private LoadingDialog dialog;
	/**
	 * Created on the thread that builds the view, so the listener callback runs there even though
	 * messages are sent from doInBackground.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(final Message msg) {
			if (RankingRefreshListView.this.courrentRankUserListener != null) {
				if(msg.obj==null){
					RankingRefreshListView.this.courrentRankUserListener
					.displayCourrentRank(null);
				}else{
					RankingRefreshListView.this.courrentRankUserListener
					.displayCourrentRank(((RankUser) msg.obj));
				}
			}
		}
	};

	public RankingRefreshListView(Context context) {
		super(context);
		Initial();
	}

	public RankingRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initial();
	}

	private void Initial() {
		rankingService = new RankingService(getContext());
		this.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Refresh type 1 loads the page before the first entry shown.
				new GetDataTask(type, gameId, 1, getContext()).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(type, gameId, 2, getContext()).execute();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
			}
		});

	}

	public void setAdapter(ListAdapter adapter, int type, int gameId, int userId) {
		super.setAdapter(adapter);
		this.type = type;
		this.gameId = gameId;
		this.userId = userId;
		// The adapter must be a RankingListAdapter, since the cast fails otherwise.
		this.adapter = (RankingListAdapter) adapter;
		actualList = getRefreshableView();
		actualList.setAdapter(adapter);
		// The dialog appears only when none is pending; onPostExecute dismisses it and clears the
		// field.
		if (this.dialog == null) {
			this.dialog = new LoadingDialog(getContext());
			this.dialog.show();
		}
		new GetDataTask(type, gameId, 0, getContext()).execute();
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * refreshType: -1 回到顶部, 0 首次加载, 1 下拉加载前一页, 2 上拉加载后一页
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<RankUser>> {

		private int type;
		private int gameId;
		private int refreshType;
		private Context context;

		public GetDataTask(int type, int gameId, int refreshType, Context context) {
			this.type = type;
			this.gameId = gameId;
			this.refreshType = refreshType;
			this.context = context;
		}
		
		/**
		 * A missing result sends a null object, and the listener then gets null.
		 */
		private void postMsg(RankJson json){
			Message msg = Message.obtain();
			if(json.getResult()==null){
				msg.obj = null;
			}else{
				msg.obj=json.getResult().getCurrent();
			}			
			RankingRefreshListView.this.handler.sendMessage(msg);
		}

		@Override
		protected List<RankUser> doInBackground(
				Void... params) {
			List<RankUser> users = null;
			try {
				RankingService service = new RankingService(
						this.context);
				int start = 0;
				RankJson json = null;
				List<RankUser> userList = null;
				RankUser user = null;
				switch (this.refreshType) {
				case -1:
					json = service.getRankingList(userId, this.type, this.gameId, start,
							PAGE_SIZE);
					postMsg(json);
					users = json.getResult().getUsers();
					break;
				case 0:
					json = service.getRankingList(userId, this.type, this.gameId, start,
							PAGE_SIZE);
					postMsg(json);
					users = json.getResult().getUsers();
					break;
				case 1:
					// Example: if the first row has rank 35, start is 15 and only fetched entries
					// ranked below 35 are kept; for rank 8 start stays 0 and the filter drops rows
					// already shown. Rank 1 means nothing comes before it.
					user = (RankUser) adapter.getItem(start);
					int rank = user.getRank();
					if(rank==1){
						users = new ArrayList<RankUser>();
						break;
					}				
					if (rank >= PAGE_SIZE) {
						start = rank - PAGE_SIZE;
					}
					json = service.getRankingList(userId, this.type, this.gameId, start,
							PAGE_SIZE);
					postMsg(json);
					userList = json.getResult().getUsers();					
					users = new ArrayList<RankUser>();
					for (int i = 0; i < userList.size(); i++) {
						user = userList.get(i);
						if (user.getRank() < rank) {
							users.add(user);
						}
					}
					break;
				case 2:
					// The last row's rank is the next start offset; if it is 40, the request
					// starts at 40.
					user = (RankUser) adapter.getItem(adapter.getCount() - 1);
					start = user.getRank();
					json = service.getRankingList(userId, this.type, this.gameId, start,
							PAGE_SIZE);
					postMsg(json);
					users = json.getResult().getUsers();
					break;
				default:
					users = new ArrayList<RankUser>();
					break;
				}
			} catch (Exception e) {
				// Any failure yields an empty list, so onPostExecute still runs and ends the
				// refresh.
				users  = new ArrayList<RankUser>();
			}

			return users;
		}

		@Override
		protected void onPostExecute(List<RankUser> result) {
			// Closes the first-load dialog if it is still open.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			switch (refreshType) {
			case -1:
				adapter.setData(result);
				adapter.notifyDataSetChanged();
				break;
			case 0:
				adapter.setData(result);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// An empty previous page shows a "no more data to display" toast, and the empty
				// insert is harmless.
				if (result.size() <= 0) {
					Toast.makeText(getContext(), "没有更多数据可以显示",
							Toast.LENGTH_LONG).show();
						}
				adapter.prevInsert(result);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				adapter.appendData(result);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			// Inside the task, this is the task itself, so self() reaches the list to hide the
			// pull header or footer.
			self().onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private RankingRefreshListView self() {
		return this;
	}

	public void moveToTop() {
		new GetDataTask(this.type, this.gameId, -1, getContext()).execute();
		// The scroll starts at once, while the reloaded first page replaces the data later when
		// the task completes.
		actualList.smoothScrollToPosition(0);
	}

	public void setCourrentRankUserListener(CourrentRankUserListener listener) {
		this.courrentRankUserListener = listener;
	}

	public interface CourrentRankUserListener {

		public void displayCourrentRank(RankUser ru);
	}

}
