/*
 * A filter that accepts every name passed in, empty or null included.
 */
package com.elrorio.util.filter;

/**
 * Takes every name.
 */
public class AcceptAllFilter implements FileNameFilter {

    public boolean accept(String name) {
        return true;
    }
}
