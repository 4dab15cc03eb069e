/*
 * Camera helpers that convert dp to pixels, rotate the preview to match the display, and cut a
 * rectangle out of an NV21 frame.
 */
package app.liveness.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

public class CameraUtils {
    public static final String LIBRARY_PACKAGE = "cn.linkface.liveness";

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5F);
    }

    public static void setCameraDisplayOrientation(int displayRotation, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;

        // Any value other than the four Surface constants leaves degrees at 0.
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int rotation;

        // Front cameras are mirrored, so the sum is reversed. For example, orientation 270 at
        // ROTATION_90 gives (270+90)%360 = 0, then (360-0)%360 = 0. A back camera at 90 with
        // ROTATION_270 gives (90-270+360)%360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(rotation);
    }

    /**
     * NV21 holds a Y plane of width*height bytes followed by interleaved VU rows at half height,
     * width bytes each. The method copies cropWidth bytes per row from both planes and joins them.
     * For a 100x100 crop at column 20, row 40 of a 640x480 frame, it copies Y rows 40..139 and VU
     * rows 20..69 from offset 307200, giving 15000 bytes. Even origin and size keep the VU pairs
     * aligned.
     */
    public static byte[] cropNv21(byte[] srcData, int startCol, int startRow, int cropWidth, int cropHeight, int width, int height) {

        int i;

        byte[] yData = new byte[cropWidth * cropHeight];

        byte[] uvData = new byte[cropWidth * cropHeight / 2];
        int offset = startCol;
        for (i = startRow; i < startRow + cropHeight; i++) {
            System.arraycopy(srcData, offset + i * width, yData, (i - startRow) * cropWidth, cropWidth);
        }

        // ---crop uv data---
        int uvOffset = width * height;
        for (i = startRow / 2; i < (startRow + cropHeight) / 2; i++) {
            System.arraycopy(srcData, uvOffset + offset + i * width, uvData, (i - (startRow / 2)) * cropWidth, cropWidth);
        }

        byte[] cropData = new byte[cropWidth * cropHeight * 3 / 2];
        System.arraycopy(yData, 0, cropData, 0, cropWidth * cropHeight);
        System.arraycopy(uvData, 0, cropData, cropWidth * cropHeight, cropWidth * cropHeight / 2);

        return cropData;

    }
}
