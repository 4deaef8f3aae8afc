/*
 * Builds the app's one Retrofit for the shop and signs each request on its way out. getClient
 * caches the Retrofit and builds it again only when shopUrl changes, so the system property can
 * redirect calls while the app runs. Its OkHttp interceptor passes every request through sign,
 * which adds the OAuth query parameters, builds the base string from the method, the URL and the
 * parameters, and appends the HMAC-SHA1 signature as one more query parameter. Replies go to the
 * scalars converter first, then to Gson.
 */
package ir.pribedex.konjed.RestApi;

import ir.pribedex.konjed.Oauth.OAuthEncoder;
import ir.pribedex.konjed.Oauth.OAuthException;
import ir.pribedex.konjed.Oauth.ParametersList;
import ir.pribedex.konjed.builder.Base64;

import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit of the shop's REST root. Every request is signed with OAuth 1.0a (one legged,
 * HMAC-SHA1, parameters in the query string), as WooCommerce wants it over plain HTTP.
 */
public class ApiClient {

    public static final String CONSUMER_KEY = "ck_konjed";
    public static final String CONSUMER_SECRET = "cs_konjed";

    /** Wallet top-up amount, set by WalletFragment and read by API.increasePrice. */
    public static int INCREASED_PRICE;

    private static Retrofit retrofit = null;
    /**
     * One generator serves all nonces, so two requests made in the same second still get different
     * nonces.
     */
    private static final SecureRandom random = new SecureRandom();

    /** The shop's address; the system property konjed.shop points it at another server. */
    public static String shopUrl() {
        return System.getProperty("konjed.shop", "https://shop.example/");
    }

    /** The SMS gateway's address; the system property konjed.sms points it at another server. */
    public static String smsUrl() {
        return System.getProperty("konjed.sms", "https://sms.example/api/");
    }

    public static Retrofit getClient() {
        String baseUrl = shopUrl() + "wp-json/";
        // Comparing the full base URL catches a changed konjed.shop property; an unchanged one
        // reuses the cached instance.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(sign(chain.request())))
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static Request sign(Request request) {
        // The timestamp is in seconds, and the OAuth fields join any query the request already
        // has.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("oauth_consumer_key", CONSUMER_KEY)
                .addQueryParameter("oauth_nonce", Long.toHexString(random.nextLong()))
                .addQueryParameter("oauth_signature_method", "HMAC-SHA1")
                .addQueryParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .addQueryParameter("oauth_version", "1.0")
                .build();

        ParametersList params = new ParametersList();
        // The encoded query now holds both the request's own parameters and the OAuth ones, and
        // all of them are signed.
        params.addQuerystring(url.encodedQuery());
        // Form fields are signed too and encoded the same way; other body types add nothing.
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                params.addQuerystring(OAuthEncoder.encode(form.name(i)) + "=" + OAuthEncoder.encode(form.value(i)));
            }
        }
        String baseUrl = url.scheme() + "://" + url.host()
                + (url.port() == HttpUrl.defaultPort(url.scheme()) ? "" : ":" + url.port()) + url.encodedPath();
        // The base string is the upper-case method, the encoded URL and the sorted parameter
        // string, joined by "&".
        String baseString = request.method().toUpperCase(Locale.ROOT) + "&" + OAuthEncoder.encode(baseUrl)
                + "&" + params.sort().asOauthBaseString();

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the encoded consumer secret plus "&" with nothing after it, because no
            // token secret is used.
            mac.init(new SecretKeySpec((OAuthEncoder.encode(CONSUMER_SECRET) + "&").getBytes("UTF-8"), "HmacSHA1"));
            String signature = Base64.encode(mac.doFinal(baseString.getBytes("UTF-8")));
            // The signature is added only after signing, so it is not part of its own base string.
            return request.newBuilder()
                    .url(url.newBuilder().addQueryParameter("oauth_signature", signature).build())
                    .build();
        } catch (Exception e) {
            // Any failure, whether of the algorithm, the key or the charset, is rethrown as an
            // OAuthException.
            throw new OAuthException("Error while signing the request", e);
        }
    }
}
