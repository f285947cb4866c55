/*
 * Launches an activity named by package and class name in the params, starting it from the
 * activity that Solo reports as current.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import android.content.Intent;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

import java.util.HashMap;

import org.json.JSONException;

public class StartActivity extends CommandHandler {
    @Override
    public CommandResult execute(Command command) {
        try {
            HashMap<String, Object> params = command.getParams();
            String packageName = (String)params.get("packageName");
            String activityName = (String)params.get("activityName");

            Intent intent = new Intent();
            // This is an explicit component, so no intent filter is matched. packageName
            // "com.example" with activityName "com.example.MainActivity" starts exactly that
            // class.
            intent.setClassName(packageName, activityName);

            // Starting from an Activity context means the intent needs no new-task flag.
            mSolo.getCurrentActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailResult("Could not start the Activity: " + e.getMessage());
        }
        return SUCCESS;
    }
}
