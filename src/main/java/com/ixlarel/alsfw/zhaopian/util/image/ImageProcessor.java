/*
 * Posts the file at the given path as a multipart form field named file to the server's
 * api/matting address through the app's shared OkHttp client. It then parses the JSON reply and
 * calls the listener on the activity's UI thread. Transport errors and non-2xx replies both reach
 * onFail with the same network message. A 2xx reply succeeds only when its code is 200 and its
 * data is present; otherwise its msg is passed on.
 */
package com.ixlarel.alsfw.zhaopian.util.image;

import android.app.Activity;

import com.google.gson.Gson;
import com.ixlarel.alsfw.zhaopian.App;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a picture to the server's api/matting, which removes its background, and hands the result
 * to the listener on the main thread.
 */
public final class ImageProcessor {

    public static void processImage(Activity activity, ImageProcessListener listener, String path) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // The server URL is joined directly to the path, so it has to end with a slash.
        Request request = new Request.Builder().url(App.getInstance().getServerUrl() + "api/matting").post(body).build();
        App.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread, so every listener call is posted to
                // the UI thread.
                activity.runOnUiThread(() -> listener.onFail("网络异常，请稍后重试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Result result = new Gson().fromJson(response.body().string(), Result.class);
                activity.runOnUiThread(() -> {
                    if (result.code == 200 && result.data != null) {
                        listener.onSuccess(result.data);
                    } else {
                        listener.onFail(result.msg);
                    }
                });
            }
        });
    }

    /**
     * Gson fills these fields by name from the reply's code, msg and data keys.
     */
    private static final class Result {
        int code;
        String msg;
        String data;
    }
}
