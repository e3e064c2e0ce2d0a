/*
 * Fetches a remote text file and turns its decrypted JSON into Apk objects. getJsonFromWeb hands
 * the raw body to an IRequstHandler callback. jsonToModel then passes that text and a name to
 * DES.decryptDES, reads the apk array from the result and maps it with fastjson.
 */
package hk.fendetia.util;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import hk.fendetia.entity.Apk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reco.frame.tv.TvHttp;
import reco.frame.tv.http.AjaxCallBack;

public class JsonParse {
    static String result = "";
    static String baseCrackUrl = "http://files.example/onekey/second_onekey_a_p_k.txt";
    static String baseInstallUrl = "http://install.example/install/install_property.txt";
    private static TvHttp tvHttp;

    public static void getJsonFromWeb(final  IRequstHandler handler, final Context context) {

        // Each call replaces the shared static client with one bound to the given context.
        tvHttp = new TvHttp(context);
        tvHttp.get(baseCrackUrl, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {

                        if (handler != null)
                            handler.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(context, "请求失败!!!", Toast.LENGTH_LONG).show();
                        if (handler != null)
                            handler.onFailed();
                    }
                }


        );
    }


    /**
     * Returns an empty list, not null, when decryption, JSON parsing or mapping fails, because the
     * exception is caught and the initial list is returned.
     */
    public static ArrayList<Apk> jsonToModel(String json, Context context, String name) {
        ArrayList<Apk> apks = new ArrayList<>();
        try {
            String s = DES.decryptDES(json, name);
            JSONObject obj = new JSONObject(s);
            JSONArray apkArray = obj.getJSONArray("apk");
            apks = (ArrayList<Apk>) JSON.parseArray(apkArray.toString(), Apk.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apks;
    }

    /**
     * Callback for getJsonFromWeb. It is package-private, so only classes in this package can
     * implement it.
     */
    interface IRequstHandler {
        public void onSuccess(String result);

        public void onFailed();
    }

    String fileName = "property.txt";
}
