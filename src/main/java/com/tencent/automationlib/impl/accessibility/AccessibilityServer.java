/*
 * Sets up Robotium's Solo inside the running app and turns accessibility-action commands into Solo
 * actions. run() takes the app context and Instrumentation from ActivityThread, builds Solo and
 * the CommandExecutor, then installs the hook on View.performAccessibilityAction. Each command
 * string the hook reports goes through mListener to one background Looper thread, where
 * CommandExecutor runs the commands one at a time in the order they arrived.
 */
package com.tencent.automationlib.impl.accessibility;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.qq.android.dexposed.DexposedBridge;
import com.robotium.solo.Solo;
import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandExecutor;

import java.lang.reflect.Field;

/**
 * Description: 基于solo的自动化测试入口
 */

public class AccessibilityServer {

    private static final String TAG = AccessibilityServer.class.getSimpleName();
    /**
     * Set by the worker thread once its Looper is prepared. Every command is posted here, so
     * commands run one after another and off the thread that delivered them.
     */
    private static Handler mWorkerHandler;
    static {
        Thread worker = new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();
                mWorkerHandler = new Handler();
                Looper.loop();
            }
        };
        worker.start();
    }
    private Solo mSolo;

    private Context mContext;
    private Instrumentation mInstrumentation;
    private CommandExecutor commandExecutor;

    public Solo getSolo() {
        return mSolo;
    }

    /**
     * Handed to the hook. It only forwards to asyncHandleCommand, so the hooked call returns
     * without waiting for the command to finish.
     */
    private ICommandListener mListener = new ICommandListener() {
        @Override
        public void onRecvCommand(String commandStr) {
            asyncHandleCommand(commandStr);
        }
    };

    private AccessibilityServer() {
    }

    private static class SingletonHolder {
        private static final AccessibilityServer INSTANCE = new AccessibilityServer();
    }

    public static AccessibilityServer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void run() {
        mContext = ActivityThread.currentActivityThread().getApplication();

        mInstrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        // Must come before new Solo, since Solo needs a non-null context from the Instrumentation.
        setTargetContext(mInstrumentation, mContext);

        mSolo = new Solo(mInstrumentation);

        // Must follow the Solo assignment. Creating the first CommandExecutor initialises the
        // handler classes, and CommandHandler copies getSolo() into a static field only once.
        // Called earlier, every handler would hold null, and a later run() does not update them.
        commandExecutor = new CommandExecutor();

        // Installed last, so every command the hook reports finds commandExecutor set.
        hookAccessibilityAction();
    }

    /**
     * ActivityThread没有创建instrumentation的时候，Instrumentation里面的
     * 状态是没有初始化的，因此无法使用Solo使用Instrumentation，通过反射机制设置
     * Instrumentation里面的context为application，在创建Solo的时候就有一个Context
     * 不为null了。
     */
    private void setTargetContext(Instrumentation instrumentation, Context context){
        try {
            Field field = Instrumentation.class.getDeclaredField("mAppContext");
            field.setAccessible(true);
            field.set(instrumentation, context);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A failed reflection only prints the trace, and run() still goes on to build Solo.
            e.printStackTrace();
        }
    }

    /**
     * hook点在该处，让Accessibility来传递测试指令过来
     */
    private void hookAccessibilityAction() {
        DexposedBridge.findAndHookMethod(View.class, "performAccessibilityAction",
                int.class, Bundle.class, new AccessibilityActionHook(mListener));
    }

    /**
     * 异步处理测试指令
     */
    private void asyncHandleCommand(final String command) {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "handle Command: " + command);
                // Catching Throwable keeps a failing command, such as a bad int cast in a handler,
                // from ending the worker's loop. The CommandResult that runCommand returns is not
                // used.
                try {
                    // 执行命令
                    commandExecutor.runCommand(new Command(command));
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "handle command error!");
                }
            }
        });
    }
}
