/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of a stand-in
 * GraphRequest, holding the JSON object it returned.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
