/*
 * Screw tool that welds two overlapping bodies together. Touching the screw tab arms fixing mode
 * and clears the selection. While the pin hint shows outside the tutorial, touches only dismiss
 * it; otherwise the next world touch searches control.all and welds the first two eligible bodies
 * under the point. Fixing mode ends after that touch, weld or not. render also marks joints of
 * movable bodies with pin heads.
 */
package obletix;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

public class Fix extends AbstractPlay {

  private final Rectangle screwTab = new Rectangle();
  private int screwIndex;
  /**
   * Hit area of the hint's dismiss button, in game camera units.
   */
  private final Rectangle gotItTab = new Rectangle(13.5f, 1.5f, 5, 3.5f);
  private boolean pinHintOn = true;

  private Body body;
  private Body bodyJ1;
  private Body bodyJ2;

  private int i;
  private int j;
  private int k;

  private boolean anchor;

  public Fix(Control control) {
    super(control);
  }

  @Override
  void init() {
    screwTab.set(0, 16.5f, 3.1f, 3.5f);
    screwIndex = 0;
  }

  @Override
  void update() {
    if (!control.isFixing && has(screwTab)) {
      control.state = 0;
      control.hitbody = null;
      control.isFixing = true;
      // Index 1 picks the active screw icon; 0 is restored when fixing ends.
      screwIndex = 1;

    } else if (control.isFixing && !control.tutorial && pinHintOn) {
      if (gotItTab.contains(control.game.touch.x, control.game.touch.y)) {
        pinHintOn = false;
      }

    } else if (control.isFixing && control.rubeTouch.x != -1000) {

      // Cleared for each touch, so bodies found on different touches are never paired.
      bodyJ1 = null;
      bodyJ2 = null;
      for (i = 0; i < control.all.length; i++) {
        // body ends non-null only when some fixture contains the touch, since each miss resets it
        // and a hit breaks out.
        for (j = 0; j < control.all[i].getFixtureList().size; j++) {
          if (control.all[i].getFixtureList().get(j).testPoint(control.rubeTouch.x, control.rubeTouch.y)) {
            body = control.all[i];
            break;
          } else body = null;
        }
        if (body != null) {
          // These checks exclude several bodies from welding: those whose first fixture has
          // restitution above 1, the bomb, the pull-push body, anchors, bodies whose first joint
          // goes to an anchor, and the blower or anything jointed to it.
          if (body.getFixtureList().get(0).getRestitution() > 1) {
            body = null;
          }
        }
        if (body != null) {
          if (control.bomb != null) {
            if (body == control.bomb) {
              body = null;
            }
          }
        }
        if (body != null) {
          if (control.pullPush != null) {
            if (body == control.pullPush) {
              body = null;
            }
          }
        }
        if (body != null && control.anchor != null && body.getJointList().size > 0) {
          for (j = 0; j < control.anchor.length; j++) {
            if (body == control.anchor[j] || body.getJointList().get(0).other == control.anchor[j]) {
              body = null;
              break;
            }
          }
        }
        if (body != null) {
          if (control.blower != null) {
            if (body != control.blower) {
              for (k = 0; k < body.getJointList().size; k++) {
                if (body.getJointList().get(k).other == control.blower) {
                  body = null;
                  break;
                }
              }
            } else {
              body = null;
            }
          }
        }
        // The first eligible body fills bodyJ1, the second bodyJ2.
        if (body != null) {
          if (bodyJ1 == null) {
            bodyJ1 = body;
          } else {
            bodyJ2 = body;
          }
        }
        if (bodyJ1 != null && bodyJ2 != null) {
          // Welded bodies still collide with each other, and the weld anchor is the touch point in
          // world units.
          WeldJointDef weldDef = new WeldJointDef();
          weldDef.collideConnected = true;
          weldDef.initialize(bodyJ1, bodyJ2, new Vector2(control.rubeTouch.x, control.rubeTouch.y));
          control.load.mWorld.createJoint(weldDef);
          bodyJ1 = null;
          bodyJ2 = null;
          // At most one weld is made per touch.
          break;
        }
      }
      control.isFixing = false;
      screwIndex = 0;
    }
  }

  @Override
  void render(SpriteBatch batch) {

    batch.draw(control.screw[screwIndex], screwTab.x + 0.2f, screwTab.y + 0.8f,
            screwTab.getWidth() - 0.4f, screwTab.getHeight() - 0.5f);

    for (i = 0; i < control.moveBody.length; i++) {
      for (j = 0; j < control.moveBody[i].getJointList().size; j++) {
        anchor = false;
        // Joints to an anchor or the blower get no pin head.
        if (control.anchor != null) {
          for (k = 0; k < control.anchor.length; k++) {
            if (control.moveBody[i].getJointList().get(j).other == control.anchor[k]) {
              anchor = true;
              break;
            }
          }
        }
        if (!anchor && control.blower != null) {
          if (control.moveBody[i].getJointList().get(j).other == control.blower) {
            anchor = true;
          }
        }

        if (!anchor) {
          // Pin heads sit in world units at each joint's anchor B, so the projection switches to
          // rubeCam and then back to the game camera.
          batch.setProjectionMatrix(control.rubeCam.combined);
          batch.draw(control.pinHead, control.moveBody[i].getJointList().get(j).joint.getAnchorB().x - 0.15f,
                  control.moveBody[i].getJointList().get(j).joint.getAnchorB().y - 0.15f, 0.5f, 0.5f);
          batch.setProjectionMatrix(control.game.camera.combined);
        }
      }
    }

    if (pinHintOn && !control.tutorial) {
      if (control.isFixing) {
        // Drawn over a 32 by 20 area from the origin.
        batch.draw(control.pinHint, 0, 0, 32, 20);
      }
    }
  }

  @Override
  void bounds() {
    bounds(screwTab);
    bounds(gotItTab);
  }

  @Override
  void dispose() {
  }
}
