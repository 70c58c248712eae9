package com.ixlarel.alsfw.zhaopian;

import android.app.Application;

import org.litepal.LitePal;

import java.io.File;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;

/**
 * The application: opens the data store and the HTTP client. The server address is read once at
 * start from the system property "zhaopian.server"; runs and tests point it at the stub server.
 */
public class App extends Application {
    private static App instance;
    private String serverUrl;
    private OkHttpClient httpClient;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        serverUrl = System.getProperty("zhaopian.server", "http://203.0.113.10/");
        if (!serverUrl.endsWith("/")) {
            serverUrl += "/";
        }
        httpClient = new OkHttpClient();
        LitePal.initialize(this);
        RxHttp.init(httpClient, serverUrl);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getSavePath() {
        return folder("save");
    }

    public String getCachePath() {
        return folder("cache");
    }

    public String getTempPath() {
        return folder("temp");
    }

    public String getImagePath() {
        return folder("image");
    }

    private String folder(String name) {
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
