/*
 * Holds one achievement record and converts it to and from a JSON object. init sets only the
 * fields whose keys are present, so absent keys keep their previous values. Award identifiers are
 * resolved to Award objects through the award list of the current Taldetor session. toJson writes
 * every field back and turns each Award into its id, so rewards are only read back when the
 * session's award list is loaded before init runs.
 */
package com.taldetor.android.api.model;

import com.taldetor.android.api.controller.Taldetor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievement {

    private String title;
    private String goal;
    private int appMode;
    private ArrayList<Award> rewards = new ArrayList<Award>();
    /**
     * Defaults to level when the input has no "type" key.
     */
    private AchievementType type = AchievementType.level;
    private int appId;
    private int id;
    private String achievedImage;
    private String unachievedImage;
    /**
     * init looks these constants up with valueOf, so the "type" string must match a name exactly,
     * including case; any other string throws IllegalArgumentException.
     */
    enum AchievementType {
        game,level,user;
    }

    public Achievement() {

    }

    /**
     * Delegates to init, so keys missing from the JSON leave the field defaults in place.
     */
    public Achievement(JSONObject json) throws JSONException {
        init(json);
    }

    public void init(JSONObject json) throws JSONException {

        if (json.has("id"))          setId(json.getInt("id"));
        if (json.has("title"))       title = json.getString("title");
        if (json.has("goal"))        goal = json.getString("goal");
        if (json.has("app_mode"))    appMode = json.getInt("app_mode");
        if (json.has("app_id"))      appId = json.getInt("app_id");
        if (json.has("achieved_image"))    setAchievedImage(json.getString("achieved_image"));
        if (json.has("unachieved_image"))    setUnachievedImage(json.getString("unachieved_image"));

        // When the session has no award list, the "awards" key is ignored without error and
        // rewards stays as it was.
        AwardList awardList = Taldetor.getSession().getAwardList();
        if (awardList != null && json.has("awards")) {
            JSONArray rewardsJson = json.getJSONArray("awards");
            for (int i = 0; i < rewardsJson.length(); i++) {
                // Appends to the existing list rather than replacing it, so calling init twice on
                // one object lists each award twice.
                rewards.add(awardList.getAwardWithIdentifier(rewardsJson.getString(i)));
            }
        }
        // Read last, so an unknown type throws only after all the other fields have already been
        // assigned.
        if (json.has("type"))       type = Achievement.AchievementType.valueOf(json.getString("type"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("title" , getTitle());
        json.put("goal" , getGoal());
        json.put("app_mode", getAppMode());
        json.put("app_id", getAppId());
        json.put("achieved_image", getAchievedImage());
        json.put("unachieved_image", getUnachievedImage());
        // The list is created with the object, so this is null only after setRewards(null).
        if (getRewards() != null) {
            JSONArray rewardsJson = new JSONArray();
            for (int i = 0; i < rewards.size(); i++) {
                rewardsJson.put(rewards.get(i).getId());
            }
            json.put("awards", rewardsJson);
        }
        json.put("type", getType());
        return json;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public int getAppMode() {
        return appMode;
    }

    public void setAppMode(int appMode) {
        this.appMode = appMode;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public AchievementType getType() {
        return type;
    }

    public void setType(AchievementType type) {
        this.type = type;
    }

    public ArrayList<Award> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<Award> rewards) {
        this.rewards = rewards;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setAchievedImage(String achievedImage) {
        this.achievedImage = achievedImage;
    }

    public String getAchievedImage() {
        return achievedImage;
    }

    public void setUnachievedImage(String unachievedImage) {
        this.unachievedImage = unachievedImage;
    }

    public String getUnachievedImage() {
        return unachievedImage;
    }
}
