/*
 * Rotates the selected body while control.isRotating is set. It takes the angle from
 * control.angleRot in degrees, keeps the body's position and makes its joint partners dynamic.
 */
package obletix;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;

public class Rotate extends AbstractPlay {

  private boolean allow;
  private int i;
  public Rotate(Control control) {
    super(control);
  }

  @Override
  void init() {

  }

  @Override
  void update() {
    allow = true;
    // hitbody must be set. A body whose first joint goes to an anchor is never rotated, and
    // neither is the bomb.
    if (control.anchor != null) {
      for (i = 0; i < control.anchor.length; i++) {
        if (control.hitbody.getJointList().size > 0) {
          if (control.hitbody.getJointList().get(0).other == control.anchor[i]) {
            allow = false;
            break;
          }
        }
      }
    }
    if (allow) {
      if (control.bomb != null) {
        if (control.hitbody == control.bomb) {
          allow = false;
        }
      }
    }
    if (allow && control.isRotating) {
      control.state = 2;
      for (i = 0; i < control.hitbody.getJointList().size; i++) {
        control.hitbody.getJointList().get(i).other.setType(BodyDef.BodyType.DynamicBody);
      }
      control.hitbody.setTransform(control.hitbody.getPosition(), (float) Math.toRadians(control.angleRot));
      // Clears isMoving so a drag does not run alongside the rotation.
      control.isMoving = false;
    }
  }

  @Override
  void render(SpriteBatch batch) {

  }

  @Override
  void bounds() {

  }

  @Override
  void dispose() {

  }
}
