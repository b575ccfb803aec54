/*
 * Selects a movable body near a touch and decides whether it may be moved. A touch starts a
 * circular search for a body in control.moveBody. The body found becomes control.hitbody, the
 * selection frame is centred on it and its angle is copied. Every joint partner is then checked,
 * and only if all pass are those partners made dynamic to follow it. A refusal leaves
 * control.allow false for the other tools.
 */
package obletix;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;

public class Elect extends AbstractPlay{

  private final Vector2 touchPt = new Vector2();
  private final Vector2 extendedPt = new Vector2();
  private float rayAngle;
  private float rayLen;

  private int i;
  private  int j;

  public Elect (Control control) {
    super(control);
  }

  @Override
  void init() {

  }

  @Override
  void update() {
    // Cleared each frame, so moving is permitted only in a frame whose checks pass.
    control.allow = false;

    if (control.rubeTouch.x != -1000) { // -1000 marks that there is no touch
      rayCasting();
    }

    if (control.hitbody != null) {
      control.state = 1;
      control.allow = true;
      control.selected.setPosition(control.hitbody.getPosition().x - control.selected.width / 2,
              control.hitbody.getPosition().y - control.selected.height / 2);
      control.angleRot = (float) Math.toDegrees(control.hitbody.getAngle());
    }

    if (control.allow) {
      // A selected body with no joints keeps allow true but turns nothing dynamic.
      if (control.hitbody.getJointList().size >= 1) {

        for (i = 0; i < control.hitbody.getJointList().size; i++) {

          // A partner jointed to more than one body refuses the move outright.
          if (control.hitbody.getJointList().get(i).other.getJointList().size <= 1) {
            for (j = 0; j < control.statics.length; j++) {
              if (control.hitbody.getJointList().get(i).other == control.statics[j]) {
                control.allow = false;
                break;
              }
            }

            if (control.allow) {
              for (j = 0; j < control.kinematic.length; j++) {
                if (control.hitbody.getJointList().get(i).other == control.kinematic[j]) {
                  control.allow = false;
                  break;
                }
              }
            }

            if (control.allow) {
              // Each pass overwrites allow, so it ends true only when the partner matches some
              // moveBody entry.
              for (j = 0; j < control.moveBody.length; j++) {
                if (control.hitbody.getJointList().get(i).other == control.moveBody[j]) {
                  control.allow = true;
                  break;
                } else {
                  control.allow = false;
                }
              }
            }

            // Being jointed to an anchor or to the blower permits the move even when the checks
            // above refused it.
            if (control.anchor != null) {
              for (j = 0; j < control.anchor.length; j++) {
                if (control.hitbody.getJointList().get(i).other == control.anchor[j]) {
                  control.allow = true;
                  break;
                }
              }
            }
            if (!control.allow) {
              if (control.blower != null) {
                if (control.hitbody.getJointList().get(i).other == control.blower) {
                  control.allow = true;
                }
              }
            }

          } else {
            control.allow = false;
          }

          // The first refusing joint ends the scan.
          if (!control.allow) {
            break;
          }
        }
        if (control.allow) {
          for (i = 0; i < control.hitbody.getJointList().size; i++) {
            control.hitbody.getJointList().get(i).other.setType(BodyDef.BodyType.DynamicBody);
          }
        }
      }

    } else {
      control.isMoving = false;
    }
  }

  /**
   * Samples points on a circle of radius 1.0 × rubeCam.zoom around the touch, from 0.1 rad in 0.01
   * rad steps, so the reach scales with zoom. The first moveBody fixture containing a sample
   * becomes hitbody and ends the sweep, which runs only while nothing is selected.
   */
  private void rayCasting() {
    rayAngle = 0.1f;
    rayLen = 1.0f * control.rubeCam.zoom;
    touchPt.set(control.rubeTouch.x, control.rubeTouch.y);
    while (control.hitbody == null && rayAngle < 6.3006387f) {
      extendedPt.set(touchPt.x + (float) (rayLen * Math.sin(rayAngle)), touchPt.y + (float) (rayLen * Math.cos(rayAngle)));
      for (i = 0; i < control.moveBody.length; i++) {
        for (j = 0; j < control.moveBody[i].getFixtureList().size; j++) {
          if (control.moveBody[i].getFixtureList().get(j).testPoint(extendedPt.x, extendedPt.y)) {
            control.hitbody = control.moveBody[i];
            break;
          }
        }
        if (control.hitbody != null) {
          break;
        }
      }
      rayAngle += 0.01f;
    }
  }

  @Override
  void render(SpriteBatch batch) {
    // Draws the highlight in the rotated frame, turned about its centre by the body's angle.
    if (control.hitbody != null) {
      batch.draw(control.select, control.rotated.getX(), control.rotated.getY(), control.rotated.width / 2,
              control.rotated.height / 2, control.rotated.width, control.rotated.height, 1, 1,
              control.angleRot);
    }
  }

  @Override
  void bounds() {
  }

  @Override
  void dispose() {
  }
}
