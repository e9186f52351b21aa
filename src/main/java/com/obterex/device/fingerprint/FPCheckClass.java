/*
 * Probes the classpath for two classes of the OAID library with Class.forName; any failure,
 * including NoClassDefFoundError for a class whose dependencies are missing, reports the class as
 * absent.
 */
package com.obterex.device.fingerprint;

public class FPCheckClass {
    public static boolean isLaterOaidExist() {
        return isClassExist("com.bun.miitmdid.core.CertChecker");
    }

    public static boolean isSoonerOaidExist(){
        return isClassExist("com.bun.miitmdid.interfaces.IIdentifierListener");
    }


    public static boolean isClassExist(String classFullPath) {
        boolean isExist;
        try {
            Class.forName(classFullPath);
            isExist = true;
        } catch (NoClassDefFoundError | Exception e) {
            isExist = false;
        }
        return isExist;
    }
}
