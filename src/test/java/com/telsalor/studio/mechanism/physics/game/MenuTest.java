/*
 * Robolectric tests that drive the menus, ads, lifecycle, image saving and saved progress through
 * Host, tapping in screen pixels as a player would. home() and levels() build a fresh Host and run
 * enough frames that Home or Levels has settled before a test taps it. Results are read from
 * Robolectric's shadows: started intents, toasts, dialogs and broadcasts. Private game state is
 * read through Host.field. Prefs is checked directly for the progress rules.
 */
package com.telsalor.studio.mechanism.physics.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import legacy.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import screens.Help;
import screens.Home;
import screens.Levels;
import screens.Play;
import screens.Tutorial;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    // Home's buttons once settled, and Levels' tabs, in screen pixels (800x480, y down).
    public static final float PLAY_X = 400, PLAY_Y = 257, MORE_X = 400, RATE_X = 667, QUIT_X = 133, ROW_Y = 385;
    /**
     * The x shared by both tabs, then the y of the Tutorial tab and of the Help tab.
     */
    public static final float TAB_X = 400, TUTORIAL_Y = 252, HELP_Y = 343;
    /**
     * The exact toast text the tests expect when the device has no network.
     */
    static final String OFFLINE = "Please enable wifi or data from settings";

    /**
     * The Host constructor has already run one frame. 130 more frames, about 2.2 s of game time,
     * lets Home's buttons finish sliding in; the first test shows that taps are still ignored
     * after 60.
     */
    public static Host home() {
        Host host = new Host();
        host.frames(130);
        return host;
    }

    /**
     * After Play is tapped, the tests wait 70 frames so that Levels has finished appearing before
     * its tiles, bar or tabs are tapped.
     */
    public static Host levels() {
        Host host = home();
        host.tap(PLAY_X, PLAY_Y);
        host.frames(70);
        return host;
    }

    /**
     * Each call removes one intent from the shadow's queue, so successive calls check the
     * successive intents in the order they were started. It returns null when nothing was started.
     */
    static String started(Host host) {
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /**
     * With no active network info, isNetConnected reports offline, as
     * netConnectedIsFalseWithItsToastOnlyWhenOffline shows.
     */
    static void offline(Host host) {
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /**
     * Toasts and other work posted to the main looper only run here, so asserts that follow
     * performClick or isNetConnected call this first.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLaysOutTheGameAndBannerAndHomeTakesTouchesOnceSettled() {
        Host host = new Host();
        ViewGroup layout = (ViewGroup) host.view().getParent();
        // The game view is the layout's first child and the ad banner its second.
        assertSame(host.view(), layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof AdView);
        assertTrue(host.screen() instanceof Home);
        host.frames(60);
        host.tap(PLAY_X, PLAY_Y);
        // At this point 60 frames plus the tap's two have run, which is too few for Home to accept
        // the tap.
        assertTrue("the buttons are still sliding in", host.screen() instanceof Home);
        host.frames(70);
        // p is the Particle that Home tweens. Once the slide is over its y rests at 65, and the
        // same tap then opens Levels.
        assertEquals(65, host.game.p.getY(), 0);
        host.tap(PLAY_X, PLAY_Y);
        assertTrue(host.screen() instanceof Levels);
    }

    @Test
    public void homeOpensTheStoreAndTheQuitDialog() {
        Host host = home();
        host.tap(MORE_X, ROW_Y);
        assertEquals("market://search?q=pub:INFINITY+STUDIO", started(host));
        host.tap(RATE_X, ROW_Y);
        assertEquals("market://details?id=com.telsalor.studio.mechanism.physics.game", started(host));
        host.tap(QUIT_X, ROW_Y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the dialog's getIt button starts another store page, closes the dialog and
        // leaves Home on screen.
        dialog.findViewById(R.id.getIt).performClick();
        idle();
        assertEquals("market://details?id=com.criptgames.fruit3d.world", started(host));
        assertFalse(dialog.isShowing());
        assertTrue(host.screen() instanceof Home);
    }

    @Test
    public void quitDialogToastsWhenOfflineAndExitEndsTheGame() {
        Host host = home();
        host.tap(QUIT_X, ROW_Y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        offline(host);
        // Offline, the banner click starts nothing and only posts the offline toast.
        dialog.findViewById(R.id.banner).performClick();
        idle();
        assertNull(started(host));
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());

        // Replaces the security manager with one that allows every permission but turns
        // System.exit into a SecurityException carrying the status. Exit can then be seen as "exit
        // 0" without ending the test JVM. The finally block restores the previous manager so that
        // later tests run normally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.exit).performClick();
            fail("exit did not end the game");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // By the time exit is called, every asset in the manager has been unloaded.
        assertEquals(0, host.game.manager.getLoadedAssets());
    }

    @Test
    public void levelsPlaysAnOpenTileOnlyAndOpensItsTabs() {
        Host host = levels();
        host.tap(TAB_X, HELP_Y);
        assertTrue(host.screen() instanceof Help);
        host.activity.onBackPressed();
        // Back from Help returns to Levels, and the frames let it settle again before the next tab
        // tap.
        host.frames(71);
        host.tap(TAB_X, TUTORIAL_Y);
        assertTrue(host.screen() instanceof Tutorial);

        host = levels();
        host.tap(305, 450); // the bar: slides camp 0 into view
        host.tap(241, 210); // level 2 of camp 0, locked
        assertTrue(host.screen() instanceof Levels);
        host.tap(167, 210); // level 1 of camp 0, open
        assertTrue(host.screen() instanceof Play);
        // The first tile of camp 0 stores camp 0 and level 0, so both values count from zero.
        assertEquals(0, Prefs.getCamp());
        assertEquals(0, Prefs.getLevel());

        host = levels();
        host.activity.onBackPressed();
        host.frames(1);
        // On Levels, back returns to Home after a single frame.
        assertTrue(host.screen() instanceof Home);
    }

    @Test
    public void helpSliderMovesThePagesAndBackReturnsToLevels() {
        Host host = levels();
        host.tap(TAB_X, HELP_Y);
        Help help = (Help) host.screen();
        host.drag(215, 460, 420, 460, 5);
        // Worked number: the drag ends at x 420, and 420 - 20 - 195 = 205 is half of the 410 wide
        // track. The slide is therefore half of 4 × 700, which is 1400.
        assertEquals(4 * 700 * (420 - 20 - 195) / 410f, (Float) Host.field(help, "slide"), 0.01);
        host.tap(600, 240);
        // A tap well off the slider leaves the slide where the drag put it, at 1400.
        assertEquals("a later touch off the slider", 4 * 700 * 205 / 410f, (Float) Host.field(help, "slide"), 0.01);
        // The tap near the top-left corner leaves Help for Levels.
        host.tap(60, 30);
        assertTrue(host.screen() instanceof Levels);
        host.frames(70);
        host.tap(TAB_X, HELP_Y);
        host.activity.onBackPressed();
        host.frames(1);
        // The back key also returns from Help to Levels.
        assertTrue(host.screen() instanceof Levels);
    }

    @Test
    public void bannerFollowsTheScreensAndTheInterstitialReloadsAfterClosing() {
        Host host = home();
        View banner = host.activity.adView;
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.tap(PLAY_X, PLAY_Y);
        host.frames(70);
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.tap(TAB_X, HELP_Y);
        // The banner is hidden on Help and the Tutorial and shown again on Home and Levels.
        assertEquals(View.GONE, banner.getVisibility());
        host.activity.onBackPressed();
        host.frames(71);
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.tap(TAB_X, TUTORIAL_Y);
        assertEquals(View.GONE, banner.getVisibility());

        // The interstitial is read through reflection. It is loaded at start, showing it uses it
        // up, and only once the looper runs the posted close does it load again.
        InterstitialAd interstitial = (InterstitialAd) Host.field(host.activity, "interstitial");
        assertTrue(interstitial.isLoaded());
        host.activity.showOrLoadInterstital();
        assertFalse("shown and used up", interstitial.isLoaded());
        idle();
        assertTrue("loaded again after closing", interstitial.isLoaded());
    }

    @Test
    public void pauseDropsTheAssetsResumeReloadsThemAndDestroyReleasesTheBanner() {
        Host host = home();
        // Pausing turns off keep-screen-on and unloads every asset. Resuming and running one frame
        // turns it back on and reloads Home's pack.
        host.controller.pause();
        assertFalse(host.view().getKeepScreenOn());
        assertEquals(0, host.game.manager.getLoadedAssets());
        host.controller.resume();
        host.frames(1);
        assertTrue(host.view().getKeepScreenOn());
        assertTrue(host.game.manager.isLoaded("assets/packs/homePack"));

        // The flag is a one-element array because the anonymous subclass can only capture
        // effectively final locals.
        final boolean[] destroyed = {false};
        host.activity.adView = new AdView(host.activity) {
            @Override
            public void destroy() {
                destroyed[0] = true;
            }
        };
        // The full pause, stop and destroy sequence must reach the banner's destroy and leave
        // keep-screen-on off.
        host.controller.pause().stop().destroy();
        assertTrue(destroyed[0]);
        assertFalse(host.view().getKeepScreenOn());
    }

    @Test
    public void saveImageReplacesTheLastImageAndAsksTheMediaScanner() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both saves go to this one path under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Mechanism/Image.jpg");
        AppUtils.saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), context);
        byte[] first = Files.readAllBytes(file.toPath());
        AppUtils.saveImage(Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888), context);
        // The second, differently sized bitmap changes the bytes at the same path, so the save
        // replaces the file rather than adding a new one.
        assertFalse(Arrays.equals(first, Files.readAllBytes(file.toPath())));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast asks the media scanner to scan exactly the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void netConnectedIsFalseWithItsToastOnlyWhenOffline() {
        Host host = new Host();
        assertTrue(host.activity.isNetConnected(host.activity));
        idle();
        // Online, isNetConnected returns true and posts no toast. Offline, it returns false and
        // its toast appears once the looper idles.
        assertNull(ShadowToast.getTextOfLatestToast());
        offline(host);
        assertFalse(host.activity.isNetConnected(host.activity));
        idle();
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressIsSeededOnceAndKeptAcrossRestarts() {
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Prefs.prefsName, Context.MODE_PRIVATE);
        // The values are written before any Host exists, so that the game's start-up has to keep
        // them rather than seed over them.
        saved.edit().putInt("score1", 5).putInt("camp0level0", 2).putInt("camp", 3).commit();
        new Host();
        assertEquals(5, Prefs.getScore(1));
        assertEquals(2, Prefs.getLevelStatus(0, 0));
        assertEquals(3, Prefs.getCamp());
        assertTrue(Prefs.getUnlocked(0));
        // Camp 0 reads as unlocked and camp 1 as locked.
        assertFalse(Prefs.getUnlocked(1));
        Prefs.setLevel(4);
        Prefs.setUnlocked(2);
        // A second Host on the same preferences keeps the level and the unlocked camp that were
        // written in between.
        new Host();
        assertEquals(4, Prefs.getLevel());
        assertTrue(Prefs.getUnlocked(2));
    }

    @Test
    public void progressRules() {
        new Host();
        // A fresh save opens only the first level: status 1 for level 0 and 0 for level 1.
        assertEquals("a fresh save opens camp 0 level 0", 1, Prefs.getLevelStatus(0, 0));
        assertEquals(0, Prefs.getLevelStatus(0, 1));
        Prefs.setLevelStatus(0, 0, 2);
        Prefs.setLevelStatus(0, 0, 3);
        assertEquals("a 2 never changes", 2, Prefs.getLevelStatus(0, 0));
        // Each setScore(0) adds one to camp 0's score, so two calls on a fresh save give 2.
        Prefs.setScore(0);
        Prefs.setScore(0);
        assertEquals(2, Prefs.getScore(0));

        // With the score under 7, setCampLevel first moves level 0 to level 1. From level 9 it
        // wraps back to camp 0, level 0.
        Prefs.setCampLevel();
        assertEquals(1, Prefs.getLevel());
        Prefs.setLevel(9);
        Prefs.setCampLevel();
        assertEquals("under 7 the camp starts again", 0, Prefs.getCamp());
        assertEquals(0, Prefs.getLevel());
        // Five more points bring the score from 2 to 7. The same step from level 9 then moves to
        // camp 1, level 0.
        for (int i = 0; i < 5; i++) {
            Prefs.setScore(0);
        }
        Prefs.setLevel(9);
        Prefs.setCampLevel();
        assertEquals("at 7 the next camp", 1, Prefs.getCamp());
        assertEquals(0, Prefs.getLevel());
    }
}
