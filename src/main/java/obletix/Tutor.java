/*
 * Draws an animated pointing hand and outline sprites (a triangle or planks) that show the player
 * where to drag a body in each tutorial step picked by control.game.tutorial.tutorNo. When
 * control.game.play.playIndex is 1, it instead shows a hand in the top-right screen corner once
 * ball[0] falls below y -1. init resets per-step state and sets the hand's target, and update
 * flips the hand frame and moves handPos towards targetHandPos while control.hitbody is set.
 * render chooses what to draw by testing which fixed world points the moveBody or hitbody fixtures
 * cover, by joint counts and by body angle. assets must run before render so the regions are set.
 */
package obletix;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

public class Tutor extends AbstractPlay {
	/**
	 * Outline sprites drawn at fixed world positions to mark where a body should go: the plank in
	 * steps 1 to 4 and the triangle only in step 0.
	 */
	private TextureAtlas.AtlasRegion plank, triangle;
	/**
	 * Two hand frames. hand[handIndex] blinks between them, while a hand following a drag always
	 * uses hand[1], whose converted size also sets every hand's drawn size.
	 */
	private TextureAtlas.AtlasRegion[] hand = new TextureAtlas.AtlasRegion[2];
	/**
	 * True until the first update that sees a non-null hitbody, which snaps handPos to that body.
	 * It is set back to true whenever hitbody is null, so the next grab snaps again.
	 */
	private boolean once;

	private int handIndex;
	/**
	 * Set in update once step 3's body has moved off the origin while still jointed. render then
	 * uses the plank at x 12 and test point 13, 9.5 instead of 15 and 16, 9. Only init clears it.
	 */
	private boolean unjoin;
	/**
	 * Value of control.game.deltaTime at which handIndex next flips.
	 */
	private float blinkHandTime;
	
	/**
	 * World position of the hand while a body is held. update resets it on each new grab and then
	 * steps it 0.3 per axis towards targetHandPos.
	 */
	private final Vector2 handPos = new Vector2();
	private final Vector2 targetHandPos = new Vector2();
	
	public Tutor(Control control) {
		super(control);
	}

	/**
	 * get sets the shared control.game.atlas that every image call reads, so each image lookup
	 * depends on the get call that precedes it.
	 */
	void assets() {
		get("tutorialPack");
		plank = image("box");
		hand[0] = image("up");
		hand[1] = image("down");
		triangle = image("triangle");
	}

	@Override
	void init() {
		handIndex = 0;
		once = true;
		unjoin = false;
		// The first frame flip comes 0.3 past the current control.game.deltaTime, so hand[0] shows
		// first.
		blinkHandTime = control.game.deltaTime + 0.3f;
		// Target of the drag hand for each step; a tutorNo outside 0 to 4 keeps the previous
		// target. update replaces step 2's target according to the grabbed body, and can replace
		// step 3's when unjoin is set.
		switch (control.game.tutorial.tutorNo) {
		case 0:
			targetHandPos.set(16.0f, 3.4f);
			break;
		case 1:
			targetHandPos.set(17.0f, 4.4f);
			break;
		case 2:
			targetHandPos.set(9.0f, 5.5f);
			break;
		case 3:
			targetHandPos.set(16.0f, 5.5f);
			break;
		case 4:
			targetHandPos.set(16.0f, 5.0f);
			break;
		default:
			break;
		}
	}

