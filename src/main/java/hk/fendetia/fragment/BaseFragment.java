/*
 * Base fragment that caches localized strings and context references for subclasses and offers
 * helpers. onCreate loads thirteen resource strings and stores the host activity and its
 * application context, so these protected fields stay null until it has run. doAnimation flies a
 * given view along a curve scaled to the display, and an ObjectAnimator calls setButtonLoc on each
 * frame to move it. getVersion reads a package's installed versionCode.
 */
package hk.fendetia.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torrenia.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import hk.fendetia.animations.AnimatorPath;
import hk.fendetia.animations.PathEvaluator;
import hk.fendetia.animations.PathPoint;

public class BaseFragment extends Fragment {

    protected  String STRING_OPEN;
    protected  String STRING_CANCEL;
    protected  String STRING_UNIST;
    protected  String STRING_ISDOWNLOAD;
    protected  String STRING_COVER;
    protected  String STRING_NOTICE;
    protected  String STRING_DOWNLOAD;
    protected  String STRING_NETERROR;
    protected  String STRING_DOWNLOADING;
    protected  String STRING_DOWNLOAD_CANCEL;
    protected  String STRING_ADD_DOWNLOAD_QUEUE;
    protected  String STRING_EXIST_QUEUE;
    protected  String STRING_MAC;
    /**
     * The application context rather than the activity, so it can be held longer than the activity
     * itself.
     */
    protected  Context       context;
    /**
     * Shared by every doAnimation call. Each call replaces it, so setButtonLoc moves the most
     * recently wrapped view, even for frames of an earlier animation that is still running.
     */
    protected AnimatorProxy mButtonProxy;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STRING_OPEN                 =   getResources().getString(R.string.open);
        STRING_CANCEL               =   getResources().getString(R.string.Cancel);
        STRING_UNIST                =   getResources().getString(R.string.uninstall);
        STRING_ISDOWNLOAD           =   getResources().getString(R.string.isDownload);
        STRING_COVER                =   getResources().getString(R.string.cover);
        STRING_NOTICE               =   getResources().getString(R.string.notice);
        STRING_DOWNLOAD             =   getResources().getString(R.string.download);
        STRING_NETERROR             =   getResources().getString(R.string.NetError);
        STRING_DOWNLOADING          =   getResources().getString(R.string.downloading);
        STRING_DOWNLOAD_CANCEL      =   getResources().getString(R.string.download_cancel);
        this.STRING_ADD_DOWNLOAD_QUEUE = getResources().getString(R.string.add_queue);
        this.STRING_EXIST_QUEUE     =       getResources().getString(R.string.exist_queue);
        this.STRING_MAC = getResources().getString(R.string.Device_ID);
        // getActivity is non-null here because a fragment's onCreate runs after it is attached, so
        // the next line can dereference it.
        this.activity   =      this.getActivity();
        this.context    =       activity.getApplicationContext();


    }
    protected  FragmentActivity activity;

    /**
     * Shows the view when the animation starts and hides it 500 ms after it ends, so callers can
     * pass a view that begins hidden.
     */
    protected  void doAnimation(final View view) {

        mButtonProxy = AnimatorProxy.wrap(view);
        AnimatorPath path = new AnimatorPath();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        path.moveTo(0,0);
        // Pixel offsets from the view's layout position, with negative y meaning upward. On
        // 1080x1920 the last two pairs become (370, -430) and (440, -890), which ends 50 px
        // further left and 10 px lower than the same curve in PathAnimationActivity.
        path.curveTo(0, 0, w / 4 + 100, -h / 4 + 50, w / 2 - 100, -h / 2 + 70);

        // 沿着路径移动，propertyName "buttonLoc" 对应 setButtonLoc
        final ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
                new PathEvaluator(), path.getPoints().toArray());
        // 需要使用AnimatorSet的话就可以同时播放更多的动画
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        // The set passes its settings to the child animator: 800 ms, slowing toward the end.
        set.setDuration(800);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                 // new Handler() binds to the looper of the thread running this callback; the 500
                 // ms delay leaves the view resting at the end of the curve before it is hidden.
                 new Handler().postDelayed(new Runnable(){
                        public void run() {
                            view.clearAnimation();
                            view.setVisibility(View.GONE);
                        }
                     }, 500);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Found by reflection from the "buttonLoc" name, so it must stay public with this name and
     * signature. It throws NullPointerException if mButtonProxy is still null, which means
     * doAnimation has not run yet.
     */
    public void setButtonLoc(PathPoint newLoc) {
        mButtonProxy.setTranslationX(newLoc.mX);
        mButtonProxy.setTranslationY(newLoc.mY);
    }

    /**
     * Returns the installed versionCode of the package, or 0 when the package is missing or the
     * lookup fails. A detached fragment's null activity also ends up in the catch and returns 0,
     * so 0 cannot tell these cases apart.
     */
    public int  getVersion(String   packageName)
    {
        int  version = 0;
        try {
            PackageManager  pm = getActivity().getPackageManager();
            // Flags 0 ask for basic package info, which already includes versionCode.
            PackageInfo  pi    =   pm.getPackageInfo(packageName, 0);
            version            =   pi.versionCode;
            return  version;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return   version;
    }

}
