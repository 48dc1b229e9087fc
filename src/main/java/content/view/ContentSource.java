package content.view;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a viewer reads its content from and writes it back to; supplied by the host.
 */
public interface ContentSource {

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
