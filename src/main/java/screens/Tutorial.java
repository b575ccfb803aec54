/*
 * Runs a tutorial on a 32 by 20 unit camera, with a Control object driving each step while a
 * play/stop toggle and a home button stay on screen. When Control reports done, tutorNo advances
 * and init restarts for the next step. After the fifth step, a completion panel slides down,
 * tweened through game.p, and offers levels, rate and replay buttons. Touches only set option,
 * which update acts on after the step logic. init reads region sizes set in declareAssets, so
 * those regions must be loaded first.
 */
package screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Back;

import base.Game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;

import legacy.Prefs;

import obletix.Control;

import utils_tween.TweenParticle;

public class Tutorial extends AbstractScreen
{

    private TextureAtlas.AtlasRegion bg, home;
    private TextureAtlas.AtlasRegion[] play = new TextureAtlas.AtlasRegion[2];
    private TextureAtlas.AtlasRegion zoom,
    				replay, levels, rate, done;

    private final Rectangle playTab, homeTab, rateTab, replayTab, levelsTab;
    private boolean once, start;
    private int tweenTarget;
    private Control control;
    public boolean tutor;
    public int tutorNo;

    public Tutorial( Game g ) {
        super(g);
        // World size in units, not pixels; editWidth and editH convert region pixels into these
        // units.
        width = 32;
        height = 20;
        playTab = new Rectangle();
        homeTab = new Rectangle();

        rateTab = new Rectangle();
        replayTab = new Rectangle();
        levelsTab = new Rectangle();
        control = new Control( game );
        tutorNo = 0;
    }

    @Override protected void loadAssets() {
        load("bgPack");
        load("playPack");
        load("tutorialPack");
    }

    @Override protected void declareAssets() {
        get("bgPack");
        bg = image("bg");
        get("playPack");
        home = image("home");
        play[0] = image("play");
        play[1] = image("stop");
        control.tutorial = true;
        control.assets();
        zoom = image("zoom");
        rate = image("rate");
        replay = image("replay");
        levels = image("levels");
        done = image("complete");
    }

    @Override protected void tweenStart() {
    }

    @Override protected void init() {
        game.mech.showAds( false );
        playTab.set(width - editWidth(play[0].getRegionWidth()), height - editH(play[0]),
                editWidth(play[0].getRegionWidth()), editH(play[0]));
        // Levels sits 0.2 units inside the left edge of the centred done panel and replay sits
        // inside its right edge, so with a 20 unit panel, levels starts at x 6.2. All three
        // buttons start at y = height, above the view, until update moves them.
        levelsTab.set((width - editWidth(done.getRegionWidth())) / 2 + 0.2f, height, editWidth(levels.getRegionWidth()), editH(levels));
        replayTab.set((width + editWidth(done.getRegionWidth())) / 2 - levelsTab.width - 0.2f, height, editWidth(replay.getRegionWidth()), editH(replay));
        rateTab.set((width - editWidth(rate.getRegionWidth())) / 2, height, editWidth(rate.getRegionWidth()), editH(rate));
        homeTab.set(width - editWidth(home.getRegionWidth()), 0, editWidth(home.getRegionWidth()), editH(home));

        game.camera.setToOrtho(false, width, height);
        game.camera.position.set((width / 2), (height / 2), 0);
        control.init();
        game.play.playIndex = 0;
        tutor = true;
        once = true;
        option = 0;
        // Only the first step shows the zoom hint; it stays until checkTouch sees a touch.
        if(tutorNo == 0)
            start = true;
    }

