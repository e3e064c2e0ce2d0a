// Stand-in for reco.frame.tv's TvSlowViewPager, which no registry serves: the screens' ViewPager.
package reco.frame.tv.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TvSlowViewPager extends ViewPager {

    public TvSlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
