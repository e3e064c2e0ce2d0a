// Stand-in for reco.frame.tv's TvHttp, which no registry serves: real HTTP on OkHttp, callbacks on the main thread.
package reco.frame.tv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import reco.frame.tv.http.AjaxCallBack;
import reco.frame.tv.http.AjaxParams;

public class TvHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TvHttp(Context context) {
    }

    public void get(String url, AjaxCallBack<String> callBack) {
        send(new Request.Builder().url(url).build(), null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entries()) {
            body.add(e.getKey(), e.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()).build(), null, callBack);
    }

    /** Fetches url into the file target. */
    public void download(String url, String target, AjaxCallBack<File> callBack) {
        send(new Request.Builder().url(url).build(), new File(target), callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> void send(Request request, final File target, final AjaxCallBack<T> callBack) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e, 0, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        fail(null, response.code(), response.message());
                        return;
                    }
                    final Object result;
                    if (target == null) {
                        result = response.body().string();
                    } else {
                        target.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(target)) {
                            out.write(response.body().bytes());
                        }
                        result = target;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess((T) result);
                        }
                    });
                } catch (IOException e) {
                    fail(e, 0, e.toString());
                } finally {
                    response.close();
                }
            }

            private void fail(final Throwable t, final int errorNo, final String strMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(t, errorNo, strMsg);
                    }
                });
            }
        });
    }
}
