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
        assertEquals(Set.of("a.txt", "c.txt", "d.txt", "sub", "deeper"), names(true));
    }

    @Test
    void alternativesStayOutOfStarMatching() {
        FileTreeEnumerator files = new FileTreeEnumerator(root.toString(), "*", false, false, false);
        assertFalse(files.matchesPattern("a*c|b", "ab"));
        assertTrue(files.matchesPattern("a*c|b", "abc"));
        assertTrue(files.matchesPattern("a*c|b", "b"));
        assertTrue(files.matchesPattern("*.txt*", "x.txt"));
        assertTrue(files.matchesPattern("a.log*|b", "a.log"));
    }
}
