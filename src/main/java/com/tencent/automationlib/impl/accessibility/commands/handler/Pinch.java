/*
 * Performs a two-finger pinch through Solo. It reads eight integer coordinates from the params and
 * groups them into two start points and two end points.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import android.graphics.PointF;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

import java.util.HashMap;

import org.json.JSONException;

public class Pinch extends CommandHandler {

    @Override
    public CommandResult execute(Command command) {
        try {
            HashMap<String, Object> params = command.getParams();
            int startPointX1 = (int)params.get("startPointX1");
            int startPointX2 = (int)params.get("startPointX2");

            int startPointY1 = (int)params.get("startPointY1");
            int startPointY2 = (int)params.get("startPointY2");

            int endPointX1 = (int)params.get("endPointX1");
            int endPointX2 = (int)params.get("endPointX2");

            int endPointY1 = (int)params.get("endPointY1");
            int endPointY2 = (int)params.get("endPointY2");

            // Each point pairs the X and Y that share a suffix. startPointX1=100 with
            // startPointY1=400 puts finger one's start at (100,400), and endPointX1 with
            // endPointY1 gives where that finger stops.
            PointF startPoint1 = new PointF(startPointX1, startPointY1);
            PointF startPoint2 = new PointF(startPointX2, startPointY2);
            PointF endPoint1 = new PointF(endPointX1, endPointY1);
            PointF endPoint2 = new PointF(endPointX2, endPointY2);


            // Finger one moves from startPoint1 to endPoint1, and finger two moves from
            // startPoint2 to endPoint2.
            mSolo.pinchToZoom(startPoint1, startPoint2, endPoint1, endPoint2);
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailResult("Could not pinch the screen: " + e.getMessage());
        }
        return SUCCESS;
    }
}
