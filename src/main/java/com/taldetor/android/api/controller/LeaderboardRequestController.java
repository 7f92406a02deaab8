/*
 * Fetches a leaderboard for the current game and session user and keeps the returned ranking along
 * with the user's own score. fetchLeaderboard packs the mode, level, filter and app context string
 * into a LeaderboardRequest and runs it through the base controller. onRequestCompleted then
 * rebuilds leaders and myScore from the response. Callers set the app context before fetching and
 * read getLeaders and getMyScore afterwards.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Leaderboard.FilterType;
import com.taldetor.android.api.model.LeaderboardScore;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardRequestController extends RequestController {

	private static final String LOG_TAG = LeaderboardRequestController.class.getSimpleName();
	private User user = null;
	private LeaderboardScore myScore = null;
	private ArrayList<LeaderboardScore> leaders = new ArrayList<LeaderboardScore>();
	private int status = 300;//undefined
	
	/**
	 * Appended to the app uid to form app_context_id; because it is empty by default, the id is
	 * then just the uid.
	 */
	private String appContext = "";
	
	public LeaderboardRequestController(Taldetor session,
			RequestControllerObserver observer) {
		super(session, observer);
	}
	
	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception{
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);

		getSession();
		status = response.getResponseCode();
		JSONObject responseJson = response.getResponseAsJsonObject();
		
		JSONArray leadersJson = responseJson.optJSONArray("leaderboard");
		JSONObject myScoreJson = responseJson.optJSONObject("myscore");
		
		// Both results are reset before parsing, so any other status, or a missing leaderboard
		// array, leaves an empty list and a null score.
		leaders.clear();
		myScore = null;
		// Results are filled only for a 200 or 201 code with a leaderboard array present. The
		// myscore object is optional, and myScore stays null when it is absent.
		if ((status==200 || status==201)&& leadersJson != null) {
			for (int i = 0; i <leadersJson.length(); i++) {
				leaders.add(new LeaderboardScore(leadersJson.getJSONObject(i)));
			}			
			if(myScoreJson != null) {
				myScore = new LeaderboardScore(myScoreJson);
			}
			return true;
		}
		return true;
	}
	
	public User getUser() {
		if (user == null) {
			user = super.getSessionUser();
			if (user == null) {
				throw new IllegalStateException("No session user assigned");
			}
		}

		return user;
	}
	
	public ArrayList<LeaderboardScore> getLeaders() {
		return leaders;
	}
	
	/**
	 * Null until a successful response contains myscore.
	 */
	public LeaderboardScore getMyScore() {
		return myScore;
	}
	
	public void setAppContext(String appContext) {
		this.appContext = appContext;
	}
	
	public String getAppContext() {
		return this.appContext;
	}
	
	public void fetchLeaderboard(int appMode, int appLevel, FilterType filterType) {
		User user = getUser();
		App game = getGame();
		
		// The context is read here at build time, so a later setAppContext call affects only later
		// fetches.
		LeaderboardRequest r = new LeaderboardRequest(getRequestCompletionCallback(), game, user, appMode, appLevel, filterType, getAppContext());

		reset();
		execute(r);
	}	
	
	private static class LeaderboardRequest extends Request {
		protected User rUser;
		protected App rApp;
		protected int rAppMode;
		protected int rAppLevel;
		protected FilterType rFilterType;

		protected String rAppContext;

		@Override
		public String getAction() {
			// The path takes the app uid and the filter's string form; for example, uid g1 with a
			// filter whose toString is WEEK gives /service/leaderboard/g1/WEEK.
			return String.format("/service/leaderboard/%s/%s", rApp.getUid(), rFilterType.toString());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}
		
		@Override
		public JSONObject getData() {
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("app", rApp.toJson());
				requestData.put("user", rUser.toJson());				
				requestData.put("app_mode", rAppMode);
				requestData.put("app_level", rAppLevel);
				requestData.put("filter_by", rFilterType.toString());
				// Concatenated with no separator; for example, uid g1 and context _lvl2 give
				// g1_lvl2.
				requestData.put("app_context_id", rApp.getUid() + rAppContext);

				return requestData;
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid data");
			}
		}
		
		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}
		
		public LeaderboardRequest(RequestCompletionCallback callback, App pApp, User pUser, int pAppMode, int pAppLevel, FilterType filterType, String pAppContext) {
			super(callback);

			rUser = pUser;
			rApp = pApp;
			rAppMode = pAppMode;
			rAppLevel = pAppLevel;
			rFilterType = filterType;
			rAppContext = pAppContext;
		}
		
	}
}
