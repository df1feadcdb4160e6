package app.ui;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name without regard to case.
 */
public class FileNameComparator implements Comparator<File> {
    public int compare(File a, File b) {
        // Only the name is compared, not the full path, so equal names in different folders
        // compare as equal.
        return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
    }
}
