/*
 * Orders files by name, ignoring case; LocalImageLoadTask uses it to sort image lists
 * alphabetically.
 */
package app.ui.task;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {
   @Override
   public int compare(File first, File second) {
      return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
   }
}
