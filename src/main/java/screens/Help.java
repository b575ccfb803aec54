/*
 * Help screen that shows four instruction pages side by side in a horizontal strip, panned by a
 * slider on a scroll bar. checkTouch() maps the slider's x within the bar to an offset, slide, and
 * drawImages() shifts every page left by that offset. The back button or the back key sets option
 * to 1, and on the next update both packs are unloaded and the screen switches to the levels
 * screen. Page sizes are scaled from an 800 by 480 layout to the current screen.
 */
package screens;

import base.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;

public class Help extends AbstractScreen {
    private TextureAtlas.AtlasRegion bg, bar, back, title, slider;
    private TextureAtlas.AtlasRegion[] pages = new TextureAtlas.AtlasRegion[4];
    private final Rectangle backTab = new Rectangle();
    private final Rectangle sliderTab = new Rectangle();
    private final Rectangle scrollBar = new Rectangle();
    private boolean isSliding;
    private float slide;
    private int i;

    public Help(Game game) {
        super(game);
    }

    @Override
    protected void loadAssets() {
        load("bgPack");
        load("helpPack");
    }

    @Override
    protected void declareAssets() {
        get("bgPack");
        bg = image("bg");
        get("helpPack");
        bar = image("bar");
        back = image("back");
        title = image("title");
        slider = image("slider");
        for (i = 0; i < 4; i++)
            pages[i] = image(String.valueOf(i + 1));
    }

    @Override
    protected void tweenStart() {

    }

    @Override
    protected void init() {
        game.mech.showAds(false);
        isSliding = false;
        slide = 0;
        backTab.set(10, height - back.getRegionHeight(), back.getRegionWidth(), back.getRegionHeight());
        // The scroll bar hit area is 35 taller than the bar image, so touches just above the bar
        // still move the slider.
        scrollBar.set((width - bar.getRegionWidth()) / 2, 5, bar.getRegionWidth(), bar.getRegionHeight() + 35);
        // The slider starts at its left limit, 5 inside the bar's left edge, which matches slide
        // being 0.
        sliderTab.set((width - bar.getRegionWidth()) / 2 + 5, 0, slider.getRegionWidth(), slider.getRegionHeight());
    }

    @Override
    protected void update() {
        checkTouch();
        if (option != 0)
            setNewScreen();
    }

    @Override
    protected void checkTouch() {
        touch();
        if (has(backTab))
            option = 1;
        if (has(sliderTab))
            isSliding = true;
        else if (!Gdx.input.isTouched())
            isSliding = false;
        // Once the slider is grabbed it follows the finger until the finger lifts. The point is
        // unprojected again because touch() keeps it only on the first frame.
        if ((isSliding && Gdx.input.isTouched()) || has(scrollBar)) {
            game.camera.unproject(game.touch.set(Gdx.input.getX(), Gdx.input.getY(), 0));
            sliderTab.x = game.touch.x - sliderTab.width / 2;
            // The slider is clamped to 5 inside each end of the bar; with screen width 800, a
            // 300-wide bar and a 40-wide slider, x stays between 255 and 505.
            if (sliderTab.x < (width - bar.getRegionWidth()) / 2 + 5)
                sliderTab.x = (width - bar.getRegionWidth()) / 2 + 5;
            else if (sliderTab.x > (width + bar.getRegionWidth()) / 2 - sliderTab.width - 5)
                sliderTab.x = (width + bar.getRegionWidth()) / 2 - sliderTab.width - 5;
            // The slider's travel, which is the bar width minus 10, maps onto four scaled page
            // widths. With width 800, bar 300 and page 700, a slider at 400 gives
            // 4*700*(400-255)/290 = 1400.
            slide = 4 * editWidth(pages[0].getRegionWidth()) * (sliderTab.x - (width / 2 - bar.getRegionWidth() / 2 + 5)) / (bar.getRegionWidth() - 10);
        }
    }

    @Override
    protected void drawImages(SpriteBatch b) {
        b.draw(bg, 0, 0, width, height);
        b.draw(title, width / 2 - title.getRegionWidth() / 2, height * 7 / 8);
        draw(back, backTab);
        for (i = 0; i < 4; i++)
            b.draw(pages[i], width / 14 + i * width - slide, height / 8, editWidth(pages[i].getRegionWidth()), editHeight(pages[i].getRegionHeight()));
        b.draw(bar, (width - bar.getRegionWidth()) / 2, 23);
        draw(slider, sliderTab);
    }

    @Override
    protected void drawBounds() {
        bounds(sliderTab);
        bounds(scrollBar);
        bounds(backTab);
    }

    @Override
    protected void setNewScreen() {
        unload("bgPack");
        unload("helpPack");
        setNew(game.levels);
    }

    @Override
    protected void disposed() {
        // Resetting option lets this Help instance be shown again without leaving at once.
        option = 0;
    }

    @Override
    public void backKey() {
        option = 1;
    }

    /**
     * Converts a size from the 800-wide layout; for example, a 400-wide region on a 1280-wide
     * screen becomes 640.
     */
    private float editWidth(float width) {
        return width * this.width / 800;
    }

    private float editHeight(float height) {
        return height * this.height / 480;
    }
}
