/*
 * Shows a declaration notice that cannot be cancelled and that the user must accept or reject. The
 * text comes from the locale helper. "Read" opens a separate declare app if it is installed. "Yes"
 * closes the notice, records the acceptance in shared preferences and notifies the listener.
 * "Cancel" closes the notice and finishes the owning activity. Every button handler works through
 * getOwnerActivity, so construct the dialog with an Activity context.
 */
package hk.fendetia.widgt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torrenia.R;

import hk.fendetia.util.HttpUtil;
import hk.fendetia.util.LocaleUtil;
import hk.fendetia.util.SharedPreferencesUtil;
import hk.fendetia.util.Utils;

import java.util.HashMap;

public class NoticeDialog extends Dialog {
    private int mWidth;
    private int mHeight;
    /**
     * Optional. When it is null, "Yes" still dismisses the dialog and stores the flag.
     */
    public OnEnterListener mOnEnterListener;

    public interface OnEnterListener {
        void enter();
    }

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        setCanceledOnTouchOutside(false);
        setCancelable(false);//按对话框以外的地方不起作用。按返回键也不起作用
        // For any other kind of context no owner is set, so getOwnerActivity returns null inside
        // the button handlers.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        getScreen();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is set, as the screen width minus 300 px. The height is left to the theme
        // and layout.
        params.width = (mWidth - 300);
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
        Button btnYes = (Button) findViewById(R.id.btn_yes);
        // Gives "Yes" the initial focus, so key or remote navigation starts on accept.
        btnYes.requestFocus();
        TextView tvContent = ((TextView) findViewById(R.id.tv_content));
        tvContent.setText(LocaleUtil.localeDeclare(context));
        findViewById(R.id.btn_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to a short toast when that package is not installed.
                if (Utils.isAppInstalled(getOwnerActivity(), "com.appstore.declare")) {
                    HttpUtil.startApp(getOwnerActivity(), "com.appstore.declare");
                } else {
                    Toast.makeText(getOwnerActivity(), "open  failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The "declare" flag is saved as true only on this path. Cancel and Read never
                // write it.
                HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
                hashMap.put("declare", true);
                SharedPreferencesUtil.getinstance().setBooleanSharedPreferences(NoticeDialog.this.getOwnerActivity(), hashMap);
                if (mOnEnterListener != null) {
                    mOnEnterListener.enter();
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Rejecting the notice closes the owning activity as well as the dialog.
                NoticeDialog.this.getOwnerActivity().finish();
            }
        });
    }
    /**
     * Unlike the other dialogs, a change of focus triggers nothing here, so the notice stays open
     * when focus moves away.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Stores the default display's width and height in pixels.
     */
    public void getScreen() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        mWidth = d.getWidth();
        mHeight = d.getHeight();
    }

    /**
     * Replaces any previous listener. Only one is kept.
     */
    public void setOnEnterListener(OnEnterListener onEnterListener) {
        this.mOnEnterListener = onEnterListener;
    }
}
