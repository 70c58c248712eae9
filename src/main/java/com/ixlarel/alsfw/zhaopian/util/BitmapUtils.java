package com.ixlarel.alsfw.zhaopian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.util.Base64;
import android.view.View;

import com.ixlarel.alsfw.zhaopian.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Bitmap helpers: view capture, saving, decoding the processing result, compressing and composing.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG with a generated name into dir and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        File file = new File(dir, FileUtils.generateFileName() + ".png");
        write(bitmap, Bitmap.CompressFormat.PNG, 100, file);
        return file.getPath();
    }

    /**
     * Saves into the app's save folder and makes the file known to the gallery.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        String path = saveBitmap(context, bitmap, App.getInstance().getSavePath());
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return path;
    }

    public static Bitmap stringToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void saveCompressed(String srcPath, Bitmap.CompressFormat format, int quality, String destPath) {
        write(BitmapFactory.decodeFile(srcPath), format, quality, new File(destPath));
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The background, with the foreground stretched to its size drawn on top.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /**
     * The bitmap over a plain colour, so its transparent pixels take that colour.
     */
    public static Bitmap fillBackground(int color, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
