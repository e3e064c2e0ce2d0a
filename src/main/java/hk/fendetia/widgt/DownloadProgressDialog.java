/*
 * Shows a download progress dialog that the user cannot dismiss by touching outside or pressing
 * back. The caller pushes the app name, a text label and a progress value through setInfo as the
 * download advances. Both the cancel button and any loss of window focus pause every
 * FileDownloader task and close the dialog.
 */
package hk.fendetia.widgt;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.liulishuo.filedownloader.FileDownloader;

public class DownloadProgressDialog extends Dialog {
    private int mWidth;
    private int mHeight;
    private final TextView mTvAppname;
    private final TextView mTvNumber;
    private final NumberProgressBar mProgressBar;

    public DownloadProgressDialog(Context context, int theme) {
        super(context, theme);
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_downloadprogress);
        setCanceledOnTouchOutside(false);
        setCancelable(false);//按对话框以外的地方不起作用。按返回键也不起作用
        // Must run before the width is computed, because mWidth stays 0 until getScreen fills it.
        getScreen();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dialog is 300 px narrower than the screen, so a 1080 px wide display gives 780 px.
        // The height follows the content.
        params.width = (mWidth - 300);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
        mTvAppname = ((TextView) findViewById(R.id.tv_appname));
        mTvNumber = ((TextView) findViewById(R.id.tv_number));
        mProgressBar = ((NumberProgressBar) findViewById(R.id.progressBar));
        Button btnCancel = ((Button) findViewById(R.id.btn_cancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pauseAll pauses every download in the FileDownloader instance, not only the one
                // shown here.
                FileDownloader.getImpl().pauseAll();
                DownloadProgressDialog.this.dismiss();
            }
        });
    }

    public void setInfo(String appname, String tvNumber, int progress) {
        // The title string is followed by five spaces and then the app name.
        mTvAppname.setText(getContext().getResources().getString(R.string.downloading_title) + "     " + appname);
        mTvNumber.setText(tvNumber);
        // The value is handed to the bar unchanged, with no clamping here.
        mProgressBar.setProgress(progress);
    }

    /**
     * Stores the default display's width and height in pixels.
     */
    public void getScreen() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        mWidth = display.getWidth();//手机屏幕的宽度
        mHeight = display.getHeight();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, for example when another window takes over, has the same effect as
        // pressing cancel: all downloads pause and the dialog closes.
        if (hasFocus == false) {
            FileDownloader.getImpl().pauseAll();
            DownloadProgressDialog.this.dismiss();
        }
    }
}
