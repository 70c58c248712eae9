// Small working replacement of RxHttp (not served): posts forms with OkHttp to paths under a base URL.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public final class RxHttp {
    static OkHttpClient client;
    static String baseUrl;

    public static void init(OkHttpClient okHttpClient, String url) {
        client = okHttpClient;
        baseUrl = url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(baseUrl + url);
    }
}
