/*
 * Walks temporary directory trees with FileTreeEnumerator and checks which files and directories
 * it yields. Its matchesPattern is tested directly for '|' alternatives and stars. Further cases
 * cover a missing start directory, a symbolic link to a directory, a tree deeper than the static
 * maxDepth, and a walk from the file system root with maxDepth lowered.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTreeEnumeratorTest {

    @TempDir
    Path root;

    /**
     * Builds two .txt files below the top level and a .log file at the top, then collects plain
     * names, so files at different depths are compared by name alone.
     */
    private Set<String> names(boolean includeDirs) throws Exception {
        Files.createDirectories(root.resolve("sub/deeper"));
        for (String name : new String[] {"a.txt", "b.log", "sub/c.txt", "sub/deeper/d.txt"}) {
            Files.writeString(root.resolve(name), name);
        }
        Set<String> names = new TreeSet<>();
        FileTreeEnumerator files = new FileTreeEnumerator(root.toString(), "*.txt", true, includeDirs, false);
        while (files.hasMoreElements()) {
            names.add(((File) files.nextElement()).getName());
        }
        return names;
    }

    @Test
    void descendsAndFiltersFiles() throws Exception {
        assertEquals(Set.of("a.txt", "c.txt", "d.txt"), names(false));
    }

    @Test
    void descendsAndReportsDirectories() throws Exception {
        // The directories are reported even though their names do not match "*.txt".
        assertEquals(Set.of("a.txt", "c.txt", "d.txt", "sub", "deeper"), names(true));
    }

    @Test
    void alternativesStayOutOfStarMatching() {
        FileTreeEnumerator files = new FileTreeEnumerator(root.toString(), "*", false, false, false);
        // The star stays inside its own alternative, so "a*c" cannot match "ab" by reaching past
        // the '|' to the "b".
        assertFalse(files.matchesPattern("a*c|b", "ab"));
        assertTrue(files.matchesPattern("a*c|b", "abc"));
        assertTrue(files.matchesPattern("a*c|b", "b"));
        // A trailing star also matches nothing, so "x.txt" matches "*.txt*".
        assertTrue(files.matchesPattern("*.txt*", "x.txt"));
        assertTrue(files.matchesPattern("a.log*|b", "a.log"));
    }

    private static Set<String> paths(String directory) {
        Set<String> paths = new TreeSet<>();
        FileTreeEnumerator files = new FileTreeEnumerator(directory, "*", true, false, false);
        while (files.hasMoreElements()) {
            paths.add(((File) files.nextElement()).getPath());
        }
        return paths;
    }

    @Test
    void missingDirectoryHasNoElements() {
        // A start directory that does not exist gives an empty walk rather than an error.
        assertTrue(paths(root.resolve("missing").toString()).isEmpty());
    }

    @Test
    void linkedDirectoryIsLeftForItsParent() throws Exception {
        Path target = Files.createDirectories(root.resolve("elsewhere/target"));
        Files.writeString(target.resolve("t.txt"), "t");
        Path walked = Files.createDirectories(root.resolve("walked"));
        Files.createSymbolicLink(walked.resolve("link"), target);
        Files.writeString(walked.resolve("m.txt"), "m");
        // The canonical start makes the expected paths agree with the walk even if the temporary
        // directory itself lies behind a link.
        File start = walked.toFile().getCanonicalFile();
        // t.txt is expected only under the link's path, and the "elsewhere" tree outside the start
        // directory is not reached.
        assertEquals(Set.of(new File(start, "link/t.txt").getPath(), new File(start, "m.txt").getPath()),
                paths(start.getPath()));
    }

    @Test
    void treeDeeperThanTheIndexStackIsWalkedToItsDepth() throws Exception {
        Path deep = root;
        // The chain of "d" directories is five levels deeper than maxDepth, and the file at the
        // top must still be found.
        for (int level = 0; level < FileTreeEnumerator.maxDepth + 5; level++) {
            deep = Files.createDirectories(deep.resolve("d"));
        }
        Files.writeString(root.resolve("top.txt"), "top");
        assertTrue(paths(root.toString()).stream().anyMatch(path -> path.endsWith("top.txt")));
    }

    @Test
    void walkFromTheFileSystemRootGoesOnAfterItsFirstDirectory() {
        int maxDepth = FileTreeEnumerator.maxDepth;
        // maxDepth is static and shared by every enumerator, so it is lowered to 2 to keep this
        // walk of the real root short, then restored in the finally block.
        FileTreeEnumerator.maxDepth = 2;
        try {
            Set<String> firstLevel = new TreeSet<>();
            for (String path : paths(File.separator)) {
                File parent = new File(path).getParentFile();
                // Only files at least two levels below the root count, and their parent
                // directories are collected.
                if (parent != null && parent.getParentFile() != null) {
                    firstLevel.add(parent.getPath());
                }
            }
            // Two or more distinct parents show that the walk went on after finishing the root's
            // first directory.
            assertTrue(firstLevel.size() >= 2, firstLevel.toString());
        } finally {
            FileTreeEnumerator.maxDepth = maxDepth;
        }
    }
}
