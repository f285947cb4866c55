/*
 * Taps the screen once through Solo, at the point given by the integer "pointX" and "pointY"
 * params.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

import java.util.HashMap;

import org.json.JSONException;

public class Touch extends CommandHandler {
    @Override
    public CommandResult execute(Command command) {
        try {
            HashMap<String, Object> params = command.getParams();
            int x = (int)params.get("pointX");
            int y = (int)params.get("pointY");

            // The ints widen to Solo's float coordinates, so {"pointX":100,"pointY":200} taps at
            // (100.0, 200.0).
            mSolo.clickOnScreen(x, y);
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailResult("Could not click the screen: " + e.getMessage());
        }
        return SUCCESS;
    }
}