	@Override
	void update() {
		// toggle between the two hand frames every 0.3 time units
		if (blinkHandTime < control.game.deltaTime) {
			// The deadline is pushed from the current value, not from the old deadline, and
			// (handIndex + 1) % 2 gives 0, 1, 0, 1.
			blinkHandTime = control.game.deltaTime + 0.3f;
			handIndex = (handIndex + 1) % 2;
		}

		// While a body is held, the hand moves 0.3 per axis per update. x stops inside [target -
		// 0.5, target] and y inside [target - 0.4, target]; both bands are wider than the step, so
		// the hand settles instead of bouncing. Example: x 10 heading to 16 rises 19 times to
		// 15.7, then stops.
		if (control.hitbody != null) {
			if (once) {
				// Starts the hand under the grabbed body, a quarter of the hand width to the left
				// and the hand height over 1.3 below its position. render uses the same offset for
				// the idle hand on a moveBody, so the hand does not jump when a drag begins.
				handPos.set(control.hitbody.getPosition().x - editWidth(hand[1].getRegionWidth()) / 4.0f,
						control.hitbody.getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f);
				// In step 2 the target depends on which of the two bodies was grabbed; any other
				// body keeps the target from init.
				if (control.game.tutorial.tutorNo == 2) {
					if (control.hitbody == control.moveBody[0]) {
						targetHandPos.set(9.0f, 5.5f);
					} else if (control.hitbody == control.moveBody[1]) {
						targetHandPos.set(17.0f, 4.5f);
					}
				}
				// Cleared after the snap so later frames only step the hand.
				once = false;
			}

			// step the hand towards its target position
			handPos.set(handPos.x > targetHandPos.x ? handPos.x - 0.3f : handPos.x < targetHandPos.x - 0.5f ? handPos.x + 0.3f : handPos.x,
					handPos.y > targetHandPos.y ? handPos.y - 0.3f : handPos.y < targetHandPos.y - 0.4f ? handPos.y + 0.3f : handPos.y);
		} else {
			once = true;
		}
		// Only in step 3 with playIndex 1. When moveBody[0]'s first fixture no longer covers the
		// world origin and the body still has a joint, unjoin is set and the target moves to 12.5,
		// 5.5.
		if (control.game.tutorial.tutorNo == 3 && control.game.play.playIndex == 1) {
			if (!control.moveBody[0].getFixtureList().get(0).testPoint(0.0f, 0.0f)) {
				if (control.moveBody[0].getJointList().size > 0) {
					unjoin = true;
					targetHandPos.set(12.5f, 5.5f);
				}
			}
		}
	}

