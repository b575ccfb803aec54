/*
 * Runs one level's play screen in two phases. While the level is unsolved it draws the Control
 * puzzle with a play/stop toggle and a home button, plus a countdown that opens the next level
 * while that level is still locked. Once Control reports done, a results panel slides down,
 * progress is written to Prefs, and rate, menu, next and Facebook login/share buttons are offered.
 * Pressing play schedules a framebuffer read; on completion those pixels become a Bitmap, then a
 * raw GL texture, which a custom shader draws on a quad inside the share button. update runs
 * checkTouch, then the panel logic, then Control, and switches screens last.
 */
package screens;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Back;

import base.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.telsalor.studio.mechanism.physics.game.Mechanism;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import legacy.Prefs;

import obletix.Control;

import utils_tween.TweenParticle;

public class Play extends AbstractScreen {

    /**
     * Fixed-size region tables: play holds the play and stop icons indexed by playIndex, done
     * holds the panel's left half and its Facebook half, the three digit tables are indexed 0 to 9
     * by digit value, and campName's length also caps the camp number checked throughout.
     */
    private TextureAtlas.AtlasRegion[] play = new TextureAtlas.AtlasRegion[2],
            done = new TextureAtlas.AtlasRegion[2],
            timeNum = new TextureAtlas.AtlasRegion[10],
            attemptNum = new TextureAtlas.AtlasRegion[10],
            levelNum = new TextureAtlas.AtlasRegion[10],
            campName = new TextureAtlas.AtlasRegion[6];
    private TextureAtlas.AtlasRegion bg, zoom, home, next, menu, rate, level,
            logout, share, colon, minutes, topMessage, load, white,
            cancel, accept, stamp, attempt, shareDialog, fStar, within,
            completed, fbShare;
    /**
     * Scratch direct buffer for glReadPixels; captureScreen drops it once the pixels are copied
     * into pixelsBuffer.
     */
    private ByteBuffer bufferPixel;
    private Texture texture;
    private String string;
    private Bitmap bitmap;
    /**
     * GL texture name of the screenshot, or -1 when none exists; names above 0 are deleted before
     * a new upload and on dispose.
     */
    int screenShotTexture = -1;
    /**
     * tweenTarget is the panel's resting y in world units; attempts starts at 1 and grows with
     * each stop press.
     */
    private int stringLen, campNo, levelNo, tweenTarget,
            index, attempts, screenSize;
    /**
     * True only on the first level of the first camp, until the first touch; the zoom hint is
     * drawn while it holds.
     */
    private boolean start;
    /**
     * nxt means the next level is still locked and the countdown runs; makeTexture means the
     * screenshot texture still has to be built, and setMakeTex asks update to arm its 0.3 delay;
     * onceDone lets the completion bookkeeping run once per level; scaleFb is the star flip's
     * direction.
     */
    public boolean nxt, makeScreenShot, shareit, onceDone, scaleFb, shared,
            setMakeTex, makeTexture, fbOn;
    /**
     * Whether the user has already agreed to share, persisted through Prefs so the confirm dialog
     * stops appearing after the first share.
     */
    public boolean acceptDialog;
    /**
     * Times here are compared with game.deltaTime, which this screen uses as a running clock;
     * fbStarScale is the star's horizontal scale between -1 and 1.
     */
    private float topMsgWidth, topMsgHeight, makeTexTime, makeShotTime,
            unlockTimer, fbStarScale;
    /**
     * One int per screen pixel, filled by captureScreen and read by createBitmap; sized once from
     * the screen size at construction.
     */
    private int pixelsBuffer[];
    /**
     * Single slot that receives the texture name from glGenTextures and is handed back to
     * glDeleteTextures.
     */
    int textures[] = new int[1];
    /**
     * 0 while the puzzle is paused and 1 while it runs; it also picks the icon from play.
     */
    public int playIndex;

