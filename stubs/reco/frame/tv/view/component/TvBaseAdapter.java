// Stand-in for reco.frame.tv's TvBaseAdapter, which no registry serves: the adapter base of TvGridView.
package reco.frame.tv.view.component;

import android.widget.BaseAdapter;

public abstract class TvBaseAdapter extends BaseAdapter {
}
