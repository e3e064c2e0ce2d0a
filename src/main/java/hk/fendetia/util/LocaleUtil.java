/*
 * Each public method passes three variants of a text to pick, which chooses by the default Locale:
 * English for any language other than zh, traditional for Chinese in HK, TW or MO, and simplified
 * for every other Chinese locale.
 */
package hk.fendetia.util;

import android.content.Context;

import com.torrenia.R;

import hk.fendetia.entity.Apk;
import hk.fendetia.entity.Message;

import java.util.Locale;

/**
 * Picks the simplified Chinese, traditional Chinese or English text by the current locale.
 */
public class LocaleUtil {

    private static String pick(String cn, String hk, String en) {
        Locale locale = Locale.getDefault();
        // e.g. ja_JP returns en; zh_CN and a bare zh with an empty country return cn; zh_TW
        // returns hk.
        if (!locale.getLanguage().equals("zh")) return en;
        String country = locale.getCountry();
        return country.equals("HK") || country.equals("TW") || country.equals("MO") ? hk : cn;
    }

    public static String localeName(Apk apk) {
        return pick(apk.getCn_name(), apk.getHk_name(), apk.getEn_name());
    }

    public static String localeName(Message message) {
        return pick(message.getCn_content(), message.getHk_content(), message.getEn_content());
    }

    public static String localeDeclare(Context context) {
        return pick(context.getString(R.string.declare_cn), context.getString(R.string.declare_hk),
                context.getString(R.string.declare_en));
    }
}