    /**
     * Touch areas in world units; init places the panel buttons at y = height, just above the
     * view, and update then makes them follow the tweened particle down.
     */
    private final Rectangle
            playTab = new Rectangle(),
            homeTab = new Rectangle(),
            nextTab = new Rectangle(),
            menuTab = new Rectangle(),
            rateTab = new Rectangle(),
            acceptTab = new Rectangle(),
            cancelTab = new Rectangle(),
            logoutTab = new Rectangle();
    private Control control = new Control(game);
    Mesh screenShotMesh;
    ShaderProgram mshaderProg;
    private final Rectangle loginShareTab = new Rectangle();

    /**
     * Fixes the world at 32 by 20 units, which the camera and the edit helpers scale into. The
     * mesh holds four vertices of 2D position plus texture coordinates, filled later by
     * initShader; its attribute names in_pos and in_tex_coords must match the shader's.
     */
    public Play(Game g) {
        super(g);
        height = 20;
        width = 32;
        screenSize = Gdx.graphics.getWidth() * Gdx.graphics.getHeight();
        pixelsBuffer = new int[screenSize];
        acceptDialog = Prefs.getPermitShare();
        mshaderProg = new ShaderProgram(Gdx.files.internal("assets/data/vsh.glsl"),
                Gdx.files.internal("assets/data/fsh.glsl"));
        screenShotMesh = new Mesh(false, 4, 4, new VertexAttribute(
                VertexAttributes.Usage.Position, 2, "in_pos"), new VertexAttribute(
                VertexAttributes.Usage.TextureCoordinates, 2, "in_tex_coords"));
    }

    @Override
    protected void loadAssets() {
        load("bgPack");
        load("playPack");
    }

    @Override
    protected void declareAssets() {
        get("bgPack");
        bg = image("bg");
        get("playPack");
        zoom = image("zoom");
        home = image("home");
        next = image("next");
        menu = image("menu");
        rate = image("rate");
        load = image("load");
        minutes = image("min");
        white = image("white");
        level = image("level");
        share = image("share");
        colon = image("colon");
        stamp = image("shared");
        fStar = image("fbStar");
        done[0] = image("done");
        play[0] = image("play");
        play[1] = image("stop");
        accept = image("accept");
        cancel = image("cancel");
        within = image("within");
        logout = image("logout");
        fbShare = image("fbShare");
        topMessage = image("message");
        attempt = image("attempt");
        done[1] = image("facebook");
        shareDialog = image("shareDialog");
        completed = image("Completed");
        // Camp regions are named from 1 while digit regions are named from 0, so campName[0] is
        // "camp1".
        for (index = 0; index < campName.length; index++)
            campName[index] = image("camp" + (index + 1));
        for (index = 0; index < 10; index++) {
            levelNum[index] = image("level" + index);
            timeNum[index] = image(String.valueOf(index));
            attemptNum[index] = image("attempt" + index);
        }
        // The top message size is converted once, because the countdown draws it every frame.
        topMsgWidth = editWidth(topMessage.getRegionWidth());
        topMsgHeight = editHeight(topMessage.getRegionHeight());
        control.tutorial = false;
        control.assets();
    }