	@Override
	void render(SpriteBatch batch) {
		// World sprites use the physics camera. Each screen-corner hand below switches to
		// control.game.camera and back, so draws after it stay in world units.
		batch.setProjectionMatrix(control.rubeCam.combined);

		// In playIndex 1 the only hint is the corner hand shown once ball[0] falls below y -1, and
		// tutorNo is not consulted.
		if (control.game.play.playIndex == 1) {
			if (control.ball[0].getPosition().y < -1.0f) {
				batch.setProjectionMatrix(control.game.camera.combined);
				// Top-right corner: x is the viewport width minus half the hand width, so half the
				// hand lies past the right edge. y is 20 minus the hand height minus 1.
				batch.draw(hand[handIndex], control.game.camera.viewportWidth - (editWidth(hand[1].getRegionWidth()) / 2.0f), 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
				batch.setProjectionMatrix(control.rubeCam.combined);
			}
		} else {
			switch (control.game.tutorial.tutorNo) {
			case 0:
				// With nothing held, the blinking hand sits under moveBody[0] at the same offset
				// update uses for handPos.
				if (control.hitbody == null) {
					batch.draw(hand[handIndex], control.moveBody[0].getPosition().x - (editWidth(hand[1].getRegionWidth()) / 4.0f), control.moveBody[0].getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
				} else {
					// Once the held body covers world point 17, 7.2, the hint moves to the
					// top-right corner; otherwise the static hand[1] follows handPos.
					if (control.hitbody.getFixtureList().get(0).testPoint(17.0f, 7.2f)) {
						batch.setProjectionMatrix(control.game.camera.combined);
						batch.draw(hand[handIndex], control.game.camera.viewportWidth - (editWidth(hand[1].getRegionWidth()) / 2.0f), 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
						batch.setProjectionMatrix(control.rubeCam.combined);
					} else {
						batch.draw(hand[1], handPos.x, handPos.y, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					}
				}

				// Triangle outline fixed at 15, 6.4 and drawn 1.4 wider and 0.6 taller than its
				// region's converted size.
				batch.draw(triangle, 15.0f, 6.4f, editWidth(triangle.getRegionWidth()) + 1.4f, editHeight(triangle.getRegionHeight()) + 0.6f);
				break;
			case 1:
				if (control.hitbody == null) {
					// Before moveBody[0] covers 17, 8, the hand marks the body; once it does, the
					// hand is drawn at 16, 4.5.
					if (!control.moveBody[0].getFixtureList().get(0).testPoint(17.0f, 8.0f)) {
						batch.draw(hand[handIndex], control.moveBody[0].getPosition().x - editWidth(hand[1].getRegionWidth()) / 4.0f, control.moveBody[0].getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					} else {
						batch.draw(hand[handIndex], 16.0f, 4.5f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					}
				} else {
					if (control.hitbody.getFixtureList().get(0).testPoint(17.0f, 8.0f)) {
						// An angle between -0.25 and -0.18 radians (about -14.3 to -10.3 degrees)
						// with no joint yet shows the top-left corner hand. Exactly one joint
						// shows the top-right hand, and any other state draws no hand.
						if (control.hitbody.getAngle() > -0.25f && control.hitbody.getAngle() < -0.18f && control.hitbody.getJointList().size < 1) {
							batch.setProjectionMatrix(control.game.camera.combined);
							batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
							batch.setProjectionMatrix(control.rubeCam.combined);
						} else if (control.hitbody.getJointList().size == 1) {
							batch.setProjectionMatrix(control.game.camera.combined);
							batch.draw(hand[handIndex], control.game.camera.viewportWidth - (editWidth(hand[1].getRegionWidth()) / 2.0f), 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
							batch.setProjectionMatrix(control.rubeCam.combined);
						}
					} else {
						batch.draw(hand[1], handPos.x, handPos.y, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					}
				}
				// With origin 0, 0, the -10 degree rotation turns the plank about its bottom-left
				// corner at 15, 8. It is drawn after the hand, so it lies over it.
				batch.draw(plank, 15.0f, 8.0f, 0.0f, 0.0f, editWidth(plank.getRegionWidth()) + 3.2f, editHeight(plank.getRegionHeight()) + 0.7f, 1.0f, 1.0f, -10.0f);
				break;
			case 2:
				batch.draw(plank, 7.5f, 9.0f, 0.0f, 0.0f, editWidth(plank.getRegionWidth()) + 3.2f, editHeight(plank.getRegionHeight()) + 0.7f, 1.0f, 1.0f, -10.0f);
				batch.draw(plank, 15.0f, 7.5f, editWidth(plank.getRegionWidth()) + 3.2f, editHeight(plank.getRegionHeight()) + 0.7f);

				if (control.hitbody == null) {
					// Idle hints go in order: bring moveBody[0] to 8, 9.5, then mark 8.5, 5.5
					// until it has a joint, then bring moveBody[1] to 16, 8 and mark 16, 4.5 until
					// it has a joint. Once both are jointed, no hand is drawn.
					if (!control.moveBody[0].getFixtureList().get(0).testPoint(8.0f, 9.5f)) {
						batch.draw(hand[handIndex], control.moveBody[0].getPosition().x - editWidth(hand[1].getRegionWidth()) / 4.0f, control.moveBody[0].getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					} else if (control.moveBody[0].getJointList().size < 1) {
						batch.draw(hand[handIndex], 8.5f, 5.5f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					} else if(!control.moveBody[1].getFixtureList().get(0).testPoint(16.0f, 8.0f)) {
						batch.draw(hand[handIndex], control.moveBody[1].getPosition().x - editWidth(hand[1].getRegionWidth()) / 4.0f, control.moveBody[1].getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					} else if(control.moveBody[1].getJointList().size < 1){
						batch.draw(hand[handIndex], 16.0f, 4.5f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					}
				} else {
					if (control.hitbody == control.moveBody[0]) {
						if (control.hitbody.getFixtureList().get(0).testPoint(8.0f, 9.5f)) {
							if (control.hitbody.getAngle() > -0.25f && control.hitbody.getAngle() < -0.18f && control.hitbody.getJointList().size < 1) {
								batch.setProjectionMatrix(control.game.camera.combined);
								batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								batch.setProjectionMatrix(control.rubeCam.combined);
							}
						} else {
							batch.draw(hand[1], handPos.x, handPos.y, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
						}
					} else if (control.hitbody == control.moveBody[1]) {
						// While held, moveBody[1] is tested at 16, 8.5 rather than the idle test
						// point 16, 8, and it needs no angle window.
						if (control.hitbody.getFixtureList().get(0).testPoint(16.0f, 8.5f)) {
							if (control.hitbody.getJointList().size < 1) {
								batch.setProjectionMatrix(control.game.camera.combined);
								batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								batch.setProjectionMatrix(control.rubeCam.combined);
							}
						} else {
							batch.draw(hand[1], handPos.x, handPos.y, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
						}
					}
				}
				break;
			case 3:
				// Before unjoin the target plank is at 15, 8.5 with test point 16, 9; after it, at
				// 12, 8.5 with test point 13, 9.5. Otherwise both branches follow the same idle
				// and held checks.
				if (!unjoin) {
					batch.draw(plank, 15.0f, 8.5f, 0.0f, 0.0f, editWidth(plank.getRegionWidth()) + 3.2f, editHeight(plank.getRegionHeight()) + 0.7f, 1.0f, 1.0f, -10.0f);

					if (control.hitbody == null) {
						if (!control.moveBody[0].getFixtureList().get(0).testPoint(16.0f, 9.0f)) {
							batch.draw(hand[handIndex], control.moveBody[0].getPosition().x - editWidth(hand[1].getRegionWidth()) / 4.0f, control.moveBody[0].getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
						} else {
							if (control.moveBody[0].getJointList().size < 1) {
								// control.isFixing chooses between the top-left corner hand and a
								// hand at a fixed world point below the target.
								if (!control.isFixing) {
									batch.setProjectionMatrix(control.game.camera.combined);
									batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
									batch.setProjectionMatrix(control.rubeCam.combined);
								} else {
									batch.draw(hand[handIndex], 15.5f, 4.5f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								}
							}
						}
					} else {
						if (!control.hitbody.getFixtureList().get(0).testPoint(16.0f, 9.0f)) {
							batch.draw(hand[1], handPos.x, handPos.y, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
						} else {
							if (control.hitbody.getAngle() > -0.25f && control.hitbody.getAngle() < -0.18f && control.hitbody.getJointList().size < 1) {
								batch.setProjectionMatrix(control.game.camera.combined);
								batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								batch.setProjectionMatrix(control.rubeCam.combined);
							}
						}
					}
				} else {
					batch.draw(plank, 12.0f, 8.5f, 0.0f, 0.0f, editWidth(plank.getRegionWidth()) + 3.2f, editHeight(plank.getRegionHeight()) + 0.7f, 1.0f, 1.0f, -10.0f);

					if (control.hitbody == null) {
						if (!control.moveBody[0].getFixtureList().get(0).testPoint(13.0f, 9.5f)) {
							batch.draw(hand[handIndex], control.moveBody[0].getPosition().x - editWidth(hand[1].getRegionWidth()) / 4.0f, control.moveBody[0].getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
						} else {
							if (control.moveBody[0].getJointList().size < 1) {
								if (!control.isFixing) {
									batch.setProjectionMatrix(control.game.camera.combined);
									batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
									batch.setProjectionMatrix(control.rubeCam.combined);
								} else {
									batch.draw(hand[handIndex], 12.5f, 4.5f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								}
							}
						}
					} else {
						// After unjoin, a held body away from 13, 9.5 that still has a joint gets
						// a corner hand at x 3 instead of a hand following the drag.
						if (!control.hitbody.getFixtureList().get(0).testPoint(13.0f, 9.5f)) {
							if (control.hitbody.getJointList().size > 0) {
								batch.setProjectionMatrix(control.game.camera.combined);
								batch.draw(hand[handIndex], 3.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								batch.setProjectionMatrix(control.rubeCam.combined);
							} else {
								batch.draw(hand[1], handPos.x, handPos.y, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
							}
						} else {
							if (control.hitbody.getJointList().size < 1) {
								batch.setProjectionMatrix(control.game.camera.combined);
								batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								batch.setProjectionMatrix(control.rubeCam.combined);
							}
						}
					}
				}
				break;

			case 4:
				// Step 4's plank is unrotated and only 0.5 wider than its region's converted size.
				batch.draw(plank, 11.0f, 9.0f, 0.5f + editWidth(plank.getRegionWidth()), editHeight(plank.getRegionHeight()));

				if (control.hitbody == null) {
					if (!control.moveBody[0].getFixtureList().get(0).testPoint(16.0f, 9.5f)) {
						batch.draw(hand[handIndex], control.moveBody[0].getPosition().x - editWidth(hand[1].getRegionWidth()) / 4.0f, control.moveBody[0].getPosition().y - editHeight(hand[1].getRegionHeight()) / 1.3f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					} else {
						if (control.moveBody[0].getJointList().size < 1) {
							if (!control.isFixing) {
								batch.setProjectionMatrix(control.game.camera.combined);
								batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
								batch.setProjectionMatrix(control.rubeCam.combined);
							} else {
								batch.draw(hand[handIndex], 16.5f, 5.5f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
							}
						}
					}
				} else {
					// While a body is held, step 4 tests moveBody[0] rather than hitbody, so the
					// hint follows moveBody[0]'s position whichever body is held.
					if (!control.moveBody[0].getFixtureList().get(0).testPoint(16.0f, 9.5f)) {
						batch.draw(hand[1], handPos.x, handPos.y, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
					} else {
						if (control.moveBody[0].getJointList().size < 1) {
							batch.setProjectionMatrix(control.game.camera.combined);
							batch.draw(hand[handIndex], 0.0f, 20.0f - editHeight(hand[1].getRegionHeight()) - 1.0f, editWidth(hand[1].getRegionWidth()), editHeight(hand[1].getRegionHeight()));
							batch.setProjectionMatrix(control.rubeCam.combined);
						}
					}
				}
			default:
				break;
			}
		}

		batch.setProjectionMatrix(control.game.camera.combined);
	}

	@Override
	void bounds() {
	}

	@Override
	void dispose() {
	}
	
	/**
	 * Converts a pixel size to camera units by the ratio of viewport width to control.game.width.
	 * For example, a 128-pixel region with viewport width 32 and width 1280 draws 3.2 units wide.
	 */
	private float editWidth(float size) {
		return size * control.game.camera.viewportWidth / control.game.width;
	}

	/**
	 * Same conversion for heights, using viewportHeight and control.game.height.
	 */
	private float editHeight(float size) {
		return size * control.game.camera.viewportHeight / control.game.height;
	}
	
	/**
	 * Fetches the atlas from control.game.manager under assets/packs/ and stores it in the shared
	 * control.game.atlas, which every later image call then reads.
	 */
	protected void get(String atlas) {
		control.game.atlas = control.game.manager.get("assets/packs/" + atlas, TextureAtlas.class);
	}

	/**
	 * Looks the name up in the current control.game.atlas; libGDX's findRegion returns null when
	 * no region has that name.
	 */
	protected TextureAtlas.AtlasRegion image(String png) {
		return control.game.atlas.findRegion(png);
	}
}
