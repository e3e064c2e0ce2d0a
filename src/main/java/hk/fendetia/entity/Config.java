/*
 * Global settings held in public static fields that are not final, so any class can read them and
 * can also reassign them at runtime for every other reader.
 */
package hk.fendetia.entity;

public class Config {
    public static String Cookie = "Cookie";
    public static String ServerApi = "http://api.example/api/";
    public static String TEST_DATA_API = "http://api.example/api/app/?action=search_keyword&per_num=100&page=1";
    public static String apkDir = "/data/data/com.example.tv_helper";
    public static String TEST_GET_API = "http://api.example/api/app/?action=get_product_by_package&package=com.example.tv";
    public static String TEST_POST_API = "http://api.example/api/video/?action=video_play&id=134";
    public static String TEST_FILE_URL ="";
    public static String TEST_IMAGE_URL ="";
}
