package com.elrorio.util.filter;

/**
 * Decides whether a file name is taken.
 */
public interface FileNameFilter {

    boolean accept(String name);
}
