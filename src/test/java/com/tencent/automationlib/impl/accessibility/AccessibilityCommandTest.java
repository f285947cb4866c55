/*
 * Sends JSON commands as the "command" string in the bundle of an accessibility action on a view,
 * and checks that each command changes a small activity as expected. The first test swaps in a
 * plain Instrumentation, starts AccessibilityServer and builds HostActivity. It then sends touch,
 * key, drag, swipe, pinch, scroll, startActivity and kill in turn, and after each one waits until
 * the activity shows the effect. The second test calls CommandExecutor directly and checks the
 * status in the result JSON.
 */
package com.tencent.automationlib.impl.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The server, its worker and Robotium's Solo live as long as the sandbox, while Robolectric makes
 * the app anew for each test: the command channel is driven in one test, before any other test
 * of the sandbox loads the command handlers.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccessibilityCommandTest {

    /** The app under test: a button, a focused pad that records touches and keys, a scrolling list. */
    public static class HostActivity extends Activity {
        Button button;
        View pad;
        ScrollView list;
        int clicks;
        /**
         * Each touch on the pad is stored as "masked action/pointer count"; for example, "0/1" is
         * a one-finger ACTION_DOWN.
         */
        final List<String> touches = new ArrayList<>();
        final List<Integer> keys = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            button = new Button(this);
            button.setOnClickListener(v -> clicks++);
            pad = new View(this);
            // requestFocus only succeeds in touch mode for a view with this setting, and key
            // commands need the pad to hold focus.
            pad.setFocusableInTouchMode(true);
            // Returning the result of add, which is always true for an ArrayList, consumes every
            // touch.
            pad.setOnTouchListener((v, event) -> touches.add(event.getActionMasked() + "/" + event.getPointerCount()));
            // Records and consumes only key-down events, so one key press is listed once.
            pad.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && keys.add(keyCode));
            list = new ScrollView(this);
            View content = new View(this);
            content.setMinimumHeight(2000);
            list.addView(content);
            // -1 is MATCH_PARENT; stacked vertically, the pad starts 60 pixels and the list 260
            // pixels below the top of the root.
            root.addView(button, new LinearLayout.LayoutParams(-1, 60));
            root.addView(pad, new LinearLayout.LayoutParams(-1, 200));
            root.addView(list, new LinearLayout.LayoutParams(-1, 150));
            setContentView(root);
            pad.requestFocus();
        }
    }

    private HostActivity activity;

    /**
     * Delivers a command the way these tests expect the server to receive it: as the "command"
     * string of the bundle passed to performAccessibilityAction on the pad.
     */
    private void send(int action, String command) {
        Bundle bundle = new Bundle();
        bundle.putString("command", command);
        activity.pad.performAccessibilityAction(action, bundle);
    }

    /**
     * Builds the action and its params from name/value pairs; for example, ("touch", "pointX", 10,
     * "pointY", 20) gives params {"pointX": 10, "pointY": 20}. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String command(String action, Object... params) throws Exception {
        JSONObject values = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            values.put((String) params[i], params[i + 1]);
        }
        return new JSONObject().put("action", action).put("params", values).toString();
    }

    /** The app's main thread runs its queue while the worker runs the command. */
    private static void await(BooleanSupplier done) {
        // Polls for at most 30 seconds and advances the main looper 20 ms each turn, so posted and
        // delayed messages run; after the deadline, the assertion fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static int[] center(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[] {location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    @Test
    public void commandsSentAsAccessibilityActionsDriveTheApp() throws Exception {
        // as on a device, where ActivityThread gives an app that no test runner started a plain Instrumentation
        ActivityThread thread = ActivityThread.currentActivityThread();
        // Keeps the runner's Instrumentation so the finally block can restore it for later tests
        // in the same sandbox.
        Instrumentation testRunner = thread.getInstrumentation();
        Instrumentation instrumentation = new Instrumentation();
        // Called by reflection to bind the new Instrumentation to this ActivityThread before it is
        // installed.
        ReflectionHelpers.callInstanceMethod(instrumentation, "basicInit", ClassParameter.from(ActivityThread.class, thread));
        ReflectionHelpers.setField(thread, "mInstrumentation", instrumentation);
        try {
            driveTheApp();
        } finally {
            ReflectionHelpers.setField(thread, "mInstrumentation", testRunner);
        }
    }

    private void driveTheApp() throws Exception {
        AccessibilityServer.getInstance().run();
        // setup() takes the activity to resumed, and windowFocusChanged(true) reports its window
        // as focused.
        activity = Robolectric.buildActivity(HostActivity.class).setup().windowFocusChanged(true).get();
        // Runs pending main-thread work, so layout is done before view positions are read.
        shadowOf(Looper.getMainLooper()).idle();

        int[] button = center(activity.button);
        send(17, command("touch", "pointX", button[0], "pointY", button[1]));
        await(() -> activity.clicks == 1);

        send(17, command("key", "keyCode", KeyEvent.KEYCODE_A));
        await(() -> activity.keys.contains(KeyEvent.KEYCODE_A));

        int[] pad = center(activity.pad);
        int x = pad[0];
        int y = pad[1];
        // Drags 100 by 80 pixels across the pad's center in 5 steps; the pad must see a
        // one-pointer down first, then moves, then an up.
        send(17, command("drag", "startPointX", x - 50, "startPointY", y - 40,
                "endPointX", x + 50, "endPointY", y + 40, "step", 5));
        await(() -> activity.touches.contains(MotionEvent.ACTION_UP + "/1"));
        assertEquals(MotionEvent.ACTION_DOWN + "/1", activity.touches.get(0));
        assertTrue(activity.touches.contains(MotionEvent.ACTION_MOVE + "/1"));

        for (String gesture : new String[] {"swipe", "pinch"}) {
            activity.touches.clear();
            // Both pointers start 10 pixels off the center on the diagonal and end 60 pixels off
            // it, one toward the top left and one toward the bottom right.
            send(17, command(gesture, "startPointX1", x - 10, "startPointY1", y - 10,
                    "startPointX2", x + 10, "startPointY2", y + 10, "endPointX1", x - 60, "endPointY1", y - 60,
                    "endPointX2", x + 60, "endPointY2", y + 60));
            // Robotium moves both pointers 100 times and lifts neither
            await(() -> Collections.frequency(activity.touches, MotionEvent.ACTION_MOVE + "/2") == 100);
            assertTrue(gesture, activity.touches.contains(MotionEvent.ACTION_POINTER_DOWN + "/2"));
        }

        // Direction 0 must move the list away from its top, and direction 1 must bring the scroll
        // back to 0.
        send(17, command("scroll", "direction", 0));
        await(() -> activity.list.getScrollY() > 0);
        send(17, command("scroll", "direction", 1));
        await(() -> activity.list.getScrollY() == 0);

        send(17, command("startActivity", "packageName", "com.example.app", "activityName", "com.example.app.Main"));
        // Robolectric records started intents instead of launching them, so the test waits for one
        // to appear and then checks its target component.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // another action and an empty command run nothing: the kill after them is the next to run
        send(16, command("touch", "pointX", button[0], "pointY", button[1]));
        send(17, "");
        send(17, command("kill"));
        await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The final idle lets any queued click run first, so a count still at 1 shows that the
        // touch sent under action 16 clicked nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.clicks);
    }

    @Test
    public void runCommandAnswersWithTheStatusOfTheWireProtocol() throws Exception {
        CommandExecutor executor = new CommandExecutor();
        // Kill must give status 0, and the unknown action "fly" must give 9.
        assertEquals(0, executor.runCommand(new Command(command("kill"))).getJsonObject().getInt("status"));
        assertEquals(9, executor.runCommand(new Command(command("fly"))).getJsonObject().getInt("status"));
        // A touch without params must fail with 13 and a value naming the click failure; if the
        // prefix check fails, the full value is printed.
        JSONObject noParams = executor.runCommand(new Command("{\"action\": \"touch\"}")).getJsonObject();
        assertEquals(13, noParams.getInt("status"));
        assertTrue(noParams.getString("value"), noParams.getString("value").startsWith("Could not click the screen: "));
    }
}
