/*
 * Compares the server's Version with the installed versionCode and, when the server's is higher,
 * shows a dialog whose one button downloads the apk at Version.getAddress through the given
 * TvHttp. The file goes into the folder from HttpUtil.getSDPath and is then handed to the package
 * installer. Only onSuccess is handled, so a failed download installs nothing.
 */
package hk.fendetia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import com.torrenia.R;

import hk.fendetia.entity.Version;
import hk.fendetia.util.HttpUtil;
import hk.fendetia.util.Utils;

import java.io.File;

import reco.frame.tv.TvHttp;
import reco.frame.tv.http.AjaxCallBack;

/**
 * Self update: offers the store's newer version, fetches its apk and installs it.
 */
public class UpdateManager {
    private final Context mContext;
    private final Version mVersion;
    private final TvHttp mTvHttp;

    public UpdateManager(Context context, Version version, TvHttp tvHttp) {
        mContext = context;
        mVersion = version;
        mTvHttp = tvHttp;
    }

    /** True when the server's version is newer than the installed one; the update is then offered. */
    public boolean checkVersion() {
        // Utils.getVersion gives 0 for an absent package; equal codes count as up to date, e.g.
        // server 12 against installed 12 returns false and shows nothing.
        if (mVersion.getVersion_code() <= Utils.getVersion(mContext, mContext.getPackageName())) {
            return false;
        }
        // No negative button and setCancelable(false), so the back key cannot dismiss it and
        // accepting is the only way out.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.update_title)
                .setMessage(mContext.getString(R.string.update_message) + " V" + mVersion.getVersion_name())
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();
                    }
                }).create();
        // AlertDialog creates its buttons only once shown, so getButton and the styling below must
        // follow show().
        dialog.show();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_dialog_selector));
        return true;
    }

    private void downloadApk() {
        String target = HttpUtil.getSDPath(mContext) + Utils.getFilename(mVersion.getAddress());
        mTvHttp.download(mVersion.getAddress(), target, new AjaxCallBack<File>() {
            @Override
            public void onSuccess(File file) {
                // installApp starts the system installer as a new task.
                Utils.installApp(mContext, file);
            }
        });
    }
}
