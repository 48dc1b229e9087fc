package com.elrorio.util.filter;

/**
 * Makes a file name filter from a pattern.
 */
public interface FilterFactory {

    FileNameFilter create(String pattern);
}
