// Stand-in for the Unity engine's UnityPlayer, which the game brings: it holds the game's activity
// and prints each message that Unity's GameObjects would receive, one a line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message){
        System.out.println(gameObject + "." + method + ": " + message);
    }
}
