/*
 * Stand-in for the Unity engine's player (the host engine is not rebuilt here). SdkHelper finds it
 * by reflection; each message is printed and logged under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        Log.i("Unity", line);
    }
}
