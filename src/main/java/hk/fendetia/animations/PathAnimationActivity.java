/*
 * Flies the rocket image along a curved path when the button is tapped. A click calls doAnimation,
 * which wraps the rocket in an AnimatorProxy and builds a curve scaled to the display size. It
 * hands the curve's points to an ObjectAnimator that targets the activity's own "buttonLoc"
 * property. The animator interpolates between points with PathEvaluator and calls setButtonLoc on
 * each frame, which moves the proxy by translation. mButtonProxy is set only inside doAnimation,
 * so setButtonLoc depends on that call coming first.
 */
package hk.fendetia.animations;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.torrenia.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

public class PathAnimationActivity extends Activity {

    Button mButton;
    ImageView mRoket;
    AnimatorProxy mButtonProxy;

    PathEvaluator mEvaluator = new PathEvaluator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pathanimator);

        mButton = (Button) findViewById(R.id.button);
        mRoket = (ImageView) findViewById(R.id.rocket);

        mButton.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                doAnimation();
            }
        });
    }

    private void doAnimation() {

        mButtonProxy = AnimatorProxy.wrap(mRoket);
        AnimatorPath path = new AnimatorPath();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        path.moveTo(0,0);
        // Coordinates are pixel offsets from the rocket's laid-out position, with negative y
        // meaning above it; on a 1080x1920 display the last two pairs become (370, -430) and (490,
        // -900).
        path.curveTo(0, 0, w / 4 + 100, -h / 4 + 50, w / 2 - 50, -h / 2 + 60);

        // 沿着路径移动，propertyName "buttonLoc" 对应 setButtonLoc
        final ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
                new PathEvaluator(), path.getPoints().toArray());
        // 需要使用AnimatorSet的话就可以同时播放更多的动画
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        // Duration and interpolator set on the AnimatorSet are passed down to its child animator,
        // so the flight lasts 800 ms and slows toward the end.
        set.setDuration(800);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The rocket can start hidden, because it is made visible only once the animation
                // begins.
                mRoket.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRoket.clearAnimation();
                mRoket.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        System.out.println(Thread.currentThread());
                    }
                 }, 2000);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();  
    }

    /**
     * Called by reflection from the "buttonLoc" property name, so it must stay public with this
     * name and a PathPoint parameter; mButtonProxy must already be set by doAnimation.
     */
    public void setButtonLoc(PathPoint newLoc) {
        System.out.println("~~~~~~~~~~~~~~"+newLoc.mX);
        mButtonProxy.setTranslationX(newLoc.mX);
        mButtonProxy.setTranslationY(newLoc.mY);
    }

}
