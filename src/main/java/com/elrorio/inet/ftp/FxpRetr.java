/*
 * Runs one command on the source connection in its own thread: a stored command text followed by
 * the remote filename. Fxp.transfer starts it alongside a FxpStor thread that works on the
 * destination. Exceptions from the command are not rethrown; they go to the Fxp's listeners as a
 * failed event carrying both connections and the filename.
 */
package com.elrorio.inet.ftp;

/**
 * Used by Fxp for transferring a file.
 *
 **/
public class FxpRetr extends Thread {

    private Fxp fxp;
    private Ftp source;
    private Ftp dest;
    private String remoteFilename;

    /**
     * Decoded once, at class load, and shared by every instance.
     */
    private static String command = decode("");

    public FxpRetr(Fxp fxp, Ftp source, Ftp dest, String remoteFilename) {
        this.fxp = fxp;
        this.source = source;
        this.dest = dest;
        this.remoteFilename = remoteFilename;
    }

    /**
     * Fxp.transfer waits only for the FxpStor thread to finish, not this one.
     */
    public void run() {
        try {
            source.issueCommand(command + remoteFilename);
        } catch (Exception e) {
            fxp.fireFxpFailed(source, dest, remoteFilename, e);
        }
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
            // The key is picked by position modulo 5, so index 7 uses the key for position 2
            // (113).
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
