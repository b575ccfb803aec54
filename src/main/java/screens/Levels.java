/*
 * Shows the level-select screen: a horizontally scrolling strip with a help and tutorial page,
 * then one half-screen page per camp, each holding ten level buttons. A slider on a bar at the
 * bottom sets the scroll offset `slide`, and every button rectangle is rebuilt and shifted by that
 * offset. A tap on an open level stores its camp and level in Prefs and sets `option` to 1.
 * `update` then calls `setNewScreen`, which unloads both atlases and switches screens by `option`.
 * Touch handling and the detailed drawing wait until the title tween has finished, because both
 * compare the tween x with `target`.
 */
package screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Back;

import base.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import legacy.Prefs;

import utils_tween.TweenParticle;

/**
 * Camp and level progress is read from Prefs in `init`; after that, all layout and hit-testing
 * works on this screen's own fields.
 */
public class Levels extends AbstractScreen {

	private AtlasRegion bg, tick, cross, choose, help, slider, levelLock;
	private AtlasRegion[] levelNos = new AtlasRegion[10];
	private AtlasRegion bgLevel, bgLevel10, bgCampName, soon, bar, tutorial, campLock, bulb;
	private BitmapFont campName;
	private TextureRegion fontTexReg;
	/**
	 * `campIndex` and `levelIndex` are fields reused as loop counters by several methods, so none
	 * of those loops may call another of them while iterating.
	 */
	private int camps = 6, levels = 10, campIndex, levelIndex;
	/**
	 * Per-camp, per-level status from Prefs: 0 is drawn as a lock and cannot be tapped, 2 adds a
	 * tick, 3 adds a cross, and any other nonzero value shows the plain number.
	 */
	private int[][] levelOpen;
	private float widthByTwo, chooseY, slide, campLockY, barX, levNo1W, target;
	/**
	 * Read once in `init` to scroll one half-screen further than usual, then cleared, so it only
	 * affects the next `init`.
	 */
	boolean gameOver;
	private boolean isSliding;
	private final Rectangle helpTab = new Rectangle();
	private final Rectangle sliderTab = new Rectangle();
	private final Rectangle[][] levelBox;
	private final Rectangle scrollBar = new Rectangle();
	private final Rectangle tutorialTab = new Rectangle();
	private final Vector2 bulbPos, soonPos, levelNoPos, campNamePos, levelNo10Pos
						, bgCampNamePos, levelCheckSize, level10CheckSize;
	private boolean[] unlockedCamp;

	public Levels(Game game) {
		super(game);
		unlockedCamp = new boolean[camps];
		levelOpen = new int[camps][levels];
		levelBox = new Rectangle[camps][levels];
		widthByTwo = width / 2f;
		chooseY = height * 6f / 7f;
		campLockY = height / 8f;
		bulbPos = new Vector2();
		soonPos = new Vector2();
		levelNoPos = new Vector2();
		campNamePos = new Vector2();
		levelNo10Pos = new Vector2();
		bgCampNamePos = new Vector2();
		levelCheckSize = new Vector2();
		level10CheckSize = new Vector2();
	}

	@Override
	protected void loadAssets() {
		load("bgPack");
		load("levelPack");
	}

	@Override
	protected void declareAssets() {
		fontTexReg = new TextureRegion(new Texture(
				Gdx.files.internal("assets/fontfiles/camp.png")));
		fontTexReg.getTexture().setFilter(TextureFilter.Linear,
				TextureFilter.Linear);
		campName = new BitmapFont(
				Gdx.files.internal("assets/fontfiles/camp.fnt"), fontTexReg,
				false);

		get("bgPack");
		bg = image("bg");

		get("levelPack");
		for (int i = 0; i < 10; i++)
			levelNos[i] = image(i + "");
		bgLevel10 = image("bgLevel10");
		bgCampName = image("campName");
		tutorial = image("tutorial");
		campLock = image("campLock");
		bgLevel = image("bgLevel");
		levelLock = image("lock");
		slider = image("slider");
		choose = image("choose");
		cross = image("cross");
		tick = image("tick");
		soon = image("soon");
		bulb = image("bulb");
		help = image("help");
		bar = image("bar");
	}

