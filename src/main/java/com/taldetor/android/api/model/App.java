/*
 * Describes an application known to the service: id, uid, name, package, type, and its mode and
 * level counts, with JSON conversion in both directions. One constructor requires a uid, while the
 * other reads everything from JSON. init overwrites only the fields whose keys are present, so
 * missing keys keep the defaults: -1 for id, null for the strings and 1 for both counts. toJson
 * writes all seven fields back under the same keys that init reads.
 */
package com.taldetor.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class App {
    private String name = null;
    /**
     * -1 marks an app whose id was never set by init or setId.
     */
    private int id = -1;
    private String uid = null;
    private String type = null;
    private int modeCount = 1;
    private int levelCount = 1;

    private String packageName = null;

    /**
     * A null uid throws IllegalArgumentException; every other field keeps its default.
     */
    public App(String pUid) {

        if (pUid == null)
            throw new IllegalArgumentException("uid must be passed");
        this.uid = pUid;

    }

    /**
     * Unlike the uid constructor, this does not check the uid, so JSON without a "uid" key leaves
     * it null.
     */
    public App(JSONObject json) throws JSONException {
        init(json);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackage() {
        return this.packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public int getModeCount() {
        return modeCount;
    }

    public void setModeCount(int modeCount) {
        this.modeCount = modeCount;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public void init(JSONObject json) throws JSONException {
        if (json.has("id"))         id = json.getInt("id");
        if (json.has("name"))       name = json.getString("name");
        if (json.has("uid"))        uid = json.getString("uid");
        // The JSON key "package" is stored as packageName, because package is a reserved word in
        // Java; getPackage and setPackage use the short name.
        if (json.has("package"))    packageName = json.getString("package");
        if (json.has("type"))       type = json.getString("type");
        if (json.has("mode_count")) modeCount = json.getInt("mode_count");
        if (json.has("level_count")) levelCount = json.getInt("level_count");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("uid",getUid());
        json.put("name",getName());
        json.put("package",getPackage());
        json.put("type",getType());
        json.put("mode_count",getModeCount());
        json.put("level_count",getLevelCount());
        return json;
    }
}
