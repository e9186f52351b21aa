package com.milavia.sdk.base.utils;

/** Reflection helpers. */
public final class FunReflect {
    private FunReflect() {
    }

    /** Calls a public static no-arg method by name; null when the class or method is missing. */
    public static Object callStatic(String className, String methodName) {
        try {
            return Class.forName(className).getMethod(methodName).invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