	@Override
	protected void tweenStart() {
		// The title particle starts off-screen at twice the width and springs back to centre the
		// "choose" image; nothing else is drawn or tappable until it lands exactly on `target`.
		game.p.setY(height);
		game.p.setX(width * 2);
		target = widthByTwo - choose.getRegionWidth() / 2;
		Tween.to(game.p, TweenParticle.X, 1).target(target).ease(Back.OUT).start(game.tween);
	}

	@Override
	protected void init() {
		game.mech.showAds(true);
		for (campIndex = 0; campIndex < camps; campIndex++) {
			unlockedCamp[campIndex] = Prefs.getUnlocked(campIndex);
			for (levelIndex = 0; levelIndex < levels; levelIndex++) {
				levelBox[campIndex][levelIndex] = new Rectangle();
				levelOpen[campIndex][levelIndex] = Prefs.getLevelStatus(
						campIndex, levelIndex);
			}
		}

		// The help and tutorial tabs sit on the first page, left of every camp; their x is
		// recomputed from `slide` below.
		helpTab.set(widthByTwo - editWidth(help.getRegionWidth() / 2),
				height / 3.5f
						- editHeight(help.getRegionHeight() / 2),
				editWidth(help.getRegionWidth()),
				editHeight(help.getRegionHeight()));

		tutorialTab.set(widthByTwo
				- editWidth(tutorial.getRegionWidth() / 2),
				height / 2.1f - editHeight(tutorial.getRegionHeight() / 2),
				editWidth(tutorial.getRotatedPackedWidth()),
				editHeight(tutorial.getRegionHeight()));

		// Non-final levels form a 3-column grid with rows stepping down by height/5.5 from
		// mid-height. For example, levelIndex 4 gives column 4%3 = 1 and row 4/3 = 1, and camp c
		// starts at (c+2)·widthByTwo. The tenth level is a larger box near the right edge of that
		// camp's page, since width + (c+1)·widthByTwo = (c+3)·widthByTwo.
		for (campIndex = 0; campIndex < camps; campIndex++)
			for (levelIndex = 0; levelIndex < levels; levelIndex++) {
				if (levelIndex == 9) {
					levelBox[campIndex][levelIndex].set(width + (campIndex + 1)
							* widthByTwo
							- editWidth(bgLevel10.getRegionWidth())
									* 1.3f, height / 7.5f, editWidth(bgLevel10
							.getRegionWidth()), editHeight(bgLevel10
							.getRegionHeight()));

				} else
					levelBox[campIndex][levelIndex].set((campIndex + 2)
							* widthByTwo + width / 20 + levelIndex % 3
							* (editWidth(bgLevel.getRegionWidth()) + width / 55),
							height / 2 - levelIndex / 3 * height / 5.5f,
							editWidth(bgLevel.getRegionWidth()),
							editHeight(bgLevel.getRegionHeight()));
			}

		sliderTab
				.set((width - bar.getRegionWidth()) / 2 + 5, 0,
						slider.getRegionWidth(), slider.getRegionHeight());

		isSliding = false;
		// The start page depends on progress: a fresh game (camp 0, first level status 1) starts
		// at the help page, and otherwise the strip opens on the saved camp, shifted one extra
		// page after a game over.
		if (gameOver)
			slide = widthByTwo * (3 + Prefs.getCamp());
		else {
			if (Prefs.getCamp() == 0 && Prefs.getLevelStatus(0, 0) == 1)
				slide = 0;
			else
				slide = widthByTwo * (2 + Prefs.getCamp());
		}

		helpTab.x = widthByTwo - helpTab.width / 2 - slide;
		tutorialTab.x = widthByTwo - tutorialTab.width / 2 - slide;
		// Places the slider knob to match the chosen starting `slide`, measured from the bar's
		// left edge.
		sliderTab
				.x = (slide * 10.5f * camps + 1)
				/ bar.getRegionWidth()
				+ (width - bar.getRegionWidth()) / 2 - 5;

		// Boxes were just built at their unscrolled positions, so subtracting `slide` once puts
		// them on screen.
		for (campIndex = 0; campIndex < camps; campIndex++) {
			for (levelIndex = 0; levelIndex < levels; levelIndex++) {

				levelBox[campIndex][levelIndex].x -= slide;
			}
		}

		gameOver = false;

		barX = (width - bar.getRegionWidth()) / 2;
		levNo1W = editWidth(levelNos[1].getRegionWidth());
		// The bulb, the "soon" sign and the camp names are placed relative to the unscrolled
		// strip; `drawImages` subtracts `slide` from each.
		bulbPos.set(widthByTwo - bulb.getRegionWidth() / 2, height * 1.7f / 3);
		soonPos.set(width / 4 - editWidth(soon.getRegionWidth() / 2) ,
				height / 2.5f);
		scrollBar.set(barX, 5, bar.getRegionWidth(),
				bar.getRegionHeight() + 35);
		campNamePos.set(width / 4f - bgCampName.getRegionWidth() / 4 + width,
				height * 3.06f / 4f);
		levelNoPos.set(editWidth(bgLevel.getRegionWidth() / 4), editHeight(bgLevel.getRegionHeight() / 4));

		bgCampNamePos.set(width + widthByTwo / 2 - editWidth(bgCampName.getRegionWidth())/2,
		height * 2.8f/4);
		levelCheckSize.set(editWidth(bgLevel.getRegionWidth()) / 3, editHeight(bgLevel.getRegionHeight()) / 3);
		level10CheckSize.set(editWidth(bgLevel10.getRegionWidth()) / 3, editHeight(bgLevel10.getRegionHeight()) / 8);
		// Offset of the "10" digits inside the larger tenth-level box.
		levelNo10Pos.set(editWidth(bgLevel10.getRegionWidth() /10), editHeight(bgLevel10.getRegionHeight() / 2.3f));
	}

