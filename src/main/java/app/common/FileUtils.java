package app.common;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small string, file-name and path helpers.
 */
public class FileUtils {

    /** True when regex matches somewhere in input. */
    public static boolean patternFound(String regex, String input) {
        // The pattern is compiled on every call. An invalid regex throws PatternSyntaxException.
        return Pattern.compile(regex).matcher(input).find();
    }

    /** True when the file name ends with suffix (such as ".gif"), ignoring case. */
    public static boolean hasSuffix(File file, String suffix) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT));
    }

    /** Joins dir and name with exactly one "/" between them. */
    public static String joinPath(String dir, String name) {
        // For example, "/a//" and "/b" give "/a/b". An empty or "/" dir gives "/" + name.
        return dir.replaceAll("/+$", "") + "/" + name.replaceAll("^/+", "");
    }
}
