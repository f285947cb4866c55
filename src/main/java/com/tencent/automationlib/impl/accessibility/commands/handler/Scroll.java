/*
 * Scrolls one step down or up through Solo, with the direction chosen by the integer "direction"
 * param.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

import java.util.HashMap;

import org.json.JSONException;

public class Scroll extends CommandHandler {
    @Override
    public CommandResult execute(Command command) {
        try {
            HashMap<String, Object> params = command.getParams();
            int direction = (int)params.get("direction");
            // Only 0 (down) and 1 (up) act. Any other number, such as 2, does nothing and still
            // returns SUCCESS.
            if( direction == 0 ) {
                // down
                mSolo.scrollDown();
            } else if( direction == 1 ) {
                // up
                mSolo.scrollUp();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailResult("Could not scroll the screen: " + e.getMessage());
        }
        return SUCCESS;
    }
}
