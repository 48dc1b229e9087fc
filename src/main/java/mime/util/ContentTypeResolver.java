package mime.util;

import java.net.URLConnection;

/**
 * Resolves a file name's extension to a MIME content type.
 */
public class ContentTypeResolver {

    public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    public String getContentType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? DEFAULT_CONTENT_TYPE : type;
    }
}
