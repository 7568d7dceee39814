/*
 * Holds the request's fields, which NetworkUtil turns into the POST body by calling encode().
 */
package com.galmetra.qmsd.common.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The fields of a POST request, sent form-encoded.
 */
public class Parameter {

    private Map<String, String> data;

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order; e.g. {a="1 2"}
     * gives "a=1+2". A null map gives "" and a null value gives "a=".
     */
    String encode() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }
}