	@Override
	protected void update() {
		// Input is ignored while the title is still animating in.
		if (game.p.getX() == target)
			checkTouch();

		if (option != 0)
			setNewScreen();

	}

	@Override
	protected void checkTouch() {
		touch();

		// options: 1 play, 2 home, 3 tutorial, 4 help
		option = has(tutorialTab) ? 3 : has(helpTab) ? 4 : option;
		if (has(tutorialTab))
			option = 3;

		// Once the knob is grabbed, level taps are ignored until every finger is lifted, so a drag
		// across the grid cannot start a level.
		if (has(sliderTab))
			isSliding = true;

		if (!isSliding)
			// check for levels selection tab
			for (campIndex = 0; campIndex < camps; campIndex++)
				for (levelIndex = 0; levelIndex < levels; levelIndex++)
					if (has(levelBox[campIndex][levelIndex]))
						if (levelOpen[campIndex][levelIndex] != 0) {
							Prefs.setCamp(campIndex);
							Prefs.setLevel(levelIndex);
							option = 1;
						}

		// Dragging a grabbed knob, or touching anywhere on the bar, moves the knob under the
		// finger.
		if ((isSliding && Gdx.input.isTouched()) || has(scrollBar)) {
			game.camera.unproject(game.touch.set(Gdx.input.getX(),
					Gdx.input.getY(), 0));
			sliderTab.x = game.touch.x - sliderTab.width / 2;
			// The knob is clamped to lie 5 units inside both ends of the bar.
			if (sliderTab.x < (width - bar.getRegionWidth()) / 2 + 5)
				sliderTab.x = (width - bar.getRegionWidth()) / 2 + 5;
			else if (sliderTab.x > (width + bar.getRegionWidth()) / 2
					- sliderTab.width - 5)
				sliderTab.x = (width + bar.getRegionWidth()) / 2
						- sliderTab.width - 5;
			// Converts the knob's offset along the bar into a strip offset: the fraction (knobX −
			// barLeft − 10)/(barWidth − 10) is scaled by 10.6 camp-lock widths plus gaps.
			slide = (editWidth(campLock.getRegionWidth()) + width / 40) * 10.6f
					* (sliderTab.x - (width / 2 - bar.getRegionWidth() / 2 + 10))
					/ (bar.getRegionWidth() - 10);

			helpTab.x = widthByTwo - helpTab.width / 2 - slide;
			tutorialTab.x = widthByTwo - tutorialTab.width / 2 - slide;

			// Boxes are rebuilt from scratch before shifting; applying `x -= slide` to the old
			// positions would add each frame's offset to the last.
			for (campIndex = 0; campIndex < camps; campIndex++) {
				for (levelIndex = 0; levelIndex < levels; levelIndex++) {
					if (levelIndex == 9) {
						levelBox[campIndex][levelIndex].set(width + (campIndex + 1)
								* widthByTwo
								- editWidth(bgLevel10.getRegionWidth())
										* 1.3f, height / 7.5f, editWidth(bgLevel10
								.getRegionWidth()), editHeight(bgLevel10
								.getRegionHeight()));

					} else
						levelBox[campIndex][levelIndex].set((campIndex + 2)
								* widthByTwo + width / 20 + levelIndex % 3
								* (editWidth(bgLevel.getRegionWidth()) + width / 55),
								height / 2 - levelIndex / 3 * height / 5.5f,
								editWidth(bgLevel.getRegionWidth()),
								editHeight(bgLevel.getRegionHeight()));
				}
			}
			for (campIndex = 0; campIndex < camps; campIndex++)
				for (levelIndex = 0; levelIndex < levels; levelIndex++)
					levelBox[campIndex][levelIndex].x -= slide;

		}
		// Releasing the touch ends the drag, so the next touch can select levels again.
		if (!Gdx.input.isTouched() && !Gdx.input.justTouched())
			isSliding = false;

	}

