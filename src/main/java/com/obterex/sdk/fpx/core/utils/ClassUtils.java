package com.obterex.sdk.fpx.core.utils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Reflection helpers for classes named in the config and for functions called by name. */
public final class ClassUtils {
    private ClassUtils() {
    }

    /** True when the class exists and is a requiredSuper; otherwise logs why and returns false. */
    public static boolean checkClass(String className, Class<?> requiredSuper) {
        try {
            Class<?> cls = Class.forName(className);
            if (requiredSuper.isAssignableFrom(cls)) {
                return true;
            }
            FunLog.w("[ClassUtils] " + className + " is not a " + requiredSuper.getName());
        } catch (Throwable e) {
            FunLog.w("[ClassUtils] class not found: " + className);
        }
        return false;
    }

    /**
     * The class's public static getInstance() when it has one, else a new instance from its
     * no-argument constructor; null when neither works.
     */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            Class<?> cls = Class.forName(className);
            try {
                Method m = cls.getMethod("getInstance");
                if (Modifier.isStatic(m.getModifiers()) && type.isAssignableFrom(m.getReturnType())) {
                    return type.cast(m.invoke(null));
                }
            } catch (NoSuchMethodException ignored) {
            }
            return type.cast(cls.getConstructor().newInstance());
        } catch (Throwable e) {
            FunLog.e("[ClassUtils] cannot create " + className, e);
            return null;
        }
    }

    /**
     * Runs target's public method methodName that takes the args map (or, failing that, no
     * argument). A null target or an unknown function is logged and gives null.
     */
    public static Object invoke(Object target, String tag, String methodName, Map<String, Object> args) {
        if (target == null) {
            FunLog.w("[" + tag + "] no module loaded for function: " + methodName);
            return null;
        }
        Method withMap = null;
        Method noArg = null;
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            if (types.length == 1 && types[0].isAssignableFrom(HashMap.class)) {
                withMap = m;
            } else if (types.length == 0) {
                noArg = m;
            }
        }
        try {
            if (withMap != null) {
                return withMap.invoke(target, args == null ? new HashMap<String, Object>() : args);
            }
            if (noArg != null) {
                return noArg.invoke(target);
            }
        } catch (InvocationTargetException e) {
            FunLog.e("[" + tag + "] function " + methodName + " failed", e.getCause());
            return null;
        } catch (Exception e) {
            FunLog.e("[" + tag + "] function " + methodName + " failed", e);
            return null;
        }
        FunLog.w("[" + tag + "] unknown function: " + methodName);
        return null;
    }
}
