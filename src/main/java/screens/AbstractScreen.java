/*
 * Base for full-screen game states that share one Game object. create() runs the asset, tween and
 * setup hooks in a fixed order, and render() draws through the shared batch, then calls
 * drawBounds() and the subclass update(). The helpers wrap the shared asset manager under the
 * assets/packs/ folder, and get() points the shared atlas at one pack so later image() lookups
 * read from it. setNew() disposes this screen before passing control to another through
 * game.set().
 */
package screens;

import base.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;

public abstract class AbstractScreen {

    protected Game game;
    protected int option;
    protected float time, width, height;

    public AbstractScreen(Game game) {
        this.game = game;
        width = game.width;
        height = game.height;
    }

    /**
     * The order matters because declareAssets reads the packs that loadAssets queued, and the
     * subclass tweenStart and init read region sizes declared there.
     */
    public void create() {
        loadAssets();
        declareAssets();
        tweenStart();
        init();
    }

    protected void setNew(AbstractScreen n) {
        dispose();
        game.set(n);
    }

    public void render() {
        game.batcher.begin();
        drawImages(game.batcher);
        game.batcher.end();
        drawBounds();
        update();
    }

    /**
     * Pause clears every loaded asset, so resume has to reload the packs and redeclare the regions
     * before the next render.
     */
    public void pause() {
        game.manager.clear();
    }

    public void resume() {
        loadAssets();
        declareAssets();
    }

    public void dispose() {
        disposed();
    }

    protected void load(String s) {
        game.manager.load("assets/packs/" + s, TextureAtlas.class);
        // finishLoading blocks until the queue is done, so the pack is ready when this method
        // returns.
        game.manager.finishLoading();
    }

    protected void get(String s) {
        game.atlas = game.manager.get("assets/packs/" + s, TextureAtlas.class);
    }

    protected TextureAtlas.AtlasRegion image(String name) {
        return game.atlas.findRegion(name);
    }

    protected void draw(TextureAtlas.AtlasRegion r, Rectangle n) {
        game.batcher.draw(r, n.x, n.y, n.width, n.height);
    }

    protected void bounds(Rectangle n) {
    }

    protected void touch() {
        // The point is reset every frame and set to world coordinates only on the frame a touch
        // begins, so has() reports a press once.
        game.touch.set(0, 0, 0);
        if (Gdx.input.justTouched())
            game.camera.unproject(game.touch.set(Gdx.input.getX(), Gdx.input.getY(), 0));
    }

    protected boolean has(Rectangle n) {
        if (n.contains(game.touch.x, game.touch.y))
            return true;
        return false;
    }

    protected void unload(String path) {
        game.manager.unload("assets/packs/" + path);
    }

    protected abstract void loadAssets();

    protected abstract void declareAssets();

    protected abstract void tweenStart();

    protected abstract void init();

    protected abstract void update();

    protected abstract void checkTouch();

    protected abstract void drawImages(SpriteBatch b);

    protected abstract void drawBounds();

    protected abstract void setNewScreen();

    protected abstract void disposed();

    public abstract void backKey();
}
