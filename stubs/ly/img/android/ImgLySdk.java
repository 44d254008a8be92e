/* Stand-in for the img.ly photo editor SDK's entry class (ly.img.android.ImgLySdk): no registry serves the SDK. */
package ly.img.android;

import android.app.Application;
import android.content.Context;

public class ImgLySdk {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getAppContext() {
        return application;
    }
}
