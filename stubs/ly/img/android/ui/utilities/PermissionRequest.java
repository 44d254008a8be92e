/* Stand-in for the img.ly SDK's runtime permission helper (ly.img.android.ui.utilities.PermissionRequest). */
package ly.img.android.ui.utilities;

public class PermissionRequest {
    public interface Response {
        void permissionGranted();

        void permissionDenied();
    }

    /** The stand-in screens ask for no permission, so there is no pending request to answer. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
