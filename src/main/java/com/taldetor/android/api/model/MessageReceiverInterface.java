package com.taldetor.android.api.model;

/**
 * Something that receives the session's messages, named by its provider id.
 */
public interface MessageReceiverInterface {

	String getProviderId();
}
