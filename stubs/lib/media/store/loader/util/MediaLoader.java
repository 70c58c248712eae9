// Small replacement of the media store loader (not served): finds the newest image on the device.
package lib.media.store.loader.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.doris.media.picker.model.MediaModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Queries MediaStore on a new thread, newest DATE_ADDED first, and posts the outcome to the main
 * thread: the callback gets a MediaModel for the first row's DATA path, and onEmpty, if given,
 * runs when limit is not positive or no path is found.
 */
public class MediaLoader {

    // only the newest image is loaded; mimeType, sizes and folder are not used
    public static void loadMedia(Context context, String mimeType, long minSize, long maxSize, String folder,
                                 Function1<MediaModel, Unit> callback, int limit, Function0<Unit> onEmpty) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String path = null;
            if (limit > 0) {
                try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    if (cursor != null && cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                }
            }
            String found = path;
            handler.post(() -> {
                if (found != null) {
                    callback.invoke(new MediaModel(found));
                } else if (onEmpty != null) {
                    onEmpty.invoke();
                }
            });
        }).start();
    }
}
