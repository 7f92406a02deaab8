package com.taldetor.android.api.service;

/**
 * HTTP-like method a request names; it travels as "method" in the posted JSON.
 */
public enum RequestMethod {
    GET, POST
}
