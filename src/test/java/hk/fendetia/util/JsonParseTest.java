/*
 * Fetches the apk list with JsonParse.getJsonFromWeb, then decrypts and parses it with Config.key,
 * and checks that text which is not valid ciphertext parses to an empty list.
 */
package hk.fendetia.util;

import static org.junit.Assert.*;

import android.content.Context;

import hk.fendetia.StoreTestSupport;
import hk.fendetia.entity.Apk;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {

    @Test
    public void fetchesDecryptsAndParsesTheApkList() throws Exception {
        StoreTestSupport.useStore();
        Context ctx = RuntimeEnvironment.getApplication();
        AtomicReference<String> text = new AtomicReference<>();
        JsonParse.getJsonFromWeb(new JsonParse.IRequstHandler() {
            public void onSuccess(String result) {
                text.set(result);
            }

            public void onFailed() {
            }
        }, ctx);
        // onFailed leaves text null, so a failed fetch never lets this wait pass.
        StoreTestSupport.await(() -> text.get() != null);

        // Config.key is also the DES key and IV that StoreServer.encrypt uses.
        List<Apk> apks = JsonParse.jsonToModel(text.get(), ctx, Config.key);
        assertFalse(apks.isEmpty());
        assertEquals("com.example.livetv1", apks.get(0).getPackage_name());
        for (Apk apk : apks) assertEquals(1, apk.getOnekeydown());

        // Base64 that does not decrypt under the key gives an empty list rather than an exception.
        assertTrue(JsonParse.jsonToModel("bm90IGNpcGhlcg==", ctx, Config.key).isEmpty());
    }
}
