/*
 * Drives the app's launch chain twice in one test through a single AppHost, starting each screen
 * from the intent the previous one asks for and checking its type. The first pass goes through the
 * guide and its skip label into the main screen. The second pass expects the splash to show a
 * campaign picture and hand over to the main screen with no "initUrl" extra.
 */
package com.android.mileslife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.exc.GuideActivity;
import com.android.mileslife.view.activity.exc.SplashActivity;
import com.android.mileslife.view.activity.exc.Start;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The first start runs Start, Splash, Guide, Main; a later start shows the campaign, then Main. */
@RunWith(AppRunner.class)
public class StartChainTest {

    @Test
    public void firstStartShowsGuideThenTabsAndLaterStartShowsCampaign() {
        AppHost host = new AppHost();
        Activity start = host.start(AppHost.launcherIntent());
        assertTrue(start instanceof Start);
        Activity splash = host.start(host.waitForNext(2000));
        assertTrue(splash instanceof SplashActivity);
        Activity guide = host.start(host.waitForNext(6000));
        assertTrue(guide instanceof GuideActivity);

        // tap finds the guide's view showing the skip text, clicks it and returns the intent that
        // fires, which is then started as the main screen.
        Activity main = host.start(host.tap(guide, guide.getString(R.string.scr_skip), 2000));
        assertTrue(main instanceof MainActivity);
        // Each of these three tabs must be VISIBLE, in contrast to the Mall tab checked below.
        for (int tab : new int[]{R.id.hp_tab_local_rl, R.id.hp_tab_travel_rl, R.id.hp_tab_mime_rl}) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        }
        // English: the Mall tab stays hidden
        assertEquals(View.GONE, main.findViewById(R.id.hp_tab_mall_rl).getVisibility());

        // The relaunch's first screen is started but not checked; only the splash that follows it
        // is.
        host.start(AppHost.launcherIntent());
        Activity splash2 = host.start(host.waitForNext(2000));
        assertTrue(splash2 instanceof SplashActivity);
        Intent next = host.waitForNext(6000);
        // The campaign picture must already be set by the time the splash has asked for its next
        // screen.
        assertNotNull(((ImageView) splash2.findViewById(R.id.splash_campaign_pic_iv)).getDrawable());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("initUrl"));
    }
}
