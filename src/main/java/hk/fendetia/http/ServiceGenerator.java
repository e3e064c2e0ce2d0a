package hk.fendetia.http;

import android.content.Context;

import hk.fendetia.util.Config;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Makes the store API services on Config.BASE, with a response cache in the app's cache folder.
 * One client serves them all, since OkHttp allows only one Cache open on a folder at a time.
 */
public class ServiceGenerator {
    private static OkHttpClient client;

    public static <S> S createService(Class<S> serviceClass, Context context) {
        File cacheDir = new File(context.getCacheDir(), "http");
        if (client == null || !client.cache().directory().equals(cacheDir)) {
            client = new OkHttpClient.Builder()
                    .cache(new Cache(cacheDir, 10 * 1024 * 1024))
                    .build();
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.BASE + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
