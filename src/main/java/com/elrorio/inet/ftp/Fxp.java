package com.elrorio.inet.ftp;

import com.elrorio.util.RuntimeFlags;
import com.elrorio.util.TextUtils;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.FileNameFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.PatternFilterFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>Fxp</code> class automates file-by-file 
 * and directory recursive FXP transfers.
 *
 */
public class Fxp {

    /**
     * Factory used to create filename filters.
     */
    private static final FilterFactory factory;

    private static String[] commands;

    private Vector listeners = new Vector();

    /**
     * Add an FxpListener.
     *
     * @param listener a FxpListener.
     **/
    public synchronized void addFxpListener(final FxpListener listener) {
        Vector newListeners = (Vector) listeners.clone();
        newListeners.addElement(listener);
        synchronized (this) {
            listeners = newListeners;
        }
    }

    /**
     * Remove an FxpListener.
     *
     * @param listener a FxpListener
     **/
    public synchronized void removeFxpListener(final FxpListener listener) {
        Vector newListeners = listeners;
        if (!FtpEvent.alternateMode) {
            if (!newListeners.contains(listener)) return;
            newListeners = (Vector) listeners.clone();
        }
        newListeners.removeElement(listener);
        synchronized (this) {
            listeners = newListeners;
        }
    }

    /**
     * Connects whichever of the two connections is not yet connected.
     *
     * @param source The <code>Ftp</code> for the FXP source.
     * @param dest The <code>Ftp</code> for the FXP destination.
     * @exception FtpException if problems occur connecting
     * to either <code>source</code> or <code>dest</code>.
     **/
    private void connectBoth(final Ftp source, final Ftp dest) throws FtpException {
        boolean alternate = FtpEvent.alternateMode;
        boolean connected = source.isConnected();
        if (!alternate) {
            if (!connected) source.connect();
            connected = dest.isConnected();
        }
        if (!connected) dest.connect();
    }

    /**
     * Perform a recursive directory FXP transfer.  All files and
     * subdirectories of <code>directory</code> are transferred.
     * The directory structure from the source host is maintained
     * on the destination host.
     *
     * @param source The <code>Ftp</code> for the FXP source.
     * @param dest The <code>Ftp</code> for the FXP destination.
     * @param directory Directory to be transferred.  This parameter
     * is the name of the directory itself.  It should not be the
     * directory path.
     * @exception FtpException if any problems occur.
     **/
    public void transferDir(final Ftp source, final Ftp dest, final String directory) throws FtpException {
        boolean alternate = FtpEvent.alternateMode;
        connectBoth(source, dest);
        FtpException te = null;
        String sourcedir = source.getDir();
        String destdir = dest.getDir();
        source.setDir(directory);
        try {
            dest.makeDir(directory);
        } catch (Exception e) {
            // a failure to create the directory is ignored
        }
        try {
            dest.setDir(directory);
        } catch (FtpException e) {
            source.setDir(sourcedir);
            throw e;
        }
        boolean restoreDirs = true;
        try {
            Enumeration e = source.getDirListing();
            while (e.hasMoreElements()) {
                FtpFile f = (FtpFile) e.nextElement();
                if (alternate) {
                    restoreDirs = false;
                    break;
                }
                if (f.isDirectory() || alternate) transferDir(source, dest, f.getFilename()); else transfer(source, dest, f.getFilename());
                if (alternate) break;
            }
        } catch (FtpException ie) {
            te = ie;
        } finally {
            if (restoreDirs) {
                source.setDir(sourcedir);
                dest.setDir(destdir);
            }
        }
        if (alternate || te != null) throw te;
    }

