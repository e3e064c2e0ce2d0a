/*
 * Checks the rocket path animation and the evaluator behind it. At 200 ms after the button press,
 * the rocket must be partway up and off the straight line. A further second later, it must sit at
 * the end point and be hidden. A direct check of PathEvaluator confirms the cubic Bézier at its
 * midpoint.
 */
package hk.fendetia.animations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;
import com.torrenia.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathAnimationTest {

    @Test
    public void buttonFliesTheRocketAlongTheCurveThenHidesIt() {
        PathAnimationActivity a = Robolectric.setupActivity(PathAnimationActivity.class);
        View rocket = a.findViewById(R.id.rocket);
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        // The end point is half the screen width minus 50 to the right and half the height minus
        // 60 upward, so endY is negative.
        float endX = dm.widthPixels / 2 - 50, endY = -dm.heightPixels / 2 + 60;
        a.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AnimatorProxy proxy = AnimatorProxy.wrap(rocket);
        float x = proxy.getTranslationX(), y = proxy.getTranslationY();
        assertEquals(View.VISIBLE, rocket.getVisibility());
        assertTrue(y < 0 && y > endY);
        // off the straight line from (0,0) to the end: the path is curved
        assertTrue(Math.abs(x * endY - y * endX) > 100);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(endX, proxy.getTranslationX(), 0.01);
        assertEquals(endY, proxy.getTranslationY(), 0.01);
        assertEquals(View.GONE, rocket.getVisibility());
    }

    @Test
    public void evaluatorFollowsTheCubic() {
        // Trace with control points (0,0), (0,0), (4,8), (8,0) at t = 0.5, where the weights are
        // 1/8, 3/8, 3/8 and 1/8. That gives x = 3/8·4 + 1/8·8 = 2.5 and y = 3/8·8 = 3.
        PathPoint p = new PathEvaluator().evaluate(0.5f, PathPoint.moveTo(0, 0),
                PathPoint.curveTo(0, 0, 4, 8, 8, 0));
        assertEquals(2.5f, p.mX, 1e-4);
        assertEquals(3f, p.mY, 1e-4);
    }
}
