/*
 * Holds a mutable list of request name/value pairs.
 */
package com.letv.oauthor.bean;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Utility.openUrl 的请求参数。
 */
public class AuthorParameters {
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    /**
     * Returns the live list; callers add pairs to it directly.
     */
    public ArrayList<NameValuePair> getParams() {
        return params;
    }
}
