package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Relative paths and the contents of folder trees.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Returns the path of the folder holding <code>file</code> relative to <code>base</code>:
     * "" for a file in <code>base</code> itself, null for one outside it.
     */
    public static String getRelativeDir(File base, File file) {
        return relativize(base.getAbsolutePath(), file.getAbsoluteFile().getParent());
    }

    /**
     * Returns the path of <code>file</code> relative to <code>base</code>, null when it lies outside.
     *
     * @param canonical whether links and dots in the paths are resolved first
     */
    public static String getRelativePath(File base, File file, boolean canonical) throws IOException {
        return canonical ? relativize(base.getCanonicalPath(), file.getCanonicalPath())
                : relativize(base.getAbsolutePath(), file.getAbsolutePath());
    }

    private static String relativize(String base, String path) {
        if (path == null || !path.startsWith(base)) {
            return null;
        }
        if (path.length() == base.length()) {
            return "";
        }
        String rest = path.substring(base.length());
        if (base.endsWith(File.separator)) {
            return rest;
        }
        return rest.startsWith(File.separator) ? rest.substring(1) : null;
    }

    /**
     * Returns the paths of all files in the folder and in the folders below it.
     */
    public static Vector listAllFiles(File dir) {
        Vector files = new Vector();
        collect(dir, files, false);
        return files;
    }

    /**
     * Returns the paths of all folders below the folder.
     */
    public static Vector listAllDirs(File dir) {
        Vector dirs = new Vector();
        collect(dir, dirs, true);
        return dirs;
    }

    private static void collect(File dir, Vector paths, boolean dirs) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isDirectory()) {
                if (dirs) {
                    paths.addElement(entries[i].getPath());
                }
                collect(entries[i], paths, dirs);
            } else if (!dirs) {
                paths.addElement(entries[i].getPath());
            }
        }
    }
}
