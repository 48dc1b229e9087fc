/*
 * Builds a small tree and checks how FileUtils lists files and directories and how it turns paths
 * into paths relative to a base directory.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void listsTreesAndRelativePathsAsDirectoryTransfersUseThem(@TempDir Path root) throws IOException {
        File base = root.toFile();
        File sub = new File(base, "a" + File.separator + "b");
        sub.mkdirs();
        File deep = new File(sub, "deep.txt");
        Files.writeString(deep.toPath(), "x");
        File top = new File(base, "top.txt");
        Files.writeString(top.toPath(), "y");

        // Listing order is not fixed, so both sides are sorted, and only files appear here,
        // without directories.
        assertEquals(List.of(deep.getPath(), top.getPath()),
                FileUtils.listAllFiles(base).stream().sorted().toList());
        // Directories are listed without the base directory itself.
        assertEquals(List.of(new File(base, "a").getPath(), sub.getPath()),
                FileUtils.listAllDirs(base).stream().sorted().toList());
        assertEquals("a" + File.separator + "b", FileUtils.getRelativeDir(base, deep));
        // A file directly in the base has an empty relative directory.
        assertEquals("", FileUtils.getRelativeDir(base, top));
        assertEquals("a" + File.separator + "b", FileUtils.getRelativePath(base, sub, false));
        // "a/bc" shares the string prefix "a/b" but is not inside it, so no relative path is
        // given.
        assertNull(FileUtils.getRelativePath(sub, new File(base, "a" + File.separator + "bc"), false));
    }
}
