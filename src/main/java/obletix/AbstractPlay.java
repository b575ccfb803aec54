/*
 * Base for the play tools that share one Control, each giving per-frame update, render, bounds and
 * lifecycle hooks.
 */
package obletix;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public abstract class AbstractPlay {

  Control control;

  public AbstractPlay(Control control) {
    this.control = control;
  }

  abstract void init();
  abstract void update();
  abstract void render(SpriteBatch batch);
  abstract void bounds();
  abstract void dispose();

  protected void bounds(Rectangle r1) {
  }

  /**
   * True when the latest touch, in game camera units, lies inside r.
   */
  protected boolean has(Rectangle r) {
    if (r.contains(control.game.touch.x, control.game.touch.y)) {
      return true;
    }
    return false;
  }
}
