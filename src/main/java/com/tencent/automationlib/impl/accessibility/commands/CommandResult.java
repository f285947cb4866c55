/*
 * Builds the JSON reply {"status": code, "value": ...} from a ResultEnums entry, taking the value
 * from the enum or from the caller.
 */
package com.tencent.automationlib.impl.accessibility.commands;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description: {
 * "status" : 0,
 * "value" :{"test":"test"}
 * }
 *
 *
 * 其中status的含义是：
 * 则是状态码，成功时的状态码，会回传为0；失败时，也会回传一个非0的状态码，烦请查阅有关wire protocol的返回值说明。
 */

public class CommandResult {

    private static final String TAG = CommandResult.class.getSimpleName();

    private static final String STATUS = "status";
    private static final String VALUE = "value";

    private JSONObject jsonObject;

    public CommandResult(ResultEnums resultEnums) {
        jsonObject = new JSONObject();
        try {
            // The status is the enum's code and the value is the enum's own value.
            jsonObject.put(STATUS, resultEnums.getCode());
            jsonObject.put(VALUE, resultEnums.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CommandResult(ResultEnums resultEnums, Object value) {
        jsonObject = new JSONObject();
        try {
            jsonObject.put(STATUS, resultEnums.getCode());
            // A null value leaves no "value" key, because JSONObject.put removes the mapping for
            // null.
            jsonObject.put(VALUE, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJsonObject() {
        // Returns the stored object itself, so a caller's changes alter this result.
        return jsonObject;
    }

    @Override
    public String toString() {
        return "CommandResult{" +
                "jsonObject=" + jsonObject +
                '}';
    }
}
