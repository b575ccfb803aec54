/*
 * Drags the selected body. A touch starts a drag if it lands inside the selection frame, or lands
 * outside the rotation frame but within a short radius of a hitbody fixture. Otherwise, unless
 * rotating, the selection is dropped and every body made static. While dragging, the body follows
 * the finger at the offset measured when the drag began.
 */
package obletix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

public class Move extends AbstractPlay {

  private final Vector3 pos = new Vector3();
  private final Vector3 distance = new Vector3();

  private final Vector2 touchPt = new Vector2();
  private final Vector2 extendedPt = new Vector2();
  private float rayAngle;
  private float rayLen;

  private int i;

  public Move(Control control) {
    super(control);
  }

  @Override
  void init() {

  }

  @Override
  void update() {

    // While a touch is present, control.hitbody must be set, since its fixtures are read first.
    if (control.rubeTouch.x != -1000) {
      control.isMoving = false;
      for (i = 0; i < control.hitbody.getFixtureList().size; i++) {
        if (control.selected.contains(control.rubeTouch.x, control.rubeTouch.y)) {
          // Offset from touch to body centre, so the body keeps its grip point instead of jumping:
          // a body at (5,5) touched at (4,6) stores (1,-1).
          distance.x = control.hitbody.getPosition().x - control.rubeTouch.x;
          distance.y = control.hitbody.getPosition().y - control.rubeTouch.y;
          control.isMoving = true;
          break;
        } else if (!control.rotated.contains(control.rubeTouch.x, control.rubeTouch.y)) {
          if (rayCasting(control.hitbody.getFixtureList().get(i))) {
            distance.x = control.hitbody.getPosition().x - control.rubeTouch.x;
            distance.y = control.hitbody.getPosition().y - control.rubeTouch.y;
            control.isMoving = true;
            break;
          }
        }
      }

      if (!control.isMoving && !control.isRotating) {
        if (!control.rotated.contains(control.rubeTouch.x, control.rubeTouch.y)) {
          control.state = 0;
          control.allow = false;
          control.hitbody = null;
          control.selected.setPosition(-1000, -1000);
          control.rotated.setPosition(-1000, -1000);
          for (i = 0; i < control.all.length; i++) {
            control.all[i].setType(BodyDef.BodyType.StaticBody);
          }
          pos.set(-1000, -1000, -1000);
        }
      }
    }

    if (control.isMoving && !control.isRotating) {
      if (Gdx.input.isTouched()) {
        // Screen coordinates are unprojected through rubeCam into world units, and the body keeps
        // its angle.
        control.rubeCam.unproject(pos.set(Gdx.input.getX(), Gdx.input.getY(), 0));
        control.hitbody.setTransform(pos.x + distance.x, pos.y + distance.y, control.hitbody.getAngle());
        control.selected.setPosition(control.hitbody.getPosition().x - control.selected.width / 2,
                control.hitbody.getPosition().y - control.selected.height / 2);
      }
    }
  }

  /**
   * Sweeps points on a circle of radius 1.1 × rubeCam.zoom around the touch, from 0.1 rad in 0.01
   * rad steps, and stops at the first point inside the fixture. The last point swept is tested
   * again, so the result is true only when the sweep stopped on a hit.
   */
  private boolean rayCasting(Fixture fixture) {
    rayAngle = 0.1f;
    rayLen = 1.1f * control.rubeCam.zoom;
    touchPt.set(control.rubeTouch.x, control.rubeTouch.y);
    while (rayAngle < 6.3006387f) {
      extendedPt.set(touchPt.x + (float) (rayLen * Math.sin(rayAngle)), touchPt.y + (float) (rayLen * Math.cos(rayAngle)));
      if (fixture.testPoint(extendedPt.x, extendedPt.y)) {
        break;
      }
      rayAngle += 0.01f;
    }
    if (fixture.testPoint(extendedPt.x, extendedPt.y)) {
      return true;
    }
    return false;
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
