/*
 * Robolectric tests of Play and the Tutorial that run the real scenes through Host and inspect the
 * Control behind each screen. play() jumps straight into a level by setting Prefs and switching
 * screens; playFromLevels() reaches camp 0 level 0 through the menus. Taps use world units and are
 * converted to pixels by Host.tapWorld or sx/sy. The tests cover the body arrays Control builds
 * from a scene, edit mode (select, move, rotate, zoom, screw), run mode physics, level completion
 * and its panel, the progress rules, and the Tutorial's steps and hint drawing.
 */
package obletix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.google.android.gms.ads.InterstitialAd;
import com.telsalor.studio.mechanism.physics.game.Host;
import com.telsalor.studio.mechanism.physics.game.MenuTest;

import legacy.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import screens.Home;
import screens.Levels;
import screens.Play;
import screens.Tutorial;

/**
 * Play and the Tutorial on the test scenes: camp 0 level 0 (and the other simple scenes) hold a
 * ground, a basket at (16, 4), a ball above it and two overlapping planks; camp 0 level 1 holds
 * one of each special body, in the order of the indexes below.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    /**
     * Indexes into Control.all of the crate, pebble, stand, leaf and rod of camp 0 level 1.
     */
    static final int CRATE = 8, PEBBLE = 10, STAND = 12, LEAF = 14, ROD = 16;
    /**
     * World-unit positions of the play/stop button and of the screw and unscrew tabs, which both
     * sit at y 18.
     */
    static final float PLAY_X = 30.4f, PLAY_Y = 18.4f, SCREW_X = 1.5f, UNSCREW_X = 4.8f, TABS_Y = 18;

    /** Home, Levels, the bar, then the tile of camp 0 level 0. */
    static Host playFromLevels() {
        Host host = MenuTest.levels();
        // This is the same bar and tile that MenuTest taps, so the level played is camp 0, level
        // 0.
        host.tap(305, 450);
        host.tap(167, 210);
        return host;
    }

    /**
     * sx and sy map world units of the 32 × 20 view onto the 800 × 480 screen, as tapWorld does:
     * 25 pixels per unit across, 24 down, with y flipped. For example, (16, 10) becomes (400,
     * 240).
     */
    static float sx(float x) {
        return x * 25;
    }

    static float sy(float y) {
        return 480 - y * 24;
    }

    /**
     * The scene path is built from Prefs when the level loads, so camp and level are set before
     * the screen switch. One frame then runs the screen.
     */
    static Host play(int camp, int level) {
        Host host = new Host();
        Prefs.setCamp(camp);
        Prefs.setLevel(level);
        host.game.set(host.game.play);
        host.frames(1);
        return host;
    }

    static Control control(Object screen) {
        return (Control) Host.field(screen, "control");
    }

    @Test
    public void aSceneReachesControlWithItsBodiesAndANewLevelLeavesOnlyItsOwn() {
        Host host = play(0, 1);
        Control c = control(host.game.play);
        // 18 bodies in total: 10 dynamic, 1 kinematic and 7 static.
        assertEquals(18, c.all.length);
        assertEquals(10, c.dynamic.length);
        assertEquals(1, c.kinematic.length);
        assertEquals(7, c.statics.length);
        // While editing, every body except the blower is held static. Pressing play turns them
        // dynamic, as playRunsTheWorldAndStopPutsBodiesBackAndCountsAnAttempt shows for the ball.
        for (Body body : c.all) {
            if (body != c.blower) {
                assertEquals("edited bodies are static", BodyType.StaticBody, body.getType());
            }
        }
        Vector2[] order = {new Vector2(29, 8), new Vector2(12, 1.5f), new Vector2(20, 1), new Vector2(3, 1),
                new Vector2(15, 10)};
        for (int i = 0; i < order.length; i++) {
            assertEquals("moveBody, wheel, cusion, bomb, forceCenter", order[i], c.moveBody[i].getPosition());
        }
        assertSame(c.bomb, c.moveBody[3]);
        assertSame(c.pullPush, c.moveBody[4]);
        // The wheel's first fixture has a restitution of 1.2 and the cushion's 1.1.
        assertEquals(1.2f, c.moveBody[1].getFixtureList().get(0).getRestitution(), 0);
        assertEquals(1.1f, c.moveBody[2].getFixtureList().get(0).getRestitution(), 0);
        // The anchor's first joint leads to the rod, and the private blowerBody is the stand.
        assertSame(c.all[ROD], c.anchor[0].getJointList().get(0).other);
        assertSame(c.all[STAND], Host.field(c, "blowerBody"));
        assertEquals(26, c.basket.getPosition().x, 0);

        // Loading level 0 into the same Control leaves 5 bodies in both the arrays and the new
        // world, so none of level 1's bodies remain. It also clears anchor and blower, which that
        // scene lacks.
        Prefs.setLevel(0);
        host.game.set(host.game.play);
        assertEquals(5, c.all.length);
        assertEquals(5, c.load.mWorld.getBodyCount());
        assertNull(c.anchor);
        assertNull(c.blower);
    }

    @Test
    public void editModeSelectsMovesRotatesZoomsAndPans() {
        Host host = playFromLevels();
        assertTrue(host.screen() instanceof Play);
        Control c = control(host.game.play);
        Body plank = c.moveBody[0];
        // The tap at (4.5, 10) is near the plank but not on its centre, and it still selects it.
        host.tapWorld(4.5f, 10);
        assertSame("a tap near the plank selects it", plank, c.hitbody);
        // A drag from (6, 10) to (12, 14) leaves the plank at (12, 14).
        host.drag(sx(6), sy(10), sx(12), sy(14), 10);
        assertTrue(plank.getPosition().epsilonEquals(12, 14, 0.01f));
        // Starting 2.5 units right of the plank's centre and dragging 100 pixels up turns the
        // plank by more than a radian without moving it.
        host.drag(sx(14.5f), sy(14), sx(14.5f), sy(14) - 100, 10);
        assertTrue("a drag up the ring's right side turns it", plank.getAngle() > 1);
        assertTrue(plank.getPosition().epsilonEquals(12, 14, 0.01f));

        // A pinch out ends at exactly 0.2 zoom and a pinch in at exactly 1.3.
        host.pinch(100, 1000);
        assertEquals(0.2f, c.rubeCam.zoom, 0);
        host.pinch(1000, 100);
        assertEquals(1.3f, c.rubeCam.zoom, 0);
        // At 1.3 zoom, a drag on empty space moves the camera right past x 17 and clears the
        // selection.
        host.drag(700, 100, 600, 100, 5);
        assertTrue("a drag pans when zoomed", c.rubeCam.position.x > 17);
        assertNull(c.hitbody);
    }

    @Test
    public void screwWeldsAfterThePinHintAndUnscrewRemovesTheJoints() {
        Host host = play(0, 0);
        Control c = control(host.game.play);
        Body a = c.moveBody[0], b = c.moveBody[1];
        // Unscrewing with nothing selected only shows a toast.
        host.tapWorld(UNSCREW_X, TABS_Y);
        assertEquals("Select the body first to remove its joints", ShadowToast.getTextOfLatestToast());
        host.tapWorld(SCREW_X, TABS_Y);
        assertTrue(c.isFixing);
        // The first tap on a body while screwing shows the pin hint and makes no joint.
        host.tapWorld(7, 10.15f);
        assertEquals("the pin hint waits for got it", 0, a.getJointList().size);
        // The tap at (16, 3) dismisses the hint. The repeated tap then welds a to b with one joint
        // and ends screw mode.
        host.tapWorld(16, 3);
        host.tapWorld(7, 10.15f);
        assertEquals(1, a.getJointList().size);
        assertSame(b, a.getJointList().get(0).other);
        assertFalse(c.isFixing);

        assertSame("the welded pair stays selected", b, c.hitbody);
        host.tapWorld(UNSCREW_X, TABS_Y);
        assertEquals(0, a.getJointList().size);
    }

    @Test
    public void screwNeverWeldsBouncyBodiesBombForceCentreAnchorOrBlowerAndUnscrewKeepsAnchors() {
        Host host = play(0, 1);
        Control c = control(host.game.play);
        Body plank = c.moveBody[0];
        host.tapWorld(SCREW_X, TABS_Y);
        host.tapWorld(16, 3);
        // Each body in turn is placed on the plank at (29, 8). Screw is re-armed if the last
        // attempt ended it, and none of these bodies gets welded. Each is then parked far off at
        // (-50, -50) so it cannot overlap the next attempt.
        for (Body excluded : new Body[] {c.moveBody[1], c.bomb, c.pullPush, c.anchor[0], c.blower}) {
            excluded.setTransform(29, 8, 0);
            if (!c.isFixing) {
                host.tapWorld(SCREW_X, TABS_Y);
            }
            host.tapWorld(29, 8);
            assertEquals(0, plank.getJointList().size);
            excluded.setTransform(-50, -50, 0);
        }
        // The crate, which is not excluded, does weld to the plank.
        c.all[CRATE].setTransform(29, 8, 0);
        host.tapWorld(SCREW_X, TABS_Y);
        host.tapWorld(29, 8);
        assertEquals(1, plank.getJointList().size);

        // A revolute pin to the anchor is added by hand, and the plank is selected directly.
        // Unscrew then drops the weld but keeps the pin, so one joint remains and it leads to the
        // anchor.
        RevoluteJointDef pin = new RevoluteJointDef();
        pin.initialize(plank, c.anchor[0], plank.getPosition());
        c.load.mWorld.createJoint(pin);
        c.hitbody = plank;
        c.state = 1;
        host.tapWorld(UNSCREW_X, TABS_Y);
        assertEquals(1, plank.getJointList().size);
        assertSame(c.anchor[0], plank.getJointList().get(0).other);
    }

    @Test
    public void playRunsTheWorldAndStopPutsBodiesBackAndCountsAnAttempt() {
        Host host = playFromLevels();
        Control c = control(host.game.play);
        Body ball = c.ball[0];
        host.tapWorld(PLAY_X, PLAY_Y);
        assertEquals(BodyType.DynamicBody, ball.getType());
        host.frames(20);
        // The ball starts at y 12 and falls below 11.5 within 20 frames.
        assertTrue(ball.getPosition().y < 11.5f);

        host.controller.pause();
        host.controller.resume();
        host.frames(1);
        // After pause and resume, makeTexture is set again so that the screenshot texture is
        // rebuilt.
        assertTrue("the screenshot texture is rebuilt", host.game.play.makeTexture);

        // Stopping the run returns the ball to (16, 12) as a static body and resets playIndex to
        // 0.
        host.tapWorld(PLAY_X, PLAY_Y);
        assertEquals(0, host.game.play.playIndex);
        assertEquals(new Vector2(16, 12), ball.getPosition());
        assertEquals(BodyType.StaticBody, ball.getType());
        assertEquals(2, Host.field(host.game.play, "attempts"));

        host.activity.onBackPressed();
        assertFalse("the back key shows the interstitial",
                ((InterstitialAd) Host.field(host.activity, "interstitial")).isLoaded());
        // After back, the tap at (30.4, 1.6) opens Home.
        host.tapWorld(30.4f, 1.6f);
        assertTrue(host.screen() instanceof Home);
    }

    @Test
    public void runModeBlowerForceCentreAnchoredRodBombAndGravitySwitch() {
        Host host = play(0, 1);
        Control c = control(host.game.play);
        Body crate = c.all[CRATE], pebble = c.all[PEBBLE], leaf = c.all[LEAF], rod = c.all[ROD];
        host.tapWorld(PLAY_X, PLAY_Y);
        host.frames(20);
        // The blower pushes the leaf left of x 20.5. The force centre sets the pebble's gravity
        // scale to 0 and holds it within 1.3 units of (15, 10).
        assertTrue("the blower pushes the leaf", leaf.getPosition().x < 20.5f);
        assertEquals("the force centre pulls", 0, pebble.getGravityScale(), 0);
        assertTrue(pebble.getPosition().dst(15, 10) < 1.3f);
        assertEquals("the rod stays until struck", 0, rod.getAngle(), 1e-4);
        assertFalse(c.revRodHit[0]);
        // After 40 more frames the rod has been struck: revRodHit[0] is set and the rod turns.
        host.frames(40);
        assertTrue(c.revRodHit[0]);
        assertTrue(Math.abs(rod.getAngle()) > 0.01f);

        // A tap on the force centre throws the pebble more than 2 units away and restores its
        // gravity scale to 1.
        host.tapWorld(15, 10);
        host.frames(5);
        assertTrue("a tap on the force centre pushes once", pebble.getPosition().dst(15, 10) > 2);
        assertEquals(1, pebble.getGravityScale(), 0);

        assertEquals(3, c.bomb.getPosition().x, 0.01);
        // 20 + 40 + 5 + 125 = 190 frames, about 3.2 s at 60 frames a second, is past the 3 s fuse,
        // so the bomb has moved to x -100. Two frames later the blast has pushed the crate past x
        // 6.5.
        host.frames(125);
        assertEquals("the bomb blasts after 3 s and moves away", -100, c.bomb.getPosition().x, 0);
        host.frames(2);
        assertTrue(crate.getPosition().x > 6.5f);

        host.tapWorld(30, 10);
        // On this level the tap at (30, 10) leaves gravity at -10. Camp 4 level 6 has the switch,
        // which flips gravity to +10 while running; stopping restores -10.
        assertEquals("no switch on this level", -10, c.load.mWorld.getGravity().y, 0);
        host = play(4, 6);
        c = control(host.game.play);
        host.tapWorld(PLAY_X, PLAY_Y);
        host.tapWorld(30, 10);
        assertEquals(10, c.load.mWorld.getGravity().y, 0);
        host.tapWorld(PLAY_X, PLAY_Y);
        assertEquals(-10, c.load.mWorld.getGravity().y, 0);
    }

    @Test
    public void aBallInTheBasketCompletesTheLevelAndThePanelActs() {
        Host host = playFromLevels();
        Control c = control(host.game.play);
        host.tapWorld(PLAY_X, PLAY_Y);
        host.frames(120);
        // After 120 frames the ball lies in the basket. The level is marked 2, camp 0's score is 1
        // and the next level is opened.
        assertTrue(c.done);
        assertEquals(2, Prefs.getLevelStatus(0, 0));
        assertEquals(1, Prefs.getScore(0));
        assertEquals("the next level opens at once", 1, Prefs.getLevelStatus(0, 1));
        // After 60 frames the panel is up. The tap at (12, 5) opens the store page.
        host.frames(60);
        host.tapWorld(12, 5);
        assertEquals("market://details?id=com.telsalor.studio.mechanism.physics.game",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.tapWorld(26, 12);
        // The share tap only sets shareit and shows no toast yet. The tap at (20, 7) confirms it
        // and shows the sharing toast.
        assertTrue("share asks first", host.game.play.shareit);
        assertNull(ShadowToast.getTextOfLatestToast());
        host.tapWorld(20, 7);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook sharing service"));
        // While the panel shows, the Home button does nothing. The tap at (5, 5) opens Levels,
        // whose tile for camp 0 level 0 now holds 2.
        host.tapWorld(30.4f, 1.6f);
        assertTrue("no Home from the panel", host.screen() instanceof Play);
        host.tapWorld(5, 5);
        assertTrue(host.screen() instanceof Levels);
        assertEquals("the tick", 2, ((int[][]) Host.field(host.game.levels, "levelOpen"))[0][0]);
    }

    @Test
    public void aBallAboveTheBasketWinsOnCamp4Level8Only() {
        for (int camp : new int[] {4, 0}) {
            Host host = play(camp, camp == 4 ? 8 : 0);
            Control c = control(host.game.play);
            // The basket is turned by π, so the ball ends above y 4. That counts as a win only on
            // camp 4 level 8.
            c.basket.setTransform(16, 4, (float) Math.PI); // its floor now stands above its centre
            host.tapWorld(PLAY_X, PLAY_Y);
            host.frames(120);
            assertTrue(c.ball[0].getPosition().y > 4);
            assertEquals(camp == 4, c.done);
        }
    }

    @Test
    public void completionRulesCountdownNextCampNextLevelAndTheLastLevel() {
        Host host = play(0, 0);
        Control c = control(host.game.play);
        assertEquals(0, Prefs.getLevelStatus(0, 1));
        // Adding 301 to deltaTime and running one frame passes the countdown, which opens level 1
        // without a win.
        host.game.deltaTime += 301;
        host.frames(1);
        assertEquals("the countdown opens the next level", 1, Prefs.getLevelStatus(0, 1));

        // Six points plus this win's point make 7, which unlocks camp 1 and opens its level 0.
        for (int i = 0; i < 6; i++) {
            Prefs.setScore(0);
        }
        host.tapWorld(PLAY_X, PLAY_Y);
        host.frames(120);
        assertTrue(Prefs.getUnlocked(1));
        assertEquals("camp 1 opens at 7", 1, Prefs.getLevelStatus(1, 0));
        host.frames(60);
        // Next at (17.6, 5) loads level 1 into the same Control, which then holds that scene's 18
        // bodies.
        host.tapWorld(17.6f, 5);
        assertEquals(1, Prefs.getLevel());
        assertFalse(c.done);
        assertEquals("Next plays the next level", 18, c.all.length);

        // On camp 5 level 9, Next goes to Levels with its slide at 400 × 8 = 3200.
        host = play(5, 9);
        host.tapWorld(PLAY_X, PLAY_Y);
        host.frames(180);
        host.tapWorld(17.6f, 5);
        assertTrue(host.screen() instanceof Levels);
        assertEquals("past the last camp", 400 * 8, (Float) Host.field(host.game.levels, "slide"), 0);
    }

    @Test
    public void tutorialStepsThenItsPanelOpensLevelZero() {
        Host host = MenuTest.levels();
        host.tap(MenuTest.TAB_X, MenuTest.TUTORIAL_Y);
        Tutorial tutorial = host.game.tutorial;
        Control c = control(tutorial);
        assertTrue(c.tutorial);
        // The Tutorial's first step loads a scene with 5 bodies. Within 20 frames the hand's image
        // index has changed, so the hand blinks.
        assertEquals(5, c.all.length);
        Object tutor = Host.field(c, "tutor");
        Object hand = Host.field(tutor, "handIndex");
        host.frames(20);
        assertTrue("the hand blinks", !hand.equals(Host.field(tutor, "handIndex")));
        // Each play plus 100 frames advances tutorNo to at least the step number. The first four
        // steps are not done; the fifth completes and shows the panel.
        for (int step = 1; step <= 5; step++) {
            host.tapWorld(PLAY_X, PLAY_Y);
            host.frames(100);
            assertTrue(tutorial.tutorNo >= step);
            assertEquals(step <= 4, !c.done);
        }
        host.frames(60);
        // The tap at (16, 7) on the panel opens the store page.
        host.tapWorld(16, 7);
        assertEquals("market://details?id=com.telsalor.studio.mechanism.physics.game",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        // Even with camp 3 saved, the tap at (9, 7) opens Play at camp 0, level 0.
        Prefs.setCamp(3);
        host.tapWorld(9, 7);
        assertTrue(host.screen() instanceof Play);
        assertEquals(0, Prefs.getCamp());
        assertEquals(0, Prefs.getLevel());
    }

    @Test
    public void tutorialReplayStartsAgainAndHomeLeaves() {
        Host host = new Host();
        host.game.set(host.game.tutorial);
        Tutorial tutorial = host.game.tutorial;
        // Starting at step 4, one play and 160 frames complete the Tutorial. The tap at (22, 7)
        // then replays it from step 0, no longer done, and the Home button leaves.
        tutorial.tutorNo = 4;
        host.tapWorld(PLAY_X, PLAY_Y);
        host.frames(160);
        host.tapWorld(22, 7);
        assertEquals(0, tutorial.tutorNo);
        assertFalse(control(tutorial).done);
        host.tapWorld(30.4f, 1.6f);
        assertTrue(host.screen() instanceof Home);
    }

    @Test
    public void tutorialHintAtTheTopLeftStaysOnTheScreenWhileZoomed() {
        Host host = new Host();
        host.game.tutorial.tutorNo = 3;
        host.game.set(host.game.tutorial);
        host.frames(1);
        // The pinch zooms the play camera, and the plank is placed and selected by hand so that
        // step 3's hint is drawn.
        host.pinch(200, 400);
        Control c = control(host.game.tutorial);
        c.moveBody[0].setTransform(16, 9, -0.2f);
        c.hitbody = c.moveBody[0];
        // hand holds the hint's two images. The replaced batch records the projection in use
        // whenever either image is drawn at x 0.
        Object hand = Host.field(Host.field(c, "tutor"), "hand");
        Matrix4 drawnWith = new Matrix4();
        host.game.batcher = new SpriteBatch() {
            @Override
            public void draw(TextureRegion region, float x, float y, float width, float height) {
                if (x == 0 && (region == ((Object[]) hand)[0] || region == ((Object[]) hand)[1])) {
                    drawnWith.set(getProjectionMatrix());
                }
                super.draw(region, x, y, width, height);
            }
        };
        host.frames(1);
        // The hint was drawn with the game camera's matrix, not the zoomed play camera's, so it
        // stays in place on the screen.
        assertArrayEquals(host.game.camera.combined.val, drawnWith.val, 0);
    }
}
