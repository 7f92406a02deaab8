/*
 * One result for a level in an app mode, with an extension string and a date, convertible to and
 * from JSON under the keys app_mode, level, result, ext and date.
 */
package com.taldetor.android.api.model;

import com.taldetor.android.util.Formats;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Score {
	private int appMode = 1;
	private int level = 1;

	private int result;
	private String ext = "{}";
	private Date date;

	public Score() {
	}

	/**
	 * Keys absent from the JSON keep the defaults: app mode 1, level 1, result 0, ext "{}" and no
	 * date. A date string that does not parse with shortDateFormat throws ParseException.
	 */
	public Score(JSONObject jo) throws JSONException, ParseException {
		if (jo.has("app_mode")) {
			this.appMode = jo.getInt("app_mode");
		}

		if (jo.has("level")) {
			this.level = jo.getInt("level");
		}

		if (jo.has("result")) {
			this.result = jo.getInt("result");
		}

		if (jo.has("ext")) {
			this.ext = jo.getString("ext");
		}

		if (jo.has("date")) {
			this.date = Formats.shortDateFormat.parse(jo.getString("date"));
		}
	}

	public int getAppMode() {
		return this.appMode;
	}

	public void setAppMode(int appMode) {
		this.appMode = appMode;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getResult() {
		return this.result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Never returns null: a null set through setExt reads back as "{}", which is also what toJson
	 * then writes.
	 */
	public String getExt() {
		return (this.ext == null) ? "{}" : this.ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("app_mode", this.getAppMode());
		jo.put("level", this.getLevel());
		jo.put("result", this.getResult());
		jo.put("ext", this.getExt());
		jo.put("date", Formats.shortDateFormat.format(this.getDate()));

		return jo;
	}
}
