/* Stand-in for the img.ly SDK's editor output settings (ly.img.android.sdk.models.state.EditorSaveSettings). */
package ly.img.android.sdk.models.state;

import java.io.File;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

public class EditorSaveSettings extends Settings {
    public enum SavePolicy {
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
    }

    private Directory directory = Directory.DCIM;
    private String folder = "";
    private String prefix = "";

    public EditorSaveSettings setExportDir(Directory directory, String folder) {
        this.directory = directory;
        this.folder = folder;
        return this;
    }

    public EditorSaveSettings setExportPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /**
     * Both arguments are ignored, unlike the SDK, which uses this quality for the exported JPEG.
     */
    public EditorSaveSettings setJpegQuality(int quality, boolean forceLossless) {
        return this;
    }

    /**
     * The policy is ignored, unlike the SDK, which keeps it for saving.
     */
    public EditorSaveSettings setSavePolicy(SavePolicy policy) {
        return this;
    }

    /** A new file in the export folder. */
    public File newOutputFile() {
        return new File(directory.getFolder(folder), prefix + System.currentTimeMillis() + ".jpg");
    }
}
