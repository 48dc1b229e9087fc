package com.elrorio.inet.ftp;

/**
 * Receives the events of an FTP session; each event calls the method of its kind.
 */
public interface FtpListener {

    void connected(FtpConnectedEvent event);

    void disconnected(FtpDisconnectedEvent event);

    void connectionLost(FtpConnectionLostEvent event);

    void upload(FtpUploadEvent event);

    void download(FtpDownloadEvent event);

    void deleteFile(FtpDeleteFileEvent event);

    void renameFile(FtpRenameFileEvent event);

    void createDir(FtpCreateDirEvent event);

    void deleteDir(FtpDeleteDirEvent event);

    void changeDir(FtpChangeDirEvent event);

    void listing(FtpListingEvent event);

    void command(FtpCommandEvent event);

    void response(FtpResponseEvent event);

    void progress(FtpProgressEvent event);
}
