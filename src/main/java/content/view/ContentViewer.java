package content.view;

import java.io.IOException;

/**
 * A component that shows the content a host hands it.
 */
public interface ContentViewer {

    void load(String id, ContentSource source) throws IOException;
}
