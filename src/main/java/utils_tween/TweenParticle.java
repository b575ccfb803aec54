/*
 * Adapts Particle to the tween engine's accessor interface, so that a tween of type X drives its x
 * and type Y its y, each through a single float slot.
 */
package utils_tween;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tween type 1 moves a Particle's x, type 2 its y.
 */
public class TweenParticle implements TweenAccessor<Particle> {
    public static final int X = 1, Y = 2;

    @Override
    public int getValues(Particle target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case X:
                returnValues[0] = target.getX();
                return 1;
            case Y:
                returnValues[0] = target.getY();
                return 1;
            default:
                // Any other tween type reports zero values, and setValues leaves the particle
                // untouched for it.
                return 0;
        }
    }

    @Override
    public void setValues(Particle target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case X:
                target.setX(newValues[0]);
                break;
            case Y:
                target.setY(newValues[0]);
                break;
        }
    }
}