	@Override
	protected void drawImages(SpriteBatch batch) {
		batch.draw(bg, 0, 0, width, height);
		batch.draw(choose, game.p.getX(), chooseY);

		// Until the tween lands, only the background and the moving title are drawn.
		if (game.p.getX() == target) {
			batch.draw(bulb, bulbPos.x - slide, bulbPos.y);
			draw(tutorial, tutorialTab);
			draw(help, helpTab);

			for (campIndex = 0; campIndex < camps; campIndex++) {

				// Each camp's header is one half-screen further right. The switch below uses the
				// same step, with `width` standing for two half-widths.
				batch.draw(bgCampName, bgCampNamePos.x + (campIndex)* widthByTwo - slide, bgCampNamePos.y);

				switch (campIndex) {
				case 0:
					campName.draw(batch, "Newbie Alert", campNamePos.x - slide, campNamePos.y);
					break;
				case 1:
					campName.draw(batch, "Gear Attack", campNamePos.x
							+ widthByTwo - slide, campNamePos.y);
					break;
				case 2:
					campName.draw(batch, "Spin 'Em All", campNamePos.x + width
							- slide, campNamePos.y);
					break;
				case 3:
					campName.draw(batch, "Pro Attack", campNamePos.x
							+ widthByTwo * 3 - slide, campNamePos.y);
					break;
				case 4:
					campName.draw(batch, "Bring 'Em On", campNamePos.x + width * 2
							- slide, campNamePos.y);
					break;
				case 5:
					campName.draw(batch, "Force o' Mania", campNamePos.x
							+ widthByTwo * 5 - slide, campNamePos.y);
					break;

				}
				// A locked camp shows a single lock image instead of its ten buttons.
				if (unlockedCamp[campIndex]) {
					for (levelIndex = 0; levelIndex < levels; levelIndex++) {

						if (levelIndex == 9) {
							draw(bgLevel10, levelBox[campIndex][levelIndex]);
							if (levelOpen[campIndex][levelIndex] != 0) {
								// "10" is drawn as digit 1 followed by digit 0, with the 0 moved
								// right by the scaled width of the 1.
								batch.draw(levelNos[1], levelBox[campIndex][levelIndex].x + levelNo10Pos.x,
										levelBox[campIndex][levelIndex].y + levelNo10Pos.y);
								batch.draw(
										levelNos[0],
										levelBox[campIndex][levelIndex].x +levelNo10Pos.x+ levNo1W,
										levelBox[campIndex][levelIndex].y + levelNo10Pos.y);
								if (levelOpen[campIndex][levelIndex] == 2)
									batch.draw(tick,
											levelBox[campIndex][levelIndex].x,
											levelBox[campIndex][levelIndex].y,
											 level10CheckSize.x,
											 level10CheckSize.y);
								else if (levelOpen[campIndex][levelIndex] == 3)
									batch.draw(cross,
											levelBox[campIndex][levelIndex].x,
											levelBox[campIndex][levelIndex].y,
											 level10CheckSize.x,
											 level10CheckSize.y);
							} else

								batch.draw(levelLock, levelBox[campIndex][levelIndex].x + levelNo10Pos.x + levNo1W/2,
										levelBox[campIndex][levelIndex].y +levelNo10Pos.y);
						} else {
							batch.draw(bgLevel,
									levelBox[campIndex][levelIndex].x,
									levelBox[campIndex][levelIndex].y,
									levelBox[campIndex][levelIndex].width,
									levelBox[campIndex][levelIndex].height);
							if (levelOpen[campIndex][levelIndex] != 0) {
								// `levelNos` is indexed by digit, so level index i shows digit
								// i+1.
								batch.draw(levelNos[levelIndex + 1],
										levelBox[campIndex][levelIndex].x + levelNoPos.x,
										levelBox[campIndex][levelIndex].y + levelNoPos.y);
								if (levelOpen[campIndex][levelIndex] == 2)
									batch.draw(tick,
											levelBox[campIndex][levelIndex].x,
											levelBox[campIndex][levelIndex].y,
											levelCheckSize.x,
											levelCheckSize.y);
								else if (levelOpen[campIndex][levelIndex] == 3)
									batch.draw(cross,
											levelBox[campIndex][levelIndex].x,
											levelBox[campIndex][levelIndex].y,
											levelCheckSize.x,levelCheckSize.y);
							} else

								batch.draw(levelLock, levelBox[campIndex][levelIndex].x + levelNoPos.x,
										levelBox[campIndex][levelIndex].y + levelNoPos.y);
						}
					}
				} else {
					batch.draw(campLock, widthByTwo
							* (campIndex + 2.1f) - slide, campLockY);
				}
			}
			// Placed past the last camp page, so it appears only when the strip is scrolled to its
			// end.
			batch.draw(soon, soonPos.x	+ (camps +2.5f) * widthByTwo - slide, soonPos.y);
			batch.draw(bar, barX, 23);
			draw(slider, sliderTab);
		}
	}

