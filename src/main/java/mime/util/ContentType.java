package mime.util;

/**
 * A parsed MIME content type, such as {@code text/plain; charset=UTF-8}.
 */
public class ContentType {

    private final String primaryType;

    /**
     * @throws IllegalArgumentException when the text is not of the form type/subtype
     */
    public ContentType(String contentType) {
        String base = contentType.split(";", 2)[0].trim();
        int slash = base.indexOf('/');
        if (slash <= 0 || slash == base.length() - 1) {
            throw new IllegalArgumentException(contentType);
        }
        primaryType = base.substring(0, slash).toLowerCase();
    }

    public String getPrimaryType() {
        return primaryType;
    }
}
