/*
 * Unscrew tool and deselection. Touching the unscrew tab removes every joint of the selected body
 * except those to anchors. Otherwise, a world touch while moving is not allowed drops the
 * selection and makes every body static.
 */
package obletix;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;

public class FixUndo extends AbstractPlay {

  final Rectangle unscrewTab = new Rectangle();
  private boolean isAnchor;
  private int i;
  private int j;

  public FixUndo(Control control) {
    super(control);
  }

  @Override
  void init() {
    isAnchor = false;
    unscrewTab.set(3.3f, 16.5f, 3.1f, 3.5f);
  }

  @Override
  void update() {
    // control.hitbody must be set whenever the tab is touched.
    if (has(unscrewTab)) {
      // destroying a joint shrinks the joint list, so the index only moves past kept anchor joints
      i = 0;
      while (i < control.hitbody.getJointList().size) {
        // With no anchors every joint is destroyed, each destroy moving the next one to index 0.
        if (control.anchor == null) {
          control.load.mWorld.destroyJoint(control.hitbody.getJointList().get(i).joint);
          continue;
        }
        isAnchor = false;
        for (j = 0; j < control.anchor.length; j++) {
          if (control.hitbody.getJointList().get(i).other == control.anchor[j]) {
            isAnchor = true;
            i++;
            break;
          }
        }
        if (!isAnchor) {
          control.load.mWorld.destroyJoint(control.hitbody.getJointList().get(i).joint);
        }
      }

    } else if (!control.allow && control.rubeTouch.x != -1000) {
      control.state = 0;
      control.hitbody = null;
      // Moving both frames to -1000 stops later contains checks from matching a touch.
      control.selected.setPosition(-1000, -1000);
      control.rotated.setPosition(-1000, -1000);
      for (i = 0; i < control.all.length; i++) {
        // Static bodies stop physics from moving anything while nothing is selected.
        control.all[i].setType(BodyDef.BodyType.StaticBody);
      }
    }
  }

  @Override
  void render(SpriteBatch batch) {

    batch.draw(control.unscrew, unscrewTab.x + 0.2f, unscrewTab.y + 0.8f,
            unscrewTab.getWidth() - 0.4f, unscrewTab.getHeight() - 0.7f);

  }

  @Override
  void bounds() {
    bounds(unscrewTab);
  }

  @Override
  void dispose() {

  }
}
