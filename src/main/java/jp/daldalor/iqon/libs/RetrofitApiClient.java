package jp.daldalor.iqon.libs;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the API, on the same host as ApiRequest. Services return JSONObject; with
 * withGson() they may return Gson models too (snake_case keys to camelCase fields), and with
 * withObservable() RxJava2 Observables. Callbacks run on the main thread.
 */
public class RetrofitApiClient {

    private static final String DEFAULT_HOST = "api.shop.example";

    private final Retrofit retrofit;

    private RetrofitApiClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <S> S createService(Class<S> service) {
        return retrofit.create(service);
    }

    /**
     * The error body of a failed response, e.g. {"message": "..."}.
     */
    public JSONObject parseError(Response<?> response) throws JSONException {
        try {
            return new JSONObject(response.errorBody().string());
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }

    public static class Builder {
        private String schema = "http";
        private String server;
        private String sessionKey;
        private boolean gson;
        private boolean observable;

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        /**
         * Sent as the "iqon_session" cookie, as the other API calls send it.
         */
        public Builder sessionKey(String key) {
            this.sessionKey = key;
            return this;
        }

        /**
         * A base URL in place of the default host.
         */
        public Builder server(String url) {
            this.server = url;
            return this;
        }

        public Builder withGson() {
            this.gson = true;
            return this;
        }

        public Builder withObservable() {
            this.observable = true;
            return this;
        }

        public RetrofitApiClient build() {
            String baseUrl = server != null ? server : schema + "://" + DEFAULT_HOST + "/";
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            if (sessionKey != null) {
                final String cookie = "iqon_session=" + sessionKey;
                client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Cookie", cookie).build()));
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(client.build())
                    .callbackExecutor(handler::post)
                    .addConverterFactory(new JSONObjectConverterFactory());
            if (gson) {
                builder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()));
            }
            if (observable) {
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            }
            return new RetrofitApiClient(builder.build());
        }
    }

    /**
     * Reads a response body into a JSONObject; other types go to the next converter.
     */
    private static class JSONObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return (Converter<ResponseBody, JSONObject>) body -> {
                try {
                    return new JSONObject(body.string());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            };
        }
    }
}