    @Override protected void update() {
    	checkTouch();
        if(control.done) {
        	tutorNo++;
        	// Steps run for tutorNo 0 to 4, so finishing the fifth step takes this branch, and it
        	// keeps taking it on each later frame while done holds.
        	if(tutorNo > 4) {
                if (once) {
                    // The cast binds to height first, so this is 20 / 3 = 6 by integer division;
                    // the panel drops from y 20 to 6 over one second with Back.OUT overshoot.
                    tweenTarget = (int) height / 3;
                    game.p.setX(width / 2 - width / 5);
                    game.p.setY(height);
                    Tween.to(game.p, TweenParticle.Y, 1)
                            .target(tweenTarget)
                            .ease(Back.OUT)
                            .start(game.tween);
                    once = false;
                }
                // Copying the tweened Y every frame keeps the touch areas aligned with the moving
                // panel.
                levelsTab.y = game.p.getY();
                replayTab.y = game.p.getY();
                rateTab.y = game.p.getY();
            } else {
            	// init resets the camera, control and flags; done is cleared afterwards so the
            	// next frame updates control again.
            	init();
            	control.done = false;
            }
        }
        else
            control.update();

        switch(option) {
	        case 1:
	        	setNewScreen();
	        	break;
	        case 2:
	        	// Choosing levels restarts progress at camp 0, level 0 before opening the play
	        	// screen.
	        	Prefs.setCamp(0);
	        	Prefs.setLevel(0);
	        	setNewScreen();
	        	break;
	        case 3:
	        	game.mech.rate();
	        	// Rate and replay clear option so they fire once per touch; options 1 and 2 leave
	        	// the screen instead.
	        	option = 0;
	        	break;
	        case 4:
                option = 0;
	        	tutorNo = 0;
	        	control.done = false;
	        	// Resetting tutorNo to 0 first lets init set start again, so the zoom hint
	        	// returns.
	        	init();
	        	break;
        }
    }

    @Override protected void checkTouch() {
        touch();
        if(start) {
        	if(game.touch.x != 0)
        		start = false;
        }
        if(!control.done) {
            if (has(playTab)) {
                if (game.play.playIndex == 0)
                    game.play.playIndex = 1;
                else
                    game.play.playIndex = 0;
            }
            if(has(homeTab))
            	option = 1;
        } else {
        	// The else-if order gives levels priority, then rate, where tabs overlap.
        	if(has(levelsTab))
        		option = 2;
        	else if(has(rateTab))
        		option = 3;
        	else if(has(replayTab))
        		option = 4;
        }
    }

    /* Drawings */

    @Override
    protected void drawImages(SpriteBatch batch) {
        batch.draw(bg, 0, 0, width, height);
        // playIndex 0 shows the play image, 1 shows stop.
        draw(play[game.play.playIndex], playTab);
        draw(home, homeTab);
        if(control.done) {
        	batch.draw(done, (width - editWidth(done.getRegionWidth())) / 2, game.p.getY(), editWidth(done.getRegionWidth()), editHeight(done.getRegionHeight()));
        	draw(levels, levelsTab);
            draw(replay, replayTab);
            draw(rate, rateTab);
        } else
        	control.render(batch);
        if(start) {
        	batch.draw(zoom, width / 2 - editWidth(zoom.getRegionWidth()) / 2, height / 2 - editH(zoom) / 2, 
        			editWidth(zoom.getRegionWidth()), editH(zoom));
        }
    }

    @Override protected void drawBounds() {
        bounds(homeTab);
        bounds(playTab);
        if(!control.done)
        	control.bounds();
        else {
        	bounds(rateTab);
        	bounds(replayTab);
        	bounds(levelsTab);
        }
    }

    @Override protected void setNewScreen() {
        // Only update calls this, and only with option 1 or 2, so one of the cases always runs.
        unload("bgPack");
        unload("playPack");
        unload("tutorialPack");
        switch(option) {
	        case 1:
	        	control.dispose();
	        	setNew(game.home);
	    		break;
	        case 2:
	        	control.dispose();
	        	setNew(game.play);
	        	break;
        }
    }

    @Override protected void disposed() {
        // Restores the camera to the game's own size and resets tutorial state so the next visit
        // starts at step 0.
        game.camera.setToOrtho(false, game.width, game.height);
        game.camera.position.set((game.width / 2f), (game.height / 2f), 0);
        control.done = false;
        tutor = false;
        tutorNo = 0;
    }

    @Override public void backKey() {

    }
    
    private float editWidth( float w ){
        // With game.width 800, a 100 pixel region becomes 100 * 32 / 800 = 4 units.
        return w * width / game.width;
    }
    private float editHeight( float h ){
        return h * height / game.height;
    }
    private float editH( TextureAtlas.AtlasRegion re ){
        // Derives height from the scaled width to keep the region's aspect ratio, so a 100 by 50
        // region becomes 4 by 2 units, unlike editHeight, which uses the vertical scale.
        return editWidth(re.getRegionWidth()) * re.getRegionHeight() / re.getRegionWidth();
    }
    
}
