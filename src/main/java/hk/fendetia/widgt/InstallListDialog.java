/*
 * Lists downloaded apks and installs them, either one at a time as the user taps an entry or in
 * sequence automatically. Each apk file is expected at the downloader's default save root, under
 * an "apkfile" folder, with the file name derived from the entry's address. The automatic chain
 * depends on focus: each time the dialog regains focus, for instance after an installer screen
 * closes, it starts the next entry after 500 ms. Once every entry has been started, the next focus
 * gain dismisses the dialog. Call setData before showing the dialog so that the first focus gain
 * finds entries to install.
 */
package hk.fendetia.widgt;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrenia.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import hk.fendetia.entity.Apk;
import hk.fendetia.util.Utils;

import java.io.File;
import java.util.List;

public class InstallListDialog extends Dialog {
    /**
     * Index of the next list entry to install automatically. It goes back to 0 once every entry
     * has been started, and when setData replaces the list.
     */
    private int nextIndex=0;
    private final ListView mListView;
    private final QuickAdapter<Apk> mAdapter;
    private int mWidth;
    private int mHeight;

    public InstallListDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_installlist);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getScreen();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the screen width minus 300 px and the height is two thirds of the screen,
        // so a 1080x1920 display gives 780x1280.
        params.width = (mWidth - 300);
        params.height = (mHeight * 2 / 3);
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
        mListView = (ListView) findViewById(R.id.listview);

        // Each row shows only the apk's getCn_name value.
        mAdapter = new QuickAdapter<Apk>(getContext(), R.layout.item_install) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Apk apk) {
                helper.setText(R.id.tv_appname, apk.getCn_name());
            }
        };
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Apk apk = mAdapter.getItem(position);
                // The path is built from the save root plus "/apkfile/" plus the file name. A
                // manual tap does not advance nextIndex, so the automatic chain may start the same
                // apk again later.
                String prePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "apkfile" + File.separator;
                String filename = Utils.getFilename(apk.getAddress());
                Utils.installApp(getContext(),new File(prePath + filename));
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Each time focus returns, install the next apk in the list until all are done
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With an empty list nothing happens and the dialog stays open.
                    if (mAdapter.getCount() > 0) {
                        // Example with two entries. The first focus gain installs entry 0 and sets
                        // nextIndex to 1. The second installs entry 1 and sets it to 2. The third
                        // finds 2 equal to the count, so it dismisses the dialog and resets
                        // nextIndex to 0.
                        if (nextIndex == mAdapter.getCount()) {
                            dismiss();
                            nextIndex=0;
                        } else {
                            Apk apk = mAdapter.getItem(nextIndex);
                            String prePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "apkfile" + File.separator;
                            String filename = Utils.getFilename(apk.getAddress());
                            Utils.installApp(getContext(),new File(prePath + filename));
                            nextIndex++;
                        }
                    }
                }
            }, 500);
        }

    }

    /**
     * Replaces all entries; the automatic installs start again at the first.
     */
    public void setData(List listData) {
        // The list is cleared first so that entries from an earlier call do not remain alongside
        // the new ones.
        mAdapter.clear();
        mAdapter.addAll(listData);
        nextIndex = 0;
    }

    /**
     * Stores the default display's pixel size, which the constructor uses to size the window.
     */
    public void getScreen() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        mWidth = display.getWidth();//手机屏幕的宽度
        mHeight = display.getHeight();
    }
}
