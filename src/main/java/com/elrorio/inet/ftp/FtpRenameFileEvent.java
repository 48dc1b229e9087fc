package com.elrorio.inet.ftp;

/**
 * Event fired when a remote file is renamed.
 */


public class FtpRenameFileEvent extends FtpEvent {

    private String oldName;
    private String newName;
    private String path;
    private static String[] strings;

    // Strings are stored XOR-obfuscated and decoded at class load.
    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create a new instance of the event with given old name,
     * new name and path as the parameters.
     *
     * @param source     Source of this event.
     * @param oldName    Original file name.
     * @param newName    New file name.
     * @param remotePath New remote path.
     */

    public FtpRenameFileEvent(Object source, String oldName, String newName,
                              String remotePath) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = remotePath;
    }

    /**
     * Sends this event to a listener
     *
     * @param l The listener to receive this event
     */

    public void accept(FtpListener l) {
        if (l != null) {
            l.renameFile(this);
        }
    }

    /**
     * Gets the remote path.
     *
     * @return path.
     */

    public String getPath() {
        return path;
    }

    /**
     * Gets old name.
     *
     * @return old name.
     */

    public String getOldName() {
        return oldName;
    }

    /**
     * Gets new name.
     *
     * @return new name.
     */

    public String getNewName() {
        return newName;
    }

    /**
     * Return a string representation of the event
     */

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(strings[2]).append(oldName).append(strings[1]).append(newName).
                append(strings[0]).append(path);
        return b.toString();
    }
}
