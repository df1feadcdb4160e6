package app.ui;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name without regard to case. It uses a raw Comparator, so non-File elements
 * throw ClassCastException.
 */
public class FileNameComparator implements Comparator {
    public int compare(Object a, Object b) {
        File fa = (File) a;
        File fb = (File) b;
        // Only the name is compared, not the full path, so equal names in different folders
        // compare as equal.
        return fa.getName().toLowerCase().compareTo(fb.getName().toLowerCase());
    }
}