    @Override
    protected void init() {
        game.mech.showAds(false);
        levelNo = Prefs.getLevel();
        campNo = Prefs.getCamp();
        // The zoom hint is shown only when entering the very first level.
        if(campNo == 0 && levelNo == 0) start = true;
        // playTab sits in the top-right corner and homeTab in the bottom-right; editH keeps each
        // icon's aspect ratio.
        playTab.set(width - editWidth(play[0].getRegionWidth()), height - editH(play[0]),
                editWidth(play[0].getRegionWidth()), editH(play[0]));
        cancelTab.set(width / 2 - editWidth(cancel.getRegionWidth()), height / 3.1f,
                editWidth(cancel.getRegionWidth()), editH(cancel));
        homeTab.set(width - editWidth(home.getRegionWidth()), 0,
                editWidth(home.getRegionWidth()), editH(home));
        acceptTab.set(width / 2 + width / 20, height / 3.1f,
                editWidth(accept.getRegionWidth()), editH(accept));
        // The two panel halves are centred as a pair, so the share tab starts where done[0] ends:
        // at (width - (w0 + w1)) / 2 + w0.
        loginShareTab.set((width - (editWidth(done[0].getRegionWidth()) + editWidth
                (done[1].getRegionWidth()))) / 2 + editWidth(done[0].getRegionWidth()),
                height, editWidth(done[1].getRegionWidth()), editH(done[1]));
        logoutTab.set(width / 1.3f, height, editWidth(logout.getRegionWidth()),
                editH(logout));
        rateTab.set((width - (editWidth(done[0].getRegionWidth()) + editWidth
                (done[1].getRegionWidth()))) / 2 + width / 4.3f, height,
                editWidth(rate.getRegionWidth()), editH(rate));
        menuTab.set((width - (editWidth(done[0].getRegionWidth()) + editWidth
                (done[1].getRegionWidth()))) / 2 + width / 60, height,
                editWidth(menu.getRegionWidth()), editH(menu));
        nextTab.set(width / 2, height,
                editWidth(next.getRegionWidth()), editH(next));
        game.camera.setToOrtho(false, width, height);
        game.camera.position.set(width / 2, height / 2, 0);
        // Every entry marks the current level with status 3; completion later writes 2, and only
        // when it is not 2 already.
        Prefs.setLevelStatus(campNo, levelNo, 3);
        // Example: with levelNo 4 and level 5 at status 0, nxt is true. On level 9 the first level
        // of the next camp is checked instead, and on the last camp nxt is false.
        if (levelNo < 9 && Prefs.getLevelStatus(campNo, levelNo + 1) == 0) nxt = true;
        else nxt = levelNo == 9 && campNo + 1 < campName.length
                && Prefs.getLevelStatus(campNo + 1, 0) == 0;
        // 300 clock units from now, which drawImages shows as 5:00.
        if (nxt) unlockTimer = (game.deltaTime + 300);
        fbOn = game.mech.checkLoginStatus();
        shareit = false;
        // Re-arms the completion block for a freshly loaded level; resetting option to 0 also
        // clears a next request, so update does not go on to setNewScreen.
        onceDone = true;
        shared = false;
        control.init();
        playIndex = 0;
        attempts = 1;
        option = 0;
    }

    /**
     * Builds the screenshot quad as a triangle strip ordered bottom-left, top-left, bottom-right,
     * top-right. v runs from 1 at the bottom to 0 at the top, because the bitmap's first row is
     * the image's top. The insets against the white backing drawn in drawImages (left 0.13, right
     * 0.1, bottom 0.15, top 0.155 units) leave a thin white frame around the picture. The local
     * width and height shadow the screen's fields.
     */
    public synchronized void initShader() {
        float x = loginShareTab.x + (loginShareTab.width - editWidth(fbShare.getRegionWidth())) /
                2 + 0.13f, y = loginShareTab.y + 2.35f,
                width = editWidth(fbShare.getRegionWidth()) - 0.23f,
                height = loginShareTab.height - 4.705f;
        float vertices[] = new float[16];
        vertices[0] = x;            //main x
        vertices[1] = y;            //main y
        vertices[2] = 0;                // u
        vertices[3] = 1;                // v
        vertices[4] = x;            //main x
        vertices[5] = height + y;   //main y
        vertices[6] = 0;                //u
        vertices[7] = 0;                //v
        vertices[8] = x + width;    //main x
        vertices[9] = y;            //main y
        vertices[10] = 1;                //u
        vertices[11] = 1;                //v
        vertices[12] = x + width;   //main x
        vertices[13] = height + y;  //main y
        vertices[14] = 1;               //u
        vertices[15] = 0;            //v
        screenShotMesh.setVertices(vertices);
    }

