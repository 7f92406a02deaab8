/*
 * Image file formats, as the two constants jpg and png.
 */
package com.taldetor.android.api.model;

public enum ImageType {
	jpg,
	png;
}
