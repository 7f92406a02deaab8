/*
 * Fills the shared Taldetor session from the server's authentication reply or from a saved copy of
 * it, and tells the user when an app update is available. read checks that all five parts (user,
 * app, app_ext, awards, achievements) are present, loads them into the session, saves each under
 * an si_ key when persistent sessions are on, then marks the session authenticated and notifies
 * listeners. readFromCache repeats the same loading from those si_ keys, clearCache nulls them,
 * and readExtData refreshes only app_ext. Each loader checks for an update only after the new
 * AppExt is set, because isUpdateAvailable and pushUpdateNofificatioin read it from the session.
 */
package com.taldetor.android.api.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taldetor.android.api.model.Achievement;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.AppExt;
import com.taldetor.android.api.model.Award;
import com.taldetor.android.api.model.AwardList;
import com.taldetor.android.api.model.User;
import com.taldetor.android.util.JsonPersister;
import com.taldetor.android.util.ResManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    void read(JSONObject response) throws Exception {
        Taldetor taldetorSession = Taldetor.getSession();
        JSONObject userObj = response.optJSONObject("user");
        JSONObject appObj = response.optJSONObject("app");
        JSONObject appExtObj = response.optJSONObject("app_ext");
        JSONArray achievementsObj = response.optJSONArray("achievements");
        JSONArray awardsObj = response.optJSONArray("awards");
        JsonPersister jsonPersister = new JsonPersister();
        
        // All five parts are required; if any is missing nothing is loaded, the session is marked
        // FAILED and the caller gets an exception.
        if (userObj == null || appObj == null || appExtObj == null || achievementsObj == null || awardsObj == null) {
            taldetorSession.setState(Taldetor.State.FAILED);
            throw new Exception("Session authentication faile while parsing response  ");
        }
        
        // User and App are the session's own objects, set up again in place, while AppExt, awards
        // and achievements are replaced with new instances.
        User user = taldetorSession.getUser();        
        user.init(userObj);
        user.setAuthenticated(true);
        // Saving each part right after loading it lets readFromCache rebuild the same session
        // later without a server reply.
        if(Taldetor.getSession().isUsingPersistentSession())
        	jsonPersister.putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user",userObj );
        App app = taldetorSession.getApp();
        app.init(appObj);
        if(Taldetor.getSession().isUsingPersistentSession())
        	jsonPersister.putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app",appObj );
        
        AppExt appExt = new AppExt(appExtObj);
        taldetorSession.setAppExt(appExt);
        if(Taldetor.getSession().isUsingPersistentSession())
        	jsonPersister.putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app_ext",appExtObj );
        
		this.readAwardsAndPutInSession(awardsObj);
		if(Taldetor.getSession().isUsingPersistentSession())
			jsonPersister.putJsonArrayForKey(Taldetor.getSession().getAndroidContext(), "si_awards",awardsObj );
		
		this.readAchievementsAndPutInSession(achievementsObj);
		if(Taldetor.getSession().isUsingPersistentSession())
			jsonPersister.putJsonArrayForKey(Taldetor.getSession().getAndroidContext(), "si_achievements",achievementsObj );
        // The state turns AUTHENTICATED before notifyListeners, so listeners see the finished
        // session.
        taldetorSession.setState(Taldetor.State.AUTHENTICATED);                      
        taldetorSession.notifyListeners();
        
        // Only this path also opens the update dialog; the cache and ext paths just post the
        // notification.
        if (this.isUpdateAvailable()) {
            this.pushUpdateNofificatioin();
            this.startUpdateAvailableDialog(Taldetor.getSession().getAndroidContext());
        }       
    }
    
    //Restores the session data from the persisted cache, if all entries are present
    void readFromCache() throws Exception{
    	Taldetor taldetorSession = Taldetor.getSession();
    	JSONObject userObj = null;
        JSONObject appObj = null;
        JSONObject appExtObj = null;
        JSONArray achievementsObj =null;
        JSONArray awardsObj =null;
        JsonPersister jsonPersister = new JsonPersister();
        
        userObj = jsonPersister.getJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user", null);
        appObj = jsonPersister.getJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app", null);
        appExtObj = jsonPersister.getJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app_ext", null);
        achievementsObj = jsonPersister.getJsonArrayForKey(Taldetor.getSession().getAndroidContext(), "si_achievements", null);
        awardsObj = jsonPersister.getJsonArrayForKey(Taldetor.getSession().getAndroidContext(), "si_awards", null);
        
        // A partial cache is ignored as a whole: the method returns quietly and leaves the session
        // and its state unchanged.
        if (userObj == null || appObj == null || appExtObj == null || achievementsObj == null || awardsObj == null) 
           return;
        
        // Nothing is written back to the persister here, since the data was just read from it.
        User user = taldetorSession.getUser();        
        user.init(userObj);
        user.setAuthenticated(true);
       
        App app = taldetorSession.getApp();
        app.init(appObj);
        
        AppExt appExt = new AppExt(appExtObj);
        taldetorSession.setAppExt(appExt);
                
		this.readAwardsAndPutInSession(awardsObj);
		
		this.readAchievementsAndPutInSession(achievementsObj);
        
        // As in read(), the state turns AUTHENTICATED before listeners run.
        taldetorSession.setState(Taldetor.State.AUTHENTICATED);
        taldetorSession.notifyListeners();
        
        if (this.isUpdateAvailable()) {
            this.pushUpdateNofificatioin();
        }

    }
    
    //Sets all persisted session entries to null
	void clearCache() throws Exception {
		JsonPersister jsonPersister = new JsonPersister();
		
		// These are the same five keys that read saves and readFromCache loads.
		jsonPersister.putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user", null);
		jsonPersister.putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app", null);
		jsonPersister.putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app_ext", null);
		jsonPersister.putJsonArrayForKey(Taldetor.getSession().getAndroidContext(), "si_awards", null);
		jsonPersister.putJsonArrayForKey(Taldetor.getSession().getAndroidContext(), "si_achievements", null);
    }
    
    void readExtData(JSONObject response) throws Exception {
        Taldetor taldetorSession = Taldetor.getSession();
        JSONObject appExtObj = response.optJSONObject("app_ext");
        JsonPersister jsonPersister = new JsonPersister();
        
        // A reply without app_ext is ignored, and the current AppExt is kept.
        if (appExtObj == null) {
            return;
        }
               
        AppExt appExt = new AppExt(appExtObj);
        taldetorSession.setAppExt(appExt);
        if(Taldetor.getSession().isUsingPersistentSession())
        	jsonPersister.putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app_ext",appExtObj );
        
        if (this.isUpdateAvailable()) {
            this.pushUpdateNofificatioin();
        }

    }
    
    void readAchievementsAndPutInSession(JSONArray achievementsObj) throws JSONException {
    	ArrayList<Achievement> achievements = new ArrayList<Achievement>();
    	// The full list is built before it is handed to the session in one call, so a malformed
    	// element throws before the session's achievements change.
    	for (int i = 0; i < achievementsObj.length(); i++) {
    		achievements.add(new Achievement(achievementsObj.getJSONObject(i)));
    	}
    	
    	Taldetor.getSession().setAchievements(achievements);
    }
    
    void readAwardsAndPutInSession(JSONArray awardsObj) throws JSONException {
    	AwardList awardList = new AwardList();
    	// Built completely before setAwardList, so a bad element leaves the session's awards as
    	// they were.
    	for (int i = 0; i < awardsObj.length(); i++) {
    		awardList.add(new Award(awardsObj.getJSONObject(i)));
    	}
    	
    	Taldetor.getSession().setAwardList(awardList);
    }
    
    boolean isUpdateAvailable() {
        Context context = Taldetor.getSession().getAndroidContext();        
        AppExt appExt = Taldetor.getSession().getAppExt();
        
        PackageManager pm = context.getPackageManager();  
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // True when the server forces an update or its version code is newer; e.g. server 12
            // against installed 10 gives true, while 10 against 10 gives false unless forced.
            if (appExt.getForceUpdate() || appExt.getVersionCode() > pi.versionCode) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         
        return false;
    }
    
    void pushUpdateNofificatioin() {
        Context context = Taldetor.getSession().getAndroidContext();
        NotificationManager mNM;
        
        mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Taldetor taldetorSession = Taldetor.getSession();        
        AppExt appExt = taldetorSession.getAppExt();        
        
        String title = "Update " + taldetorSession.getApp().getName();
        String message = "Update Available";
        // The server message is used when it is not empty; otherwise the default text is shown.
        if (appExt.getMessage() != null && !"".equals(appExt.getMessage())) {
            message = appExt.getMessage();
        }
        
        int iconId = android.R.drawable.ic_dialog_info;
        // Uses the host app's drawable named icon, looked up by name, and falls back to the
        // platform info icon.
        if (ResManager.isResIdExists(context, "drawable", "icon")) {
        	iconId = ResManager.getResId(context, "drawable", "icon");
        }
 
        Notification notification = new Notification(iconId, message, System.currentTimeMillis());
        
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // Tapping the notification opens the market listing for the query value given in app_ext.
        marketIntent.setData(Uri.parse("market://details?id=" + appExt.getMarketQuery()));        
        PendingIntent intent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(context, title, message, intent);
 
        // The icon id is also the notification id, so a later update notice with the same icon
        // replaces the earlier one.
        mNM.notify(iconId, notification);
    }
    
    private void startUpdateAvailableDialog(Context context) {
        try {
            // Resolved by name at run time; if that class is absent the error is printed and no
            // dialog appears.
            Class<?> activityClass = Class.forName("com.taldetor.android.activity.UpdateAvailableActivity");
            
            Intent i = new Intent(context, activityClass);
            // NEW_TASK is required because the session's context is not necessarily an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);            
            
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }  
    }
}
