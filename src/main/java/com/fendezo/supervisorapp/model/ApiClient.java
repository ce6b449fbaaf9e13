/*
 * Builds the Retrofit clients the app calls through: a login client made from one cached Retrofit,
 * and a Locus client rebuilt on every call with Basic credentials. Both start from getHttpClient,
 * whose interceptor can send each request to another server, and both deliver callbacks through
 * the mainThread executor and parse JSON with Gson.
 */
package com.fendezo.supervisorapp.model;

import android.os.Handler;
import android.os.Looper;

import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ConstantsURL;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients. Every call gives its full URL; when the system property supervisor.server is
 * set (e.g. http://127.0.0.1:8089), each request goes to that server instead, path and query kept.
 */
public class ApiClient {

    private static Retrofit retrofit;

    /**
     * Callbacks are delivered on the main thread, as Retrofit does on a device.
     */
    private static final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * Synchronized, so concurrent first calls still build only one Retrofit, with
     * ConstantsURL.TARGET as its base; every later call returns that same instance.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ConstantsURL.TARGET)
                    .client(getHttpClient().build())
                    .callbackExecutor(mainThread)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static ApiInterface getLoginClient() {
        return getRetrofit().create(ApiInterface.class);
    }

    /**
     * Locus client, signed in with the supervisor's Locus id and the stored "locus_pwd".
     */
    public static ApiInterface getLocusClient() {
        // The credentials are read when the client is built, so a Locus id or password stored
        // later only takes effect on the next getLocusClient call; a missing "locus_pwd" gives an
        // empty password.
        final String credentials = Credentials.basic(AppController.getCredentials().getLocus_id(),
                AppController.sharedPreferences.getString("locus_pwd", ""));
        OkHttpClient client = getHttpClient().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // header() replaces any Authorization header the request already carries instead
                // of adding a second one.
                return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(ConstantsURL.BASE_URL)
                .client(client)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class);
    }

    private static OkHttpClient.Builder getHttpClient() {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The property is read on every request, so setting or clearing it takes effect on
                // the next call without rebuilding any client.
                String server = System.getProperty("supervisor.server");
                if (server == null || server.isEmpty())
                    return chain.proceed(request);
                // Only scheme, host and port are taken from the property. For example, a request
                // to /orders?page=2 with the property pointing at port 8089 keeps /orders?page=2
                // and goes to that host on port 8089. A value that is not a valid http or https
                // URL makes HttpUrl.get throw.
                HttpUrl target = HttpUrl.get(server);
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
    }
}
