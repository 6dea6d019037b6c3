package common.util.file.name;

import java.util.Locale;

/**
 * File-name helpers of the cloud disk: extension, bare name and sort keys of a path or file name.
 * The extension is the text after the last '.' of the last path segment, without the dot.
 */
public final class ExtensionHelper {
    private ExtensionHelper() {
    }

    /**
     * Index of the dot that starts the extension, or -1 when the last segment has none.
     */
    public static int indexOfExtension(String path) {
        if (path == null) {
            return -1;
        }
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? dot : -1;
    }

    /**
     * Extension without the dot; "" when there is none (never null).
     */
    public static String getExtension(String path) {
        int dot = indexOfExtension(path);
        return dot == -1 ? "" : path.substring(dot + 1);
    }

    /**
     * Last segment of the path; null for null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Display name of a path: its last segment.
     */
    public static String extractName(String path) {
        return getFileName(path);
    }

    /**
     * The name with its extension and the dot removed; null for null.
     */
    public static String getNameWithoutExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = indexOfExtension(name);
        return dot == -1 ? name : name.substring(0, dot);
    }

    /**
     * Name in the form the name comparators compare: never null, lower case.
     */
    public static String normalizeName(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    /**
     * Key that orders by extension first and by name within one extension.
     */
    public static String getSortKey(String name) {
        return getExtension(name).toLowerCase(Locale.ROOT) + '\0' + normalizeName(name);
    }
}
