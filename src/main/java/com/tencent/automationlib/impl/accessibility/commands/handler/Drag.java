/*
 * Drags from one screen point to another in a set number of steps through Solo, reading both
 * points and the step count from the command's params.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

import java.util.HashMap;

import org.json.JSONException;

public class Drag extends CommandHandler {

    @Override
    public CommandResult execute(Command command) {
        try {
            HashMap<String, Object> params = command.getParams();
            // A missing key yields null, and the cast then throws a NullPointerException that this
            // catch does not handle.
            int startPointX = (int)params.get("startPointX");
            int startPointY = (int)params.get("startPointY");
            int endPointX = (int)params.get("endPointX");
            int endPointY = (int)params.get("endPointY");
            int step = (int)params.get("step");

            // Solo.drag takes both X values before both Y values. Start (100,500) and end
            // (100,200) with step 10 become drag(100, 100, 500, 200, 10).
            mSolo.drag(startPointX, endPointX, startPointY, endPointY, step);
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailResult("Could not drag the screen: " + e.getMessage());
        }
        return SUCCESS;
    }
}