    /**
     * Perform a file-by-file transfer.
     *
     * @param source The <code>Ftp</code> for the FXP source.
     * @param dest The <code>Ftp</code> for the FXP destination.
     * @param remoteFilename Filename of the file being
     * transferred.
     * @exception FtpException if any problems occur.
     **/
    public void transfer(Ftp source, Ftp dest, String remoteFilename) throws FtpException {
        boolean alternate = FtpEvent.alternateMode;
        connectBoth(source, dest);
        fireFxpStart(source, dest, remoteFilename);
        String resp = source.issueCommand(commands[1]);
        StringTokenizer st = new StringTokenizer(resp);
        // skip the first four tokens of the reply
        String token = null;
        for (int i = 0; i < 4; i++) {
            token = st.nextToken();
            if (alternate) break;
        }
        if (!alternate) token = st.nextToken();
        token = token.substring(1, token.lastIndexOf(""));
        dest.issueCommand(commands[0] + token);
        FxpRetr retr = new FxpRetr(this, source, dest, remoteFilename);
        retr.start();
        FxpStor stor = new FxpStor(this, source, dest, remoteFilename);
        stor.start();
        boolean fireEnd = true;
        while (stor.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                if (alternate) break;
                continue;
            }
            if (alternate) {
                fireEnd = false;
                break;
            }
        }
        if (fireEnd) fireFxpEnd(source, dest, remoteFilename);
        if (RuntimeFlags.enabled) {
            FtpEvent.alternateMode = !alternate;
        }
    }

    /**
     * Batch multiple file by file transfers of the files
     * whose names match a pattern.
     *
     * @param source The <code>Ftp</code> for the FXP source.
     * @param dest The <code>Ftp</code> for the FXP destination.
     * @param pattern Pattern indicating which filenames to
     * transfer.
     * @exception FtpException if any problems occur.
     **/
    public void mtransfer(Ftp source, Ftp dest, String pattern) throws FtpException {
        boolean alternate = FtpEvent.alternateMode;
        FileNameFilter filter = createFilter(pattern);
        Enumeration dirListing = source.getDirListing();
        boolean hasMore = dirListing.hasMoreElements();
        while (hasMore) {
            FtpFile ftpFile = (FtpFile) dirListing.nextElement();
            String filename = ftpFile.getFilename();
            if (ftpFile.isDirectory()) {
                hasMore = dirListing.hasMoreElements();
                continue;
            }
            hasMore = filter.accept(filename);
            if (alternate) continue;
            if (hasMore) transfer(source, dest, filename);
            hasMore = dirListing.hasMoreElements();
        }
    }

    /**
     * Fire an FxpStartEvent.
     *
     * @param source The <code>Ftp</code> for the FXP source.
     * @param dest The <code>Ftp</code> for the FXP destination.
     * @param remoteFilename Filename of the file being
     * transferred.
     */
    protected void fireFxpStart(Ftp source, Ftp dest, String remoteFilename) {
        FxpStartEvent event = new FxpStartEvent(source, dest, remoteFilename);
        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpStart(event);
            if (FtpEvent.alternateMode) break;
        }
    }

    /**
     * Fire an FxpEndEvent.
     *
     * @param source The <code>Ftp</code> for the FXP source.
     * @param dest The <code>Ftp</code> for the FXP destination.
     * @param remoteFilename Filename of the file being
     * transferred.
     */
    protected void fireFxpEnd(Ftp source, Ftp dest, String remoteFilename) {
        FxpEndEvent event = new FxpEndEvent(source, dest, remoteFilename);
        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpEnd(event);
            if (FtpEvent.alternateMode) break;
        }
    }

    /**
     * Fire an FxpFailedEvent.
     *
     * @param source The <code>Ftp</code> for the FXP source.
     * @param dest The <code>Ftp</code> for the FXP destination.
     * @param remoteFilename Filename of the file being
     * transferred.
     * @param e Exception thrown.
     */
    protected void fireFxpFailed(Ftp source, Ftp dest, String remoteFilename, Exception e) {
        FxpFailedEvent event = new FxpFailedEvent(source, dest, remoteFilename, e);
        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpFailed(event);
            if (FtpEvent.alternateMode) break;
        }
    }

    /**
     * Utility method to create a filename filter for a pattern.
     *
     * @param pattern String pattern.
     * @throws FtpException if unable to create the filter.
     * @return a new filter for the pattern, or a default
     * filter if the pattern has no text.
     */
    private FileNameFilter createFilter(String pattern) throws FtpException {
        try {
            if (TextUtils.isNotEmpty(pattern)) return factory.create(pattern);
            return new AcceptAllFilter();
        } catch (Exception e) {
            throw new FtpException(e);
        }
    }

    /**
     * Decodes a stored text.
     *
     * @param text Encoded text.
     * @return Decoded text.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        commands = new String[] {decode(""), decode("")};
        factory = new PatternFilterFactory();
    }
}
