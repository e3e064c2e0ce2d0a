// Stand-in for reco.frame.tv's AjaxParams, which no registry serves: the form fields of a TvHttp post.
package reco.frame.tv.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AjaxParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    /** A null value leaves the field out. */
    public void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public Set<Map.Entry<String, String>> entries() {
        return params.entrySet();
    }
}
