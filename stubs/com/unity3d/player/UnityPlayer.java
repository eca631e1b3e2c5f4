// Stand-in for Unity's engine (com.unity3d.player.UnityPlayer), which can't be had here:
// only the member the plug-in uses, the game's current Activity, set by whoever plays the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
