/*
 * Holds app-wide constants: endpoint URLs built from one base address, cache file names, and the
 * cache lifetime that HttpUtil.isCacheDataFailure checks against.
 */
package hk.fendetia.util;

public class Config {
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";//秘钥

    /**
     * Each endpoint URL appends its path to BASE, so changing BASE moves all of them together.
     */
    public static final String BASE = "http://store-api.example/appstore/api/v1";
    public static final String BASE_IP = BASE + "/ip";
    public static final String BASE_VERIFY_URL = BASE + "/verify";
    public static final String BASE_LIVE_URL = BASE + "/channel";
    public static final String BASE_MESSAGE_URL = BASE + "/msg";
    public static final String BASE_TIME_URL = BASE + "/time";
    public static final String BASE_VERSION_URL = BASE + "/version";
    public static final String BASE_IMAGE = "http://store-api.example/";
    public static final int INVALID = -1;
    public static final String ACTION_DOWNLOADING = "hk.fendetia.service.downloading";

    public static final String LIVE_CACHE = "live_cache";
    public static final String DEMAND_CACHE = "demand_cache";
    public static final String COMPLEX_CACHE = "complex_cache";
    /**
     * 10 * 1000 ms, so a cache file older than ten seconds counts as expired.
     */
    public static final long CACHE_TIME = 10 * 1000; //ms
    public static final String key = "YOUR_KEY";



}
