/*
 * Holds a server answer read with org.json's opt getters, so an absent code becomes 0 and an
 * absent message or data becomes an empty string.
 */
package com.dalrevex.sdk;

import org.json.JSONObject;

/**
 * The JSON a server answered through the tester: {"code":200,"message":"...","data":"..."}.
 */
public class Response {
    public int code;
    public String message;
    public String data;

    public Response(JSONObject jsonObject) {
        code = jsonObject.optInt("code");
        message = jsonObject.optString("message");
        data = jsonObject.optString("data");
    }
}
