package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class ApiClient {

        private static Retrofit retrofit = null;

        /** The filter service address: the system property "selfix.filters.baseUrl" if set, else the given one. */
        private static String baseUrl = System.getProperty("selfix.filters.baseUrl", "https://filters.service.example");

        /** Points later requests at another filter service (the shared client is rebuilt on next use). */
        public static void setBaseUrl(String url) {
            baseUrl = url;
            retrofit = null;
        }

        /**
         * Built once on first call, then shared by every request. If setting up the HttpLoggingInterceptor step
         * throws, the client is still built without it.
         */
        public static Retrofit getRetrofit() {
            if (retrofit == null) {
                OkHttpClient.Builder client = new OkHttpClient.Builder();
                try {
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    client.addInterceptor(interceptor);
                } catch (Exception e) {
                    Timber.e(e);
                }
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(baseUrl);
                builder.addConverterFactory(GsonConverterFactory.create());
                builder.client(client.build());
                // Callbacks touch the views: on the main thread, as Retrofit does on Android (said here, since its
                // own platform check reads the VM name)
                builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
                retrofit = builder.build();
            }
            return retrofit;
        }
}
