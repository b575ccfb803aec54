/*
 * Sets up the libGDX side of the app: a camera 480 world units tall whose width follows the
 * screen's aspect ratio, a shared sprite batch, an asset manager, a tween manager and one instance
 * of each screen, starting on the home screen. Each frame clears the screen and updates the
 * camera. Tweens advance and the current screen renders only once the asset manager reports that
 * loading has finished. Lifecycle and back-key calls go to whichever screen set() installed last.
 * create() builds every field, so it must run before any other callback.
 */
package base;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.telsalor.studio.mechanism.physics.game.Mechanism;

import legacy.Prefs;

import screens.AbstractScreen;
import screens.Help;
import screens.Home;
import screens.Levels;
import screens.Play;
import screens.Tutorial;

import utils_tween.Particle;
import utils_tween.TweenParticle;

public class Game implements ApplicationListener {
	private AbstractScreen screen;
	public SpriteBatch batcher;
	public TextureAtlas atlas;
	public OrthographicCamera camera;
	public AssetManager manager;
	public float width, height; 
	public Tutorial tutorial;
	public Home home;
	public Help help;
	public Play play;
	public Levels levels;
	public final Vector3 touch=new Vector3();
	public int resW,resH;
	public float deltaTime;
	public TweenManager tween;
	public Particle p;
	public Mechanism mech;
	public Game(Mechanism mech)
	{
		this.mech=mech;
	}
	@Override
	public void create() {
		resW=Gdx.graphics.getWidth();
		resH=Gdx.graphics.getHeight();
		height=480;
		// Width keeps the device aspect ratio at a fixed height, e.g. 1280x720 gives 480*1280/720
		// = 853.33 world units, and 800x480 gives 800.
		width=height*resW/resH;
		camera=new OrthographicCamera(width,height);
		// Centering the camera on half the viewport puts world (0,0) at the bottom-left corner of
		// the screen.
		camera.position.set(width/2, height/2, 0f);
		manager=new AssetManager();
		batcher =new SpriteBatch();
		 tween=new TweenManager();
		 p=new Particle();
		 // The accessor has to be registered before any Tween targets a Particle, or the tween
		 // engine cannot animate it.
		 Tween.registerAccessor(Particle.class, new TweenParticle());
		Prefs.createPrefs();
		home= new Home(this);
		help=new Help(this);
		play=new Play(this);
		levels=new Levels(this);
		tutorial=new Tutorial(this);
		set(home);	
	}
	/**
	 * Every switch calls create() on the new screen again, so returning to a screen re-runs its
	 * setup.
	 */
	public void set(AbstractScreen screen)
	{
		this.screen=screen; 
		this.screen.create();
	}
	@Override
	public void dispose() {
		tween.killAll();
		screen.dispose();
		batcher.dispose();
		manager.dispose();
		System.exit(0);
	}
	@Override
	public void pause() {
		screen.pause();
	}
	@Override
	public void render() {
		// This accumulates total elapsed seconds rather than holding the last frame's delta.
		deltaTime+=Gdx.graphics.getDeltaTime();
		GL20 gl=Gdx.graphics.getGL20();
		
		gl.glClearColor(0.5f, 0.5f, 0.5f, 0.5f);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT|GL20.GL_DEPTH_BUFFER_BIT);
		camera.update();
		batcher.setProjectionMatrix(camera.combined);
		// update() returns true only when all queued assets are loaded, so until then frames are
		// just cleared.
		if(manager.update())
		{
			tween.update(Gdx.graphics.getDeltaTime());
			screen.render();
		}
	}
	@Override
	public void resize(int width, int height) {
		
	}
	@Override
	public void resume() {
		// The play screen's resume hook runs only outside the tutorial and when playIndex is 1.
		if(!tutorial.tutor)
		{
			if(play.playIndex==1 )
			{
				play.onResume();
			}
		}
		screen.resume();
	}
	public void back()
	{
		screen.backKey();	
	}
}
