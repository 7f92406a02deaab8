/*
 * A mutable bean with no checks: each setter stores what it is given, and each getter returns it
 * unchanged.
 */
package com.taldetor.android.api.model;

/**
 * A gift image of the gallery, built from the gallery's JSON by GiftFactory.
 */
public class Gift {
	/**
	 * -1 in the id fields and null in the text fields mean the value was not in the JSON; callers
	 * test these before use.
	 */
	private int id = -1;
	private int fromProfileId = -1;
	private int toProfileId = -1;
	private String fromProfileName = null;
	private String toProfileName = null;
	private String fbProfileUrl = null;
	private String category = null;
	private String description = null;
	private String image = null;
	/**
	 * False unless GiftFactory read exactly 1 for "isPublic".
	 */
	private boolean isPublic = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFromProfileId() {
		return fromProfileId;
	}

	public void setFromProfileId(int fromProfileId) {
		this.fromProfileId = fromProfileId;
	}

	public int getToProfileId() {
		return toProfileId;
	}

	public void setToProfileId(int toProfileId) {
		this.toProfileId = toProfileId;
	}

	public String getFromProfileName() {
		return fromProfileName;
	}

	public void setFromProfileName(String fromProfileName) {
		this.fromProfileName = fromProfileName;
	}

	public String getToProfileName() {
		return toProfileName;
	}

	public void setToProfileName(String toProfileName) {
		this.toProfileName = toProfileName;
	}

	public String getFbProfileUrl() {
		return fbProfileUrl;
	}

	public void setFbProfileUrl(String fbProfileUrl) {
		this.fbProfileUrl = fbProfileUrl;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isPublic() {
		return isPublic;
	}

	/**
	 * Sets the flag directly; it is never derived from the other fields.
	 */
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
}
