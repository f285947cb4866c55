/*
 * Sends one key code, taken from the "keyCode" param, through Solo.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

import java.util.HashMap;

import org.json.JSONException;

public class Key extends CommandHandler {
    @Override
    public CommandResult execute(Command command) {
        try {
            HashMap<String, Object> params = command.getParams();
            // The cast unboxes an Integer. A missing key or a non-integer number throws a runtime
            // exception that escapes the JSONException catch.
            int keyCode = (int)params.get("keyCode");
            mSolo.sendKey(keyCode);
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailResult("Could not send the key: " + e.getMessage());
        }
        return SUCCESS;
    }
}
