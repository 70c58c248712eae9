// Stand-in for the camera helper (a device): always sees one face and takes a generated picture.
package lib.camera.face.helper.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens no camera and ignores the TextureView: setting a face listener posts a single
 * onFaceDetected(true, 1) to the main thread, takePicture writes a drawn JPEG to the cache
 * directory at once and posts its path or a failure, and the switch, preview and close calls only
 * flip fields.
 */
public class Camera2Helper {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaptureListener captureListener;
    private boolean frontCamera = true;
    private boolean previewing = true;

    public Camera2Helper(Activity activity, TextureView textureView) {
        this.activity = activity;
    }

    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    public void setFaceDetectListener(FaceDetectListener listener) {
        handler.post(() -> listener.onFaceDetected(true, 1));
    }

    // a 600x800 JPEG: light background with a darker oval as a head
    public void takePicture() {
        CaptureListener listener = captureListener;
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFE3EAF2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF8D6E63);
        canvas.drawOval(180, 160, 420, 480, paint);
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            handler.post(() -> listener.onPictureTaken(file.getPath()));
        } catch (IOException e) {
            handler.post(listener::onCaptureFailed);
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void pausePreview() {
        previewing = false;
    }

    public void resumePreview() {
        previewing = true;
    }

    public void closeCamera() {
        previewing = false;
    }

    public void release() {
        captureListener = null;
    }

    public interface CaptureListener {
        void onPictureTaken(String path);

        void onCaptureFailed();
    }

    public interface FaceDetectListener {
        void onFaceDetected(boolean enabled, int count);
    }
}
