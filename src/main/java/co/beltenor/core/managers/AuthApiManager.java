/*
 * Base for API clients that builds one OkHttp client and Retrofit service per instance and also
 * serves as that client's interceptor and authenticator. Every outgoing request gets the app name
 * and API key headers, plus a Bearer token from getAccessToken when one exists and the request
 * carries no authorization header of its own. When the server answers 401, OkHttp calls
 * authenticate, which runs the subclass's refreshTokens and retries with the new token, or gives
 * up if no token is left. Subclasses supply token storage, the refresh call and the session.
 */
package co.beltenor.core.managers;

import android.content.Context;
import android.text.TextUtils;

import co.beltenor.core.utils.JsonDateSerializer;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class AuthApiManager<T> implements Interceptor, Authenticator {

    public final static String DEVICE = "x-device-tag";
    public final static String APIKEY = "x-apikey";
    public final static String APPNAME = "x-appname";
    public final static String AUTHORIZATION = "authorization";
    public final static String BEARER = "Bearer";
    public final static String ACCESSTOKEN_KEY = "accessToken";
    public final static String REFRESHTOKEN_KEY = "refreshToken";
    private T service;
    private Context context;
    private String apiKey;
    private String appName;

    protected AuthApiManager(Context context, Class<T> serviceClass, String apiUrl, String appName, String apiKey) {
        super();
        this.context = context;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Registered as a network interceptor, so headers are added to each request that actually
        // goes to the network, including redirects and the retries that authenticate returns.
        OkHttpClient client = new okhttp3.OkHttpClient.Builder().addNetworkInterceptor(this)
                .addInterceptor(loggingInterceptor).authenticator(this)
                .followRedirects(true).followSslRedirects(true)
                .connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build();

        // Dates in request and response bodies go through JsonDateSerializer instead of Gson's
        // default date handling.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(apiUrl).addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDateSerializer()).create()))
                .client(client).build();
        service = retrofit.create(serviceClass);

        // Assigned after the client is built; they are read only when a request runs, so they are
        // in place before the first call made through getService.
        this.apiKey = apiKey;
        this.appName = appName;
    }

    public abstract void refreshTokens() throws IOException;

    public abstract String getAccessToken();

    public abstract String getRefreshToken();

    public final T getService() {
        return service;
    }

    public abstract AuthSession getSession();

    public String getAppName() {
        return appName;
    }

    public String getApiKey() {
        return apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A request that already carries an authorization header keeps it, which also lets a retry
        // built by authenticate pass through with its refreshed token unchanged.
        if (authorizationTokenIsEmpty() || alreadyHasAuthorizationHeader(request)) {
            return chain.proceed(request.newBuilder().header(APPNAME, appName).header(APIKEY, apiKey).build());
        }

        return chain.proceed(request.newBuilder()
                .header(APPNAME, appName)
                .header(APIKEY, apiKey)
                .header(AUTHORIZATION, BEARER + " " + getAccessToken()).build());
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Runs on OkHttp's thread and blocks the failed call until the refresh finishes; an
        // IOException thrown here fails that call.
        refreshTokens();
        if (authorizationTokenIsEmpty()) {
            // Returning null tells OkHttp not to retry, so the caller receives the original 401
            // response.
            return null;
        }

        return response.request().newBuilder()
                .header(APPNAME, appName)
                .header(APIKEY, apiKey)
                .header(AUTHORIZATION, BEARER + " " + getAccessToken()).build();
    }

    private boolean authorizationTokenIsEmpty() {
        return TextUtils.isEmpty(getAccessToken());
    }

    private boolean alreadyHasAuthorizationHeader(Request request) {
        return !TextUtils.isEmpty(request.header(AUTHORIZATION));
    }
}
