/*
 * Runs one command on the destination connection in its own thread: a stored command text followed
 * by the remote filename. Fxp.transfer starts it after the FxpRetr thread and polls it every 100
 * ms, firing the end event once it stops. Exceptions are reported to listeners as a failed event
 * rather than rethrown.
 */
package com.elrorio.inet.ftp;

/**
 * Used by Fxp for transferring a file.
 *
 **/
public class FxpStor extends Thread {

    private Fxp fxp;
    private Ftp source;
    private Ftp dest;
    private String remoteFilename;

    /**
     * Decoded once, at class load, and shared by every instance.
     */
    private static String command = decode("");

    public FxpStor(Fxp fxp, Ftp source, Ftp dest, String remoteFilename) {
        this.fxp = fxp;
        this.source = source;
        this.dest = dest;
        this.remoteFilename = remoteFilename;
    }

    public void run() {
        try {
            dest.issueCommand(command + remoteFilename);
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
            // The key is picked by position modulo 5, so index 6 uses the key for position 1 (90).
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
