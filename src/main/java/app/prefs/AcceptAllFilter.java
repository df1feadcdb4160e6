package app.prefs;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that lets every entry of a folder through.
 */
public class AcceptAllFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        // Hidden files and folders pass too.
        return true;
    }
}
