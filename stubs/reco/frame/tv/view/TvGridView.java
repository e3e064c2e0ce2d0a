// Stand-in for reco.frame.tv's TvGridView, which no registry serves: a GridView that reports item clicks by view and position.
package reco.frame.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class TvGridView extends GridView {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public TvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(view, position);
            }
        });
    }
}
