/*
 * Fetches a page of the ranking list from the server and parses it with Gson into RankJson.
 * RankJson's nested classes mirror the reply: a code and message, then a result holding ranked
 * users, the caller's own entry and paging data. Gson fills fields by their exact names, so the
 * field names here must match the reply's keys.
 */
package com.fentera.service;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingService extends BaseService {

	public RankingService(Context context) {
		super(context);
	}
	
	/**
	 * Every value is sent as a string. gameId is added only when it is positive, so with gameId 0
	 * the parameter is left out of the request. Network errors from callApi and parse errors from
	 * Gson propagate to the caller.
	 */
	public RankJson getRankingList(int userId, int type, int gameId, int start, int size) throws Exception
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId",userId+"");
		params.put("type",type+"");
		if(gameId > 0){
			params.put("gameId", gameId+"");
		}
		params.put("start", start + "");
		params.put("size", size+"");
		
		String json = callApi("rank/composite", params);
		
		Gson gson = new Gson();
		RankJson rank = gson.fromJson(json, RankJson.class);
		return rank;
		
	}
	
	/**
	 * Top-level shape of the reply: code, msg and a result object.
	 */
	public class RankJson
	{
		private Integer code;
		private String msg;
		private RankResult result;
		
		
		
		public RankResult getResult() {
			return result;
		}

		public void setResult(RankResult result) {
			this.result = result;
		}

		public Integer getCode() {
			return code;
		}

		public void setCode(Integer code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		/**
		 * Paging figures from the reply, kept as they arrive.
		 */
		public class PageInfo
		{
			private int totalPage;
			private int nowPage;
			private int pageNum;
			public int getTotalPage() {
				return totalPage;
			}
			public void setTotalPage(int totalPage) {
				this.totalPage = totalPage;
			}
			public int getNowPage() {
				return nowPage;
			}
			public void setNowPage(int nowPage) {
				this.nowPage = nowPage;
			}
			public int getPageNum() {
				return pageNum;
			}
			public void setPageNum(int pageNum) {
				this.pageNum = pageNum;
			}
			
			
		}
		
		/**
		 * One ranked entry, used both for each item in users and for current.
		 */
		public class RankUser
		{
			private String avatarUri;

			private int id;
			private int rank;
			private int score;
			private float overPercent;
			private int bci;
			private String nickname;
			private int gameAllScore;
			public String getAvatarUri() {
				return avatarUri;
			}
			public void setAvatarUri(String avatarUri) {
				this.avatarUri = avatarUri;
			}
			public int getId() {
				return id;
			}
			public void setId(int id) {
				this.id = id;
			}
			public float getOverPercent() {
				return overPercent;
			}
			public void setOverPercent(float overPercent) {
				this.overPercent = overPercent;
			}
			public int getRank() {
				return rank;
			}
			public void setRank(int rank) {
				this.rank = rank;
			}
			public int getScore() {
				return score;
			}
			public void setScore(int score) {
				this.score = score;
			}
			public int getBci() {
				return bci;
			}
			public void setBci(int bci) {
				this.bci = bci;
			}
			public String getNickname() {
				return nickname;
			}
			public void setNickname(String nickname) {
				this.nickname = nickname;
			}
			public int getGameAllScore() {
				return gameAllScore;
			}
			public void setGameAllScore(int gameAllScore) {
				this.gameAllScore = gameAllScore;
			}
			private int iqLevel;
			public int getIqLevel() {
				return iqLevel;
			}
			public void setIqLevel(int iqLevel) {
				this.iqLevel = iqLevel;
			}
			
			
		}
		
		public class RankResult
		{
			private List<RankUser> users;
			private RankUser current;
			/**
			 * Gson binds this field to a key spelled pageinfo, all lower case, so renaming it
			 * changes which key is read.
			 */
			private PageInfo pageinfo;
			
			
			
			public List<RankUser> getUsers() {
				return users;
			}
			public void setUsers(List<RankUser> users) {
				this.users = users;
			}
			public RankUser getCurrent() {
				return current;
			}
			public void setCurrent(RankUser current) {
				this.current = current;
			}
			public PageInfo getPageinfo() {
				return pageinfo;
			}
			public void setPageinfo(PageInfo pageinfo) {
				this.pageinfo = pageinfo;
			}
			
			
			
		}
		

	}
}
