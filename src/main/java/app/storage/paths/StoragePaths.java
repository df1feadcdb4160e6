/*
 * Constant folder paths on external storage. The video file path joins the video folder with
 * /startup.mp4 through FileUtils.joinPath.
 */
package app.storage.paths;

import android.os.Environment;

import app.common.FileUtils;

public interface StoragePaths {
    String meterImagesDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/HondaMaster/meter_images";
    String startupVideoDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/HondaMaster/startup_videos";
    String startupVideoPath = FileUtils.joinPath(startupVideoDir, "/startup.mp4");

}
