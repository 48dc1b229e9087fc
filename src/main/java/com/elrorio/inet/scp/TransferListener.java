package com.elrorio.inet.scp;

/**
 * Is told of the progress and the end of each file a request transfers.
 */
public interface TransferListener {

    /** @param time the milliseconds the transfer took */
    void uploadCompleted(String filename, long size, long time);

    /** @param time the milliseconds the transfer took */
    void downloadCompleted(String filename, long size, long time);

    void dataUploaded(String filename, long transferred, long total);

    void dataDownloaded(String filename, long transferred, long total);
}
