/*
 * Saves a screenshot through Solo under the name given by the "fileName" param.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

import java.util.HashMap;

import org.json.JSONException;

public class TakeScreenshot extends CommandHandler {
    @Override
    public CommandResult execute(Command command) {
        try {
            HashMap<String, Object> params = command.getParams();
            // A missing fileName gives null, which is passed to Solo as it is.
            String fileName = (String)params.get("fileName");

            mSolo.takeScreenshot(fileName);
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailResult("Could not take the screenshot: " + e.getMessage());
        }
        return SUCCESS;
    }
}
