/*
 * Hook that runs after View.performAccessibilityAction, pulls a test command string out of its
 * Bundle argument and passes it on to an ICommandListener.
 */
package com.tencent.automationlib.impl.accessibility;

import android.os.Bundle;
import android.util.Log;

import com.qq.android.dexposed.XC_MethodHook;

public class AccessibilityActionHook extends XC_MethodHook {

    private static final String TAG = AccessibilityActionHook.class.getSimpleName();

    private ICommandListener mListener = null;

    public AccessibilityActionHook(ICommandListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeHookedMethod(MethodHookParam param) throws Throwable {
        super.beforeHookedMethod(param);
    }

    @Override
    public void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);
        Log.d(TAG, "接收到Accessibility请求，action: " + param.args[0]);
        // 如果动作是自定义的，并且有参数，表明收到了测试指令
        if ((Integer)param.args[0] == 17
                && (param.args[1] != null)) {
            // Only the "command" key is read. A null or empty value ends the call with nothing
            // passed on.
            String commandStr = ((Bundle)param.args[1]).getString("command");
            if (commandStr == null || "".equals(commandStr)) {
                return;
            }
            Log.d(TAG, "接收到Accessiility命令：" + commandStr);
            // Runs on whichever thread called performAccessibilityAction. The listener from
            // AccessibilityServer only posts the string to its worker.
            mListener.onRecvCommand(commandStr);
        }
    }
}
