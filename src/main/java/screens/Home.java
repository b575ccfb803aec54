/*
 * Main menu with play, more, rate and quit buttons that slide in before they accept input.
 * tweenStart() moves the shared particle game.p from two screen widths right toward the x that
 * centres play. When update() sees it arrive, a second tween drives its y to 65, and the other
 * buttons follow that y each frame. Touches are read only once y reaches 65. setNewScreen() then
 * acts on the choice: play leaves for the levels screen, and the other options call platform hooks
 * and reset option to 0.
 */
package screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Back;

import base.Game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;

import utils_tween.TweenParticle;

public class Home extends AbstractScreen {
    private TextureAtlas.AtlasRegion bg, more, play, quit, rate;
    private final Rectangle playTab = new Rectangle();
    private final Rectangle quitTab = new Rectangle();
    private final Rectangle rateTab = new Rectangle();
    private final Rectangle moreTab = new Rectangle();
    private boolean tweenButtons;
    private int tweenTarget;

    public Home(Game game) {
        super(game);
    }

    @Override
    protected void loadAssets() {
        load("homePack");
    }

    @Override
    protected void declareAssets() {
        get("homePack");
        bg = image("bg");
        more = image("more");
        play = image("play");
        quit = image("quit");
        rate = image("rate");
    }

    @Override
    protected void tweenStart() {
        game.p.setY(height);
        game.p.setX(width * 2);
        // The int cast and integer halving truncate; width 801 with a 200-wide play region gives
        // 400 - 100 = 300.
        tweenTarget = (int)width / 2 - play.getRegionWidth() / 2;
        Tween.to(game.p, TweenParticle.X, 1).target(tweenTarget).ease(Back.OUT).start(game.tween);
    }

    @Override
    protected void init() {
        game.mech.showAds(true);
        option = 0;
        tweenButtons = true;
        moreTab.set(width / 2 - more.getRegionWidth() / 2, height, more.getRegionWidth(), more.getRegionHeight());
        // Play starts off screen at twice the width, matching p's start, and from then on update
        // copies p's x into it.
        playTab.set(width * 2, height / 2 - play.getRegionHeight() / 1.5f, play.getRegionWidth(), play.getRegionHeight());
        rateTab.set(width * 5 / 6 - rate.getRegionWidth() / 2, height, rate.getRegionWidth(), rate.getRegionHeight());
        quitTab.set(width / 6 - quit.getRegionWidth() / 2, -quit.getRegionHeight(), quit.getRegionWidth(), quit.getRegionHeight());
    }

    @Override
    protected void update() {
        playTab.x = game.p.getX();
        // tweenButtons makes sure the y tween is started only once, on the frame the x tween lands
        // exactly on its target.
        if (playTab.getX() == tweenTarget && tweenButtons && option == 0) {
            tweenButtons = false;
            Tween.to(game.p, TweenParticle.Y, 1).target(65).ease(Back.OUT).start(game.tween);
        }
        // The buttons are mirrored around 65. As p's y falls from height to 65, more rises from
        // 130 minus height while rate and quit come down, and all of them meet at 65.
        moreTab.y = 130 - game.p.getY();
        rateTab.y = game.p.getY();
        quitTab.y = game.p.getY();
        if (game.p.getY() == 65 && option == 0)
            checkTouch();
        if (option != 0)
            setNewScreen();
    }

    @Override
    protected void checkTouch() {
        touch();
        // Buttons are tested in the order play, more, quit, rate; if none is hit, option keeps its
        // value.
        option = has(playTab) ? 1 : has(moreTab) ? 2 : has(quitTab) ? 3 : has(rateTab) ? 4 : option;
    }

    @Override
    protected void drawImages(SpriteBatch b) {
        game.batcher.draw(bg, 0, 0, width, height);
        draw(rate, rateTab);
        draw(play, playTab);
        draw(more, moreTab);
        draw(quit, quitTab);
    }

    @Override
    protected void drawBounds() {
        bounds(rateTab);
        bounds(playTab);
        bounds(moreTab);
        bounds(quitTab);
    }

    @Override
    protected void setNewScreen() {
        switch (option) {
            case 1:
                unload("homePack");
                setNew(game.levels);
                break;
            case 2:
                // Options 2 to 4 reset to 0, so the menu stays live after the platform action
                // returns.
                game.mech.moreapps();
                option = 0;
                break;
            case 3:
                option = 0;
                game.mech.showDialog(true);
                break;
            case 4:
                game.mech.rate();
                option = 0;
        }
    }

    @Override
    protected void disposed() {

    }

    @Override
    public void backKey() {

    }
}
