/*
 * Used by an animator on the points of an AnimatorPath: it gets two consecutive PathPoints and a
 * fraction t, and the end point's operation chooses a cubic Bézier, a straight line or a jump. The
 * result is a new LINE point holding only x and y.
 */
package hk.fendetia.animations;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * The point at a fraction of the way from one PathPoint to the next, along the end point's curve.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        float x, y;
        // B(t) = (1-t)^3·P0 + 3(1-t)^2·t·C0 + 3(1-t)·t^2·C1 + t^3·P1, with P0 from the start point
        // and both controls from the end point; at t = 0.5 the weights are 0.125, 0.375, 0.375,
        // 0.125.
        if (endValue.mOperation == PathPoint.CURVE) {
            float oneMinusT = 1 - t;
            x = oneMinusT * oneMinusT * oneMinusT * startValue.mX
                    + 3 * oneMinusT * oneMinusT * t * endValue.mControl0X
                    + 3 * oneMinusT * t * t * endValue.mControl1X
                    + t * t * t * endValue.mX;
            y = oneMinusT * oneMinusT * oneMinusT * startValue.mY
                    + 3 * oneMinusT * oneMinusT * t * endValue.mControl0Y
                    + 3 * oneMinusT * t * t * endValue.mControl1Y
                    + t * t * t * endValue.mY;
        } else if (endValue.mOperation == PathPoint.LINE) {
            // Linear interpolation, e.g. x from 0 to 100 at t = 0.25 gives 25.
            x = startValue.mX + t * (endValue.mX - startValue.mX);
            y = startValue.mY + t * (endValue.mY - startValue.mY);
        } else {
            // MOVE jumps to the end point for every t.
            x = endValue.mX;
            y = endValue.mY;
        }
        return PathPoint.atPoint(x, y);
    }
}
