package com.elrorio.util.filter;

import com.elrorio.util.WildcardPattern;

/**
 * Makes filters that take the names a wildcard pattern matches: <code>*</code> stands for any
 * characters, <code>?</code> for one.
 */
public class PatternFilterFactory implements FilterFactory {

    public FileNameFilter create(String pattern) {
        return new WildcardPattern(pattern)::matches;
    }
}
