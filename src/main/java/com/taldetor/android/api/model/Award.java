package com.taldetor.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Award an achievement gives, read from JSON. Awards are looked up by their string identifier.
 */
public class Award {
    private String id;
    private String title;
    private String description;
    private String image;

    public Award(JSONObject json) throws JSONException {
        init(json);
    }

    /**
     * Only keys present in the JSON overwrite fields.
     */
    public void init(JSONObject json) throws JSONException {
        if (json.has("id"))             id = json.getString("id");
        if (json.has("title"))          title = json.getString("title");
        if (json.has("description"))    description = json.getString("description");
        if (json.has("image"))          image = json.getString("image");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
