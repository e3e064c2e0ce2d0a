/*
 * Shared public static, non-final strings: three action names and a two-entry array of test
 * download URLs.
 */
package hk.fendetia;

public class Canstant {


    public static String ACTION_load = "ACTION_LOAD";
    public static String ACTION_START = "ACTION_START";
    public static String ACTION_SUCCESS = "ACTION_SUCCESS";

    //给一个测试用例的地址
    public static String[] URLS = new String[]{
            "http://10.70.30.20/lls.apk",
            "http://10.70.30.20/song.mp3",
    };
}
