package com.elrorio.util.request;

import java.io.IOException;

/**
 * A job asked of a connection, run by {@link #execute()}.
 */
public interface Request {

    void execute() throws IOException;
}
