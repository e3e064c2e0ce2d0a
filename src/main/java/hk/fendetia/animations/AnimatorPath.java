package hk.fendetia.animations;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The points an animation moves through, made with moveTo and curveTo.
 */
public class AnimatorPath {
    private final ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    /** A cubic Bézier curve from the last point to (x, y) through two control points. */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
