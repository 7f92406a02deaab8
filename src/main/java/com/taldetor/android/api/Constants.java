/*
 * Holds shared client configuration: a protocol version, server and gallery endpoints built from
 * fixed roots, four default avatar addresses, a profile limit, and the string keys that select
 * played-game and leaderboard lists.
 */
package com.taldetor.android.api;

public class Constants {
	
	public static final int version = 2;

	public static String serverRootUrl = "http://media.example/android/sdk/";

	/**
	 * Built once at class load from serverRootUrl, so reassigning serverRootUrl later does not
	 * change this value.
	 */
	public static String serverUrl = serverRootUrl + "service.php";

	public static String galleryUrl = "http://media.example/android/gallery/index.php";
	public static String giftUrl = "http://media.example/android/gallery/galleryUploaded/";
	public static String url = "http://media.example/android/sdk/uploadedImg/";
	
	/**
	 * Each entry gets the url prefix when the class initializes; a later change to url leaves
	 * these entries as they were.
	 */
	public static String[] defaultAvatarUrls = {
		url+"sin_default_avatar_boy_1.png",
		url+"sin_default_avatar_girl_1.png",
		url+"sin_default_avatar_boy_2.png",
		url+"sin_default_avatar_girl_2.png"
	};
	
	public static final int SIN_PROFILES_LIMIT_COUNT = 4;	

	public static final String SIN_PLAYED_GAMES_FAVORITE = "favorite";
	public static final String SIN_PLAYED_GAMES_ALL = "all";

	public static final String SIN_LEDAERBOARD_FRINEDS = "friends";
	public static final String SIN_LEDAERBOARD_LIFETIME = "lifetime";
	public static final String SIN_LEDAERBOARD_WEEKLY = "weekly";
	

}
