// Stand-in for the device camera (there is none here): the picture the camera currently sees.
// A test sets it with setPicture(Bitmap); otherwise the system property bx.camera may name an image
// file to show. takePicture() returns null while the camera sees nothing.
package stub.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraStandIn {
    private static volatile Bitmap picture;

    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    public static Bitmap takePicture() {
        if (picture != null) {
            return picture;
        }
        String path = System.getProperty("bx.camera");
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
