package com.elrorio.util;

/**
 * A resource that holds something until it is released.
 */
public interface Releasable {

    void release() throws Exception;
}
