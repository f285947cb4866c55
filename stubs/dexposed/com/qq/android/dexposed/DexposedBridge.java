/*
 * Stand-in for Dexposed's DexposedBridge, hooking for real on the JVM: findAndHookMethod
 * retransforms the method's class through ByteBuddy, so that every call of the method runs
 * its callbacks' beforeHookedMethod and afterHookedMethod with that call's arguments.
 */
package com.qq.android.dexposed;

import com.qq.android.dexposed.XC_MethodHook.MethodHookParam;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.matcher.ElementMatchers;

public final class DexposedBridge {

    private static final Map<Method, List<XC_MethodHook>> sHooks = new ConcurrentHashMap<>();

    private DexposedBridge() {
    }

    /**
     * Hooks clazz.methodName; the last argument is the XC_MethodHook, the ones before it are
     * the method's parameter types.
     */
    public static synchronized void findAndHookMethod(Class<?> clazz, String methodName,
                                                      Object... parameterTypesAndCallback) {
        int last = parameterTypesAndCallback.length - 1;
        XC_MethodHook callback = (XC_MethodHook) parameterTypesAndCallback[last];
        Class<?>[] parameterTypes = Arrays.copyOf(parameterTypesAndCallback, last, Class[].class);
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
        List<XC_MethodHook> callbacks = sHooks.get(method);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            sHooks.put(method, callbacks);
            new AgentBuilder.Default()
                    .disableClassFormatChanges()
                    .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                    .type(ElementMatchers.is(clazz), ElementMatchers.is(clazz.getClassLoader()))
                    .transform((builder, type, loader, module, domain) ->
                            builder.visit(Advice.to(HookAdvice.class).on(ElementMatchers.is(method))))
                    .installOn(ByteBuddyAgent.install());
        }
        callbacks.add(callback);
    }

    /** Called on entry of a hooked method by the code that HookAdvice puts there. */
    public static MethodHookParam beforeHookedMethod(Method method, Object thisObject, Object[] args) {
        MethodHookParam param = new MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;
        for (XC_MethodHook callback : sHooks.get(method)) {
            try {
                callback.beforeHookedMethod(param);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return param;
    }

    /** Called on exit of a hooked method by the code that HookAdvice puts there. */
    public static void afterHookedMethod(MethodHookParam param) {
        for (XC_MethodHook callback : sHooks.get((Method) param.method)) {
            try {
                callback.afterHookedMethod(param);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    static class HookAdvice {

        @Advice.OnMethodEnter
        static MethodHookParam enter(@Advice.Origin Method method, @Advice.This(optional = true) Object thisObject,
                                     @Advice.AllArguments Object[] args) {
            return DexposedBridge.beforeHookedMethod(method, thisObject, args);
        }

        @Advice.OnMethodExit(onThrowable = Throwable.class)
        static void exit(@Advice.Enter MethodHookParam param) {
            DexposedBridge.afterHookedMethod(param);
        }
    }
}
