package utils_tween;

/**
 * A point that the screens tween: x moves Home's play button and Levels' title, y the other
 * buttons and the completion panels.
 */
public class Particle {
    private float x, y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
