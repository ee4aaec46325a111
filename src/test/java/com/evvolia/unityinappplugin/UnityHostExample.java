/*
 * Runs one whole session with no assertions. It sets up the game's activity, sends the log to
 * standard output, then calls init, checkPlayPass, one purchase of each kind and disconnect, so
 * every message the game would get is printed.
 */
package com.evvolia.unityinappplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: does the Unity game's part and prints every message the game would receive. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Log lines, including those under the tag "Unity", are printed to standard output as well
        // as kept.
        ShadowLog.stream = System.out;

        InappPlugin plugin = InappPlugin.getInstance();
        plugin.init("InappManager", new String[] {"gem_100", "gem_500"}, new String[] {"remove_ads", "vip_pass"});
        plugin.checkPlayPass();
        plugin.purchase("gem_100");
        plugin.purchase("vip_pass");
        plugin.disconnect();
    }
}
