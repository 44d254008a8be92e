/* Stand-in for the img.ly SDK's camera output settings (ly.img.android.sdk.models.state.CameraSettings). */
package ly.img.android.sdk.models.state;

import java.io.File;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

public class CameraSettings extends Settings {
    private Directory directory = Directory.DCIM;
    private String folder = "";
    private String prefix = "";

    public CameraSettings setExportDir(Directory directory, String folder) {
        this.directory = directory;
        this.folder = folder;
        return this;
    }

    public CameraSettings setExportPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /** A new file in the picture folder. */
    public File newOutputFile() {
        return new File(directory.getFolder(folder), prefix + System.currentTimeMillis() + ".jpg");
    }
}
