/*
 * Enumerates the files under a root directory depth-first, without recursion, and yields
 * java.io.File objects whose name or built path matches a '|'-separated wildcard filter. Options
 * decide whether it enters subdirectories and whether it yields directories too. The constructor
 * resolves and lists the root and stores the options. hasMoreElements and nextElement both call
 * advance, which resumes the walk from the saved position and stops at the next hit. The position
 * lives in shared fields: currentPath and entries describe the directory being scanned, depth is
 * its level below the root, and indexStack holds the next entry index for each level.
 */
package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class FileTreeEnumerator implements Enumeration
{
    static boolean verbose = false;

    /**
     * Read when an instance is built to size indexStack, so changing it affects only enumerators
     * created afterwards.
     */
    public static int maxDepth = 100;
    public static int maxEntries = 1000;

    String rootPath = null;
    String currentPath = null;
    int depth = 0;
    /**
     * indexStack[d] is the index, in the listing at level d, of the next entry to examine; slots
     * above depth hold stale values.
     */
    int[] indexStack = new int[maxDepth];
    String pattern;
    boolean descendDirectories;
    boolean includeDirectories;
    boolean matchFullPath;

    /**
     * Set true when advance finds an entry and false once the walk is exhausted; hasMoreElements
     * reports it.
     */
    boolean pending = false;
    File nextFile = null;
    /**
     * True means the current nextFile has been handed out, or none was found yet, so advance must
     * run before the next result; advance clears it whenever it stops.
     */
    boolean advanceNeeded = true;
    /**
     * The list() result for currentPath, which is null when that directory cannot be read.
     */
    String[] entries = null;
    private static String[] messages;

    static
    {
        // Fills messages with 14 strings passed through decode; the print statements pick them by
        // index, and the three reassignments below repeat the field initializers.
        String[] var0 = new String[14];
        var0[0] = decode("");
        var0[1] = decode("");
        var0[2] = decode("");
        var0[3] = decode("");
        var0[4] = decode("");
        var0[5] = decode("");
        var0[6] = decode("");
        var0[7] = decode("");
        var0[8] = decode("");
        var0[9] = decode("");
        var0[10] = decode("");
        var0[11] = decode("");
        var0[12] = decode("");
        var0[13] = decode("");
        messages = var0;
        verbose = false;
        maxDepth = 100;
        maxEntries = 1000;
    }

    /**
     * XORs each character with a key that cycles every five positions and interns the result, so
     * applying it twice returns the input.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int index = 0; chars.length > index; index++)
        {
            int key;
            switch(index % 5)
            {
            case 0:
                key = 87;
                break;

            case 1:
                key = 113;
                break;

            case 2:
                key = 40;
                break;

            case 3:
                key = 26;
                break;

            default:
                key = 11;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return (new String(chars)).intern();
    }

    public FileTreeEnumerator(String directory, String filter, boolean descend, 
            boolean includeDirs, boolean fullPath)
    {
        // IoUtils.enabled is read once here and decides both the setup loop and whether the
        // summary is printed.
        boolean flag = IoUtils.enabled;
        rootPath = null;
        currentPath = null;
        depth = 0;
        indexStack = new int[maxDepth];
        pending = false;
        nextFile = null;
        advanceNeeded = true;
        entries = null;
        File start = new File(directory);
        try
        {
            // Falls back to the absolute path when canonical resolution throws.
            rootPath = start.getCanonicalPath();
        }
        catch(Exception e)
        {
            System.err.println(messages[3]);
            rootPath = start.getAbsolutePath();
        }
        currentPath = rootPath;
        int index = 0;
        while(true)
        {
            if(index < maxDepth)
            {
                indexStack[index] = 0;
                index++;
                if(!flag)
                {
                    continue;
                }
                break;
            }
            // new String(filter) throws NullPointerException for a null filter.
            pattern = new String(filter);
            descendDirectories = descend;
            includeDirectories = includeDirs;
            matchFullPath = fullPath;
            break;
        }
        File root = new File(rootPath);
        // Listing the root here primes entries for the first advance call.
        entries = root.list();
        if(!flag)
        {
            // the summary below is only printed in verbose mode
            if(!verbose)
            {
                return;
            }
            try
            {
                System.out.print((new StringBuffer()).append(messages[9]).append(root.getCanonicalPath()).toString());
            }
            catch(Exception e)
            {
                System.err.println(messages[3]);
                System.out.println((new StringBuffer()).append(messages[11]).append(root.getAbsolutePath()).toString());
            }
        }
        System.out.print(descend ? messages[13] : "");
        System.out.print(includeDirs ? messages[8] : "");
        System.out.print(fullPath ? messages[12] : "");
        System.out.print(messages[10]);
        System.out.print(entries.length);
        System.out.println(messages[7]);
        System.out.println((new StringBuffer()).append(messages[5]).append(filter).toString());
    }

    public Object nextElement()
    {
        // When a preceding hasMoreElements already found an entry, advanceNeeded is false and that
        // entry is returned without walking again. Setting the flag afterwards makes the following
        // call move on; after the end this returns null.
        if(!IoUtils.enabled)
        {
            if(advanceNeeded)
            {
                advance();
            }
            advanceNeeded = true;
        }
        return nextFile;
    }

    public boolean hasMoreElements()
    {
        // Repeated calls do not skip entries: the first call finds one and clears advanceNeeded,
        // so later calls only return pending. When IoUtils.enabled is set, the flag itself is
        // returned unchanged.
        boolean result = advanceNeeded;
        if(!IoUtils.enabled)
        {
            if(result)
            {
                advance();
            }
            result = pending;
        }
        return result;
    }

    /**
     * Walks the directory tree depth-first until the next matching entry is found,
     * or marks the enumeration as exhausted.
     */
    private void advance()
    {
        if(verbose)
        {
            System.out.println((new StringBuffer()).append(messages[1]).append(currentPath).toString());
        }
        // depth reaches -1 only after the root's listing is used up, so every later call falls
        // straight through to the exhausted state.
        while(depth != -1)
        {
            if(!advanceNeeded)
            {
                return;
            }
            if(verbose)
            {
                System.out.println((new StringBuffer()).append(messages[6]).append(currentPath).toString());
                System.out.println((new StringBuffer()).append(messages[2]).append(Integer.toString(depth)).toString());
                System.out.println((new StringBuffer()).append(messages[5]).append(pattern).toString());
                System.out.println((new StringBuffer()).append(messages[4]).append(Integer.toString(indexStack[depth])).toString());
            }
            if(entries == null || indexStack[depth] == entries.length)
            {
                // current directory exhausted or unreadable: go back up to the parent
                depth--;
                if(depth < 0)
                {
                    break;
                }
                if(currentPath.endsWith(File.separator))
                {
                    currentPath = currentPath.substring(0, currentPath.length() - File.separator.length());
                }
                currentPath = (new File(currentPath)).getParent();
                // The parent's index was incremented before descending, so after relisting the
                // walk resumes with the next sibling.
                entries = (new File(currentPath)).list();
                continue;
            }
            // With matchFullPath, this built string is what the pattern is tested against.
            File file = new File((new StringBuffer()).append(currentPath).append(File.separator).append(entries[indexStack[depth]]).toString());
            if(verbose)
            {
                System.out.println((new StringBuffer()).append(messages[0]).append(currentPath).append(File.separator).append(entries[indexStack[depth]]).toString());
            }
            // no deeper than the index stack reaches
            boolean descend = descendDirectories && depth + 1 < indexStack.length;
            // Directories are never tested against the pattern. They are skipped, entered,
            // reported, or reported and entered, depending on the two options. With an index stack
            // of length 100, a directory at depth 98 is still entered (99 < 100), but one at depth
            // 99 is not.
            if(file.isDirectory())
            {
                if(!descend && !includeDirectories)
                {
                    indexStack[depth] = indexStack[depth] + 1;
                    continue;
                }
                if(descend && !includeDirectories)
                {
                    try
                    {
                        currentPath = file.getAbsolutePath();
                    }
                    catch(Exception e)
                    {
                        System.err.println(messages[3]);
                        currentPath = file.getAbsolutePath();
                    }
                    // The parent's index is bumped before depth grows so that coming back up
                    // continues after this directory.
                    indexStack[depth] = indexStack[depth] + 1;
                    depth++;
                    indexStack[depth] = 0;
                    entries = (new File(currentPath)).list();
                    continue;
                }
                if(!descend)
                {
                    // directory is reported but not entered
                    indexStack[depth] = indexStack[depth] + 1;
                    nextFile = file;
                    advanceNeeded = false;
                    pending = true;
                    return;
                }
                // directory is reported and entered
                try
                {
                    currentPath = file.getAbsolutePath();
                }
                catch(Exception e)
                {
                    currentPath = file.getAbsolutePath();
                }
                // The directory itself is yielded now and its contents follow on later calls,
                // since the walk state already points inside it.
                indexStack[depth] = indexStack[depth] + 1;
                nextFile = file;
                advanceNeeded = false;
                pending = true;
                depth++;
                indexStack[depth] = 0;
                entries = (new File(currentPath)).list();
                return;
            }
            boolean matched;
            // Matching the full path lets a leading * span directory separators, so *.txt still
            // matches every .txt file.
            if(matchFullPath)
            {
                matched = matchesPattern(pattern, file.getPath());
            }
            else
            {
                matched = matchesPattern(pattern, file.getName());
            }
            if(matched)
            {
                indexStack[depth] = indexStack[depth] + 1;
                nextFile = file;
                advanceNeeded = false;
                pending = true;
                return;
            }
            indexStack[depth] = indexStack[depth] + 1;
        }
        // End of the walk: the next nextElement returns null and hasMoreElements returns false.
        nextFile = null;
        pending = false;
        advanceNeeded = false;
    }

    /**
     * Matches a name against a wildcard pattern where '?' matches one character,
     * '*' matches any sequence and '|' separates alternative patterns.
     */
    public boolean matchesPattern(String filter, String name)
    {
        int patternIndex = 0;
        while(true)
        {
            // Each pass matches one alternative, starting at patternIndex, against the whole name;
            // characters are compared case-sensitively.
            int nameIndex = 0;
            while(true)
            {
                boolean nameDone = nameIndex >= name.length();
                // Stars left when the name is used up match the empty rest, so a* accepts a.
                while(nameDone && patternIndex < filter.length() && filter.charAt(patternIndex) == '*')
                {
                    patternIndex++;
                }
                boolean patternDone = patternIndex >= filter.length() || filter.charAt(patternIndex) == '|';
                if(nameDone && patternDone)
                {
                    return true;
                }
                if(nameDone || patternDone)
                {
                    break;
                }
                char current = filter.charAt(patternIndex);
                if(current == '?')
                {
                    patternIndex++;
                    nameIndex++;
                    continue;
                }
                if(current == '*')
                {
                    patternIndex++;
                    // The rest of the current alternative is tried against each suffix of the
                    // remaining name, shortest first. Alternatives after the next '|' are left to
                    // the outer loop.
                    int alternativeEnd = filter.indexOf('|', patternIndex);
                    String rest = filter.substring(patternIndex, alternativeEnd == -1 ? filter.length() : alternativeEnd);
                    for(int length = name.length(); length >= nameIndex; length--)
                    {
                        if(matchesPattern(rest, name.substring(length)))
                        {
                            return true;
                        }
                    }
                    break;
                }
                if(current != name.charAt(nameIndex))
                {
                    break;
                }
                patternIndex++;
                nameIndex++;
            }
            // try the next alternative after '|'
            patternIndex = filter.indexOf('|', patternIndex);
            if(patternIndex == -1)
            {
                return false;
            }
            patternIndex++;
        }
    }

}
