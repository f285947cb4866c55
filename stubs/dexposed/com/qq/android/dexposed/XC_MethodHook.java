/*
 * Stand-in for Dexposed's XC_MethodHook (the ART/Dalvik hooking framework is not served):
 * a callback that DexposedBridge runs before and after each call of a hooked method.
 */
package com.qq.android.dexposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /** One call of a hooked method: the method, the object it was called on and its arguments. */
    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
    }
}