	@Override
	protected void drawBounds() {
		bounds(helpTab);
		bounds(scrollBar);
		bounds(tutorialTab);
		for (campIndex = 0; campIndex < camps; campIndex++)
			for (levelIndex = 0; levelIndex < levels; levelIndex++)
				bounds(levelBox[campIndex][levelIndex]);
	}

	@Override
	protected void setNewScreen() {
		// Both atlases are unloaded before every switch; `loadAssets` reloads them when this
		// screen is shown again.
		unload("bgPack");
		unload("levelPack");

		// An `option` value outside 1–4 switches nothing, even though the atlases were already
		// unloaded.
		switch (option) {
		case 1:
			setNew(game.play);
			break;
		case 2:
			setNew(game.home);
			break;
		case 3:
			setNew(game.tutorial);
			break;
		case 4:
			setNew(game.help);
			break;
		}
	}

	@Override
	protected void disposed() {
		campName.dispose();
		// The font does not own the region it was given, so its texture is freed here.
		fontTexReg.getTexture().dispose();
		// Clearing `option` keeps `update` from leaving straight away the next time this screen is
		// shown.
		option = 0;
	}

	@Override
	public void backKey() {
		// Back leads home through the same `option` path as the tabs.
		option = 2;
	}

	/**
	 * Scales a length from an 800-unit-wide layout to the real width; for example, with width
	 * 1600, editWidth(100) = 200.
	 */
	private float editWidth(float f) {
	return f * width/800;
}
/**
 * Same scaling for heights against a 480-unit layout.
 */
private float editHeight(float f) {
	return f * height /480;
}

}