    @Override
    protected void update() {
        checkTouch();
        if (control.done) {
            if (onceDone) {
                // The cast binds to height before the division, so with height 20 the target is 4.
                // The particle then drops from y = height to 4 over one tween unit, overshooting
                // with Back.OUT.
                tweenTarget = (int) height / 5;
                game.p.setX(width / 2 - width / 5);
                game.p.setY(height);
                Tween.to(game.p, TweenParticle.Y, 1).target(tweenTarget).
                        ease(Back.OUT).start(game.tween);
                // The status 2 guard stops a replay of a solved level from raising the camp score
                // again; a camp score of 7 unlocks the next camp and gives its first level status
                // 1.
                if (Prefs.getLevelStatus(campNo, levelNo) != 2) {
                    Prefs.setScore(campNo);
                    Prefs.setLevelStatus(campNo, levelNo, 2);
                    if (Prefs.getScore(campNo) == 7)
                        if (campNo + 1 < campName.length) {
                            Prefs.setUnlocked(campNo + 1);
                            Prefs.setLevelStatus(campNo + 1, 0, 1);
                        }
                }
                // Built once per completion, from the pixels saved at the last play press.
                createBitmap();
                onceDone = false;
            }
            // Buttons follow the particle every frame so their touch areas match where they are
            // drawn; logout sits 0.05 higher.
            menuTab.y = game.p.getY();
            nextTab.y = game.p.getY();
            rateTab.y = game.p.getY();
            loginShareTab.y = game.p.getY();
            logoutTab.y = game.p.getY() + 0.05f;
            // The upload waits until the panel has landed, then another 0.3. The first such frame
            // arms makeTexTime through setMakeTex, and later frames call bitmapToTexReg once it
            // has passed. The check needs getY to equal tweenTarget exactly.
            if (tweenTarget == game.p.getY() && makeTexture) {
                if(setMakeTex){
                    makeTexTime = game.deltaTime + 0.3f;
                    setMakeTex = false;
                } else if(game.deltaTime > makeTexTime) bitmapToTexReg();
            }
            // The first successful share persists the permission, so later shares skip the confirm
            // dialog.
            if (shared && !acceptDialog) {
                acceptDialog = true;
                Prefs.setPermitShare();
            }
            // Next on the last level of the last camp flags game over and turns the request into
            // option 1, so setNewScreen opens the levels screen. Otherwise Prefs moves on and init
            // rebuilds this screen in place.
            if (option == 2) {
                if (campNo == campName.length - 1 && levelNo == 9) {
                    game.levels.gameOver = true;
                    option = 1;
                } else {
                    Prefs.setCampLevel();
                    control.done = false;
                    init();
                    game.mech.showOrLoadInterstital();
                }
            }
        }
        // The locked next level opens when the countdown expires or when this level is solved,
        // whichever comes first. Only levelNo < 9 writes status 1; on level 9 this only clears
        // nxt.
        if (nxt && (unlockTimer < game.deltaTime || control.done)) {
            if (levelNo < 9) Prefs.setLevelStatus(campNo, levelNo + 1, 1);
            nxt = false;
        }
        control.update();
        // The framebuffer is read once makeShotTime passes, only while the puzzle is running.
        if (playIndex == 1 && makeScreenShot && makeShotTime < game.deltaTime)
            captureScreen(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if (option != 0) setNewScreen();
    }

    private void createBitmap() {
        int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
        // The pixels come from the last captureScreen call, taken shortly after play was
        // pressed. Offset screenSize - w is the first pixel of the last GL row; at 800x480 that is
        // 383200.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Negative stride starting at the last row flips the GL image vertically.
        bitmap.setPixels(pixelsBuffer, screenSize - w, -w, 0, 0, w, h);
        // Together these arm the delayed upload in update; while makeTexture is true, drawImages
        // shows the load image instead of the screenshot.
        makeTexture = true;
        setMakeTex = true;
    }

    /**
     * A returned name of 0 or -1 is logged and leaves makeTexture true, so update retries on later
     * frames. On success, initShader places the quad and clearing makeTexture lets drawImages
     * render it.
     */
    private void bitmapToTexReg() {
        if (makeTexture) {
            if (bitmap != null) {
                // The previous screenshot's texture is freed before a new one is made.
                if (screenShotTexture > 0) GLES20.glDeleteTextures(1, textures, 0);
                screenShotTexture = loadTexture(bitmap, false);
                if (screenShotTexture == -1 || screenShotTexture == 0) {
                    Log.e("LOG", "couldn't load texture");
                } else {
                    initShader();
                    makeTexture = false;
                }
            }
        }
    }

    /**
     * Each call generates a new name into textures[0], so the array only ever holds the latest
     * texture. Filtering is linear and edges are clamped. bitmapToTexReg passes dispose as false,
     * keeping the bitmap for fbShareDialog.
     */
    private int loadTexture(Bitmap bitmap, boolean dispose) {
        // Allocate texture buffer.
        GLES20.glGenTextures(1, textures, 0);
        // Bind texture to allocated buffer and configure it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Filter settings.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Wrapping settings.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Copy bitmap data into allocated texture buffer.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Recycle the bitmap if requested.
        if (dispose)
            bitmap.recycle();
        // Return texture ID.
        return textures[0];
    }

    @Override
    protected void checkTouch() {
        touch();
        // Any touch with a non-zero x hides the start hint for good.
        if (start && game.touch.x != 0) start = false;
        // Play is ignored while Control is fixing. A press at playIndex 0 starts a run and
        // schedules the screenshot 0.05 later; a press at 1 stops it and counts an attempt, so
        // solving during the second run shows 2.
        if (!control.done && !control.isFixing) {
            if (has(playTab)) {
                if (playIndex == 0) {
                    playIndex = 1;
                    makeScreenShot = true;
                    makeShotTime = game.deltaTime + 0.05f;
                } else {
                    playIndex = 0;
                    attempts++;
                }
            }
        } else {
            // Rate, login, logout, share and accept act only with a network connection, checked
            // after the tab hit; cancel needs none.
            if (has(rateTab) && game.mech.isNetConnected(Mechanism.context)) {
                game.mech.rate();
            } else if (!fbOn && has(loginShareTab) && game.mech.isNetConnected(Mechanism.context)) {
                game.mech.login();
            } else if (fbOn) {
                if (has(logoutTab) && game.mech.isNetConnected(Mechanism.context)) {
                    game.mech.logout();
                } else if (!shared && has(loginShareTab) && game.mech.isNetConnected(Mechanism.context)) {
                    // Without permission, the first share press opens the confirm dialog through
                    // shareit; with permission it goes straight to the share dialog with the
                    // screenshot bitmap.
                    if (!acceptDialog) shareit = true;
                    else game.mech.fbShareDialog(bitmap);
                }
                // While the confirm dialog is up, accept shares and cancel closes it; after
                // accept, shareit stays set, and drawImages hides the dialog once shared turns
                // true.
                if (shareit) {
                    if (has(acceptTab) && game.mech.isNetConnected(Mechanism.context)) {
                        game.mech.fbShareDialog(bitmap);
                    } else if (has(cancelTab)) shareit = false;
                }
            }
            // Login state is polled again on each panel pass, so a login or logout finishing
            // elsewhere changes which buttons are drawn.
            if (fbOn != game.mech.checkLoginStatus()) fbOn = game.mech.checkLoginStatus();
        }
        // At most one option is taken per pass; home counts only while unsolved, because the panel
        // draws no home button.
        if (has(menuTab)) option = 1;
        else if (has(nextTab)) option = 2;
        else if (has(homeTab) && !control.done) option = 3;
        // While logged out and holding a finger on the share tab, the star flips: fbStarScale
        // steps by 0.05 per call down to -1 and back up to 1, about 40 calls each way. Lifting the
        // finger or moving off the tab resets it to 1.
        if (!fbOn && Gdx.input.isTouched()) {
            game.camera.unproject(game.touch.set(Gdx.input.getX(), Gdx.input.getY(), 0));
            if(has(loginShareTab)){
                if(fbStarScale > -1 && !scaleFb) fbStarScale -= 0.05f;
                else if(fbStarScale < 1 && scaleFb) fbStarScale += 0.05f;
                else if(fbStarScale >= 1) scaleFb = false;
                else if(fbStarScale <= -1) scaleFb = true;
            } else {
                fbStarScale = 1;
                scaleFb = false;
            }
        } else {
            fbStarScale = 1;
            scaleFb = false;
        }
    }

    @Override
    protected void tweenStart() {
    }

    @Override
    protected void drawImages(SpriteBatch batch) {
        batch.draw(bg, 0, 0, width, height);
        if (control.done) {
            batch.draw(done[0], (width - (editWidth(done[0].getRegionWidth()) + editWidth
                    (done[1].getRegionWidth()))) / 2, game.p.getY(),
                    editWidth(done[0].getRegionWidth()), editH(done[0]));
            batch.draw(done[1], (width - (editWidth(done[0].getRegionWidth()) + editWidth
                    (done[1].getRegionWidth()))) / 2 + editWidth(done[0].getRegionWidth()),
                    game.p.getY(), loginShareTab.width, editH(done[1]));
            draw(rate, rateTab);
            draw(menu, menuTab);
            draw(next, nextTab);
            // Panel details appear only after the particle rests exactly on tweenTarget, the same
            // test update uses.
            if (game.p.getY() == tweenTarget) {
                batch.draw(campName[campNo], width / 8, height / 2, width / 4.3f, height / 14);
                batch.draw(level, width / 8 + width / 4.3f + 1,
                        height / 2, width / 10, height / 14);
                if(!makeTexture){
                    batch.draw(white, loginShareTab.x + (loginShareTab.width - editWidth
                            (fbShare.getRegionWidth())) / 2, loginShareTab.y + 2.2f, editWidth(fbShare
                            .getRegionWidth()), loginShareTab.height - 4.4f);
                    // The screenshot is drawn with raw GL and the custom shader, so the batch has
                    // to end first and begin again afterwards. Alpha blending is enabled for the
                    // quad, and the white region drawn just before shows as its border.
                    batch.end();
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    mshaderProg.begin();
                    mshaderProg.setUniformMatrix("mvp", game.camera.combined);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, screenShotTexture);
                    mshaderProg.setUniformi("u_texture", 0);
                    screenShotMesh.render(mshaderProg, GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    mshaderProg.end();
                    batch.begin();
                } else {
                    batch.draw(load, loginShareTab.x + 0.6f, loginShareTab.y +
                                    2.2f, editWidth(fbShare.getRegionWidth()),
                            loginShareTab.height - 4.4f);
                }
                // The label shows levelNo + 1; index 9 is written as the two digits 1 and 0.
                if(levelNo == 9){
                    batch.draw(levelNum[1], width / 8 + width / 4.3f + 1.5f + width / 10,
                            height * 1.02f / 2, width / 35, height / 14);
                    batch.draw(levelNum[0], width / 8 + width / 4.3f + 1.5f + width / 10
                                    + width / 35, height * 1.02f / 2, width / 35,
                            height / 14);
                } else {
                    batch.draw(levelNum[levelNo +
                            1], width / 8 + width / 4.3f + 1.5f + width / 10,
                            height * 1.02f / 2, width / 35, height / 14);
                }
                batch.draw(completed, (width - (editWidth(done[0].getRegionWidth()) + editWidth
                        (done[1].getRegionWidth()))) / 2 + editWidth(done[0].getRegionWidth()) / 2
                        - width / 10, height / 2.4f, width / 5, height / 14);
                // char - 48 maps '0' to '9' onto digit indexes 0 to 9. The digits are centred on
                // width / 2.9; for attempts 12 the two digits start one digit width left of that
                // point.
                string = String.valueOf(attempts);
                stringLen = string.length();
                for (index = 0; index < stringLen; index++) {
                    batch.draw(attemptNum[string.charAt(index) - 48], width / 2.9f - stringLen *
                                    editWidth(attemptNum[0].getRegionWidth()) / 2 + index *
                                    editWidth(attemptNum[0].getRegionWidth()),
                            height / 3.1f, editWidth(attemptNum[0].getRegionWidth()),
                            editHeight(attemptNum[0].getRegionHeight()));
                }
                batch.draw(within, (width - (editWidth(done[0].getRegionWidth()) + editWidth
                        (done[1].getRegionWidth()))) / 2 + editWidth(done[0].getRegionWidth()) / 2
                        - width / 15 - editWidth(within.getRegionWidth()), height / 3.1f,
                        editWidth(within.getRegionWidth()),
                        editHeight(within.getRegionHeight()));
                batch.draw(attempt, (width - (editWidth(done[0].getRegionWidth()) +
                        editWidth(done[1].getRegionWidth()))) / 2 + editWidth(done[0].getRegionWidth
                        ()) / 2 + width / 15, height / 3.1f, editWidth(attempt
                        .getRegionWidth()),
                        editHeight(attempt.getRegionHeight()));
                // The star is drawn with its origin at its centre, so using fbStarScale as the x
                // scale flips it about its middle.
                batch.draw(fStar, loginShareTab.x + loginShareTab.width / 2 -
                                editWidth(fStar.getRegionWidth()) / 2, loginShareTab.y +
                                loginShareTab.height - editH(fStar) / 1.5f,
                        editWidth(fStar.getRegionWidth()) / 2, editH(fStar) / 2,
                        editWidth(fStar.getRegionWidth()), editH(fStar),
                        fbStarScale, 1, 0);
                if (shared)
                    batch.draw(stamp, width / 1.47f, loginShareTab.y +
                                    2.5f, editWidth(stamp.getRegionWidth()),
                            editH(stamp));
                if (fbOn) {
                    draw(logout, logoutTab);
                    batch.draw(share, loginShareTab.x + 0.7f, loginShareTab.y,
                            editWidth(share.getRegionWidth()), editH(share));
                    if (!acceptDialog && shareit && !shared) {
                        batch.draw(shareDialog, 0, 0, width, height);
                        draw(accept, acceptTab);
                        draw(cancel, cancelTab);
                    }
                } else
                    batch.draw(fbShare, loginShareTab.x + (loginShareTab.width -
                                    editWidth(fbShare.getRegionWidth())) / 2, loginShareTab.y + 0.5f,
                            editWidth(fbShare.getRegionWidth()), editH(fbShare));
            }
        } else {
            control.render(batch);
            // Shown only while paused. index is the whole seconds mod 60; with 187.4 left, the
            // minute digit is 3 and index is 7, drawn as 3:07 followed by the minutes label. The
            // minute table goes up to 9, and the 300 start keeps it at most 5.
            if (nxt && unlockTimer > game.deltaTime && playIndex == 0) {
                index = (int) (unlockTimer - game.deltaTime) % 60;
                batch.draw(topMessage, width / 4, height * 9.5f / 10, topMsgWidth, topMsgHeight);
                batch.draw(timeNum[(int) (unlockTimer - game.deltaTime) / 60], width / 4 + topMsgWidth,
                        height * 9.5f / 10, timeNum[0].getRegionWidth() * width / game.width,
                        topMsgHeight);
                batch.draw(colon, width / 4 + topMsgWidth + timeNum[0].getRegionWidth() * width /
                        game.width, height * 9.5f / 10, colon.getRegionWidth() * width /
                        game.width, topMsgHeight);
                batch.draw(timeNum[index / 10], width / 4 + topMsgWidth + timeNum[0].getRegionWidth() * width /
                                game.width * 1.5f, height * 9.5f / 10,
                        timeNum[0].getRegionWidth() * width / game.width, topMsgHeight);
                batch.draw(timeNum[index % 10], width / 4 + topMsgWidth + timeNum[0].getRegionWidth() * width /
                                game.width * 2.5f, height * 9.5f / 10,
                        timeNum[0].getRegionWidth() * width / game.width, topMsgHeight);
                batch.draw(minutes, width / 4 + topMsgWidth + timeNum[0].getRegionWidth() * width /
                                game.width * 3.5f,
                        height * 9.5f / 10, minutes.getRegionWidth() * width / game.width,
                        topMsgHeight);
            }
            // playIndex swaps the icon between play and stop.
            draw(play[playIndex], playTab);
            draw(home, homeTab);
            if (start) batch.draw(zoom, width / 2 - editWidth(zoom.getRegionWidth()) / 2,
                    height / 2 - editH(zoom) / 2, editWidth(zoom.getRegionWidth()),
                    editH(zoom));
        }
    }

    @Override
    protected void drawBounds() {
        // Every touch area is passed to bounds, and Control's own areas only while the puzzle is
        // unsolved.
        bounds(homeTab);
        bounds(menuTab);
        bounds(rateTab);
        bounds(nextTab);
        bounds(playTab);
        bounds(acceptTab);
        bounds(cancelTab);
        bounds(loginShareTab);
        bounds(logoutTab);
        if (!control.done) control.bounds();
    }

    @Override
    protected void setNewScreen() {
        // Both packs are unloaded on any option; only 1 (levels) and 3 (home) change screens here,
        // while option 2 is handled in update.
        unload("bgPack");
        unload("playPack");
        switch (option) {
            case 1:
                setNew(game.levels);
                control.dispose();
                game.mech.adHandler();
                break;
            case 3:
                control.dispose();
                setNew(game.home);
                game.mech.adHandler();
                break;
        }
    }

    @Override
    protected void disposed() {
        // Returns the camera from 32 by 20 world units to game.width by game.height, and frees the
        // GL texture and the bitmap.
        game.camera.setToOrtho(false, game.width, game.height);
        game.camera.position.set(game.width / 2f, game.height / 2f, 0);
        control.done = false;
        if (texture != null) texture.dispose();
        if (screenShotTexture > 0) GLES20.glDeleteTextures(1, textures, 0);
        screenShotTexture = -1;
        if (bitmap != null) bitmap.recycle();
        playIndex = 0;
    }

    public void onResume() {
        // Forces the screenshot to be uploaded again from the kept bitmap, with the load image
        // shown meanwhile; setMakeTex is left alone, so if the old makeTexTime has passed the
        // upload happens on the next landed frame.
        makeTexture = true;
    }

    @Override
    public void backKey() {
        game.mech.showOrLoadInterstital();
    }

    /**
     * Converts a pixel length measured against game.width into world units; if game.width were
     * 800, a 100 px region would be 100 * 32 / 800 = 4 units.
     */
    private float editWidth(float x) {
        return x * width / game.width;
    }

    private float editHeight(float x) {
        return x * height / game.height;
    }

    /**
     * Height is the scaled width times the region's aspect ratio, so shapes hold on any screen
     * ratio; a 200 by 100 region gets half its scaled width.
     */
    private float editH(TextureAtlas.AtlasRegion a) {
        return editWidth(a.getRegionWidth()) * (((float) a.getRegionHeight()) /
                ((float) a.getRegionWidth()));
    }

    /**
     * Reads the whole framebuffer from its bottom-left corner, so rows arrive bottom-up;
     * createBitmap flips them later.
     */
    private void captureScreen(int w, int h) {
        bufferPixel = ByteBuffer.allocateDirect(screenSize * 16);
        bufferPixel.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bufferPixel);
        // Each int's layout follows the native byte order; on a little-endian device the bytes R,
        // G, B, A read as 0xAABBGGRR.
        bufferPixel.asIntBuffer().get(pixelsBuffer);
        // Swap the red and blue channels to match Bitmap's ARGB layout.
        for (int i = 0; i < screenSize; ++i) {
            final int p = pixelsBuffer[i];
            // Example: 0xFF3322CC becomes 0xFFCC2233. The signed shift is harmless because the
            // mask clears the top byte first.
            pixelsBuffer[i] = p & 0xff00ff00 | ((p & 0x000000ff) << 16) | ((p & 0x00ff0000) >> 16);
        }
        // Clearing the flag limits the read to one per play press.
        makeScreenShot = false;
        bufferPixel = null;
    }
}
