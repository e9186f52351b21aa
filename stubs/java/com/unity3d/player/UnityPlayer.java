/*
 * Stand-in for the Unity player library (com.unity3d.player): holds the current activity and logs
 * each message a plugin sends to the game as "object.method(message)" (log tag "UnityPlayer").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
