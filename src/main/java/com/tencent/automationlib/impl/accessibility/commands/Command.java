/*
 * Wraps one JSON command text and reads its "action" string and "params" object when asked.
 */
package com.tencent.automationlib.impl.accessibility.commands;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Command {

    private static final String TAG = Command.class.getSimpleName();
    private JSONObject jsonObject;

    public Command(String command) {
        try {
            jsonObject = new JSONObject(command);
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that cannot be parsed becomes an empty object, so the error only shows later,
            // when getAction() throws JSONException.
            jsonObject = new JSONObject();
        }
    }

    public String getAction() throws JSONException {
        return jsonObject.getString("action");
    }

    public HashMap<String, Object> getParams() throws JSONException {
        // A missing "params" object throws JSONException here.
        JSONObject paramsJson = jsonObject.getJSONObject("params");
        HashMap<String, Object> parmsObj = new HashMap<String, Object>();
        // Copies the top-level entries, keeping each value as the parser typed it.
        // {"action":"touch","params":{"pointX":100,"pointY":200}} gives {pointX=100, pointY=200}.
        Iterator<String> keys = paramsJson.keys();
        while (keys.hasNext()) {
            String paramKey = keys.next();
            parmsObj.put(paramKey, paramsJson.get(paramKey));
        }

        return parmsObj;
    }

    @Override
    public String toString() {
        return "Command{" +
                "jsonObject=" + jsonObject +
                '}';
    }
}
