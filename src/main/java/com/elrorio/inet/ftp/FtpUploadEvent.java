package com.elrorio.inet.ftp;

/**
 * Object representing a file being uploaded.
 * <p>
 * FtpUploadEvents are broadcast to FtpListeners.
 *
 **/
public class FtpUploadEvent extends FtpEvent {

    private String filename;
    private String path;
    private long size;
    private long time;

    private static String[] labels = {decode(""), decode(""), decode(""), decode("")};

    /**
     * Construct a FtpUploadEvent object with the given values.
     *
     * @param source Object firing the event.
     * @param filename Filename of the file being uploaded.
     * @param path Directory path for file being uploaded.
     * @param size Size of the uploaded file.
     * @param time Time for this upload.
     **/
    public FtpUploadEvent(Object source, String filename, String path, long size, long time) {
        super(source);

        this.filename = filename;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    /**
     * Returns the filename of the file being uploaded.
     *
     * @return Filename of the file being uploaded.
     **/
    public String getFilename() {
        return filename;
    }

    /**
     * Returns the size of the file being uploaded.
     *
     * @return Size of the file being uploaded.
     **/
    public long getSize() {
        return size;
    }

    /**
     * Returns the time for this upload.
     *
     * @return Time for this upload.
     **/
    public long getTime() {
        return time;
    }

    /**
     * Returns the destination path for this file being uploaded.
     *
     * @return Destination path for this file being uploaded.
     **/
    public String getPath() {
        return path;
    }

    /**
     * Accept an FtpListener.  This method calls the listener method that it implements -
     * in this case, upload().
     *
     * @param listener FtpListener.
     **/
    public void accept(FtpListener listener) {
        if (alternateMode || listener != null) listener.upload(this);
    }

    /**
     * Returns a description of this event.
     *
     * @return Description of this event.
     **/
    public String toString() {
        return labels[3] + this.filename + labels[2] + this.size + labels[0] + this.time +
                labels[1] + this.path;
    }

    /**
     * Decodes a stored text.
     *
     * @param text Encoded text.
     * @return Decoded text.
     **/
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
