package com.elrorio.inet.scp.events;

/**
 * Receives the events of SCP transfers.
 */
public interface ScpEventListener {

    void fileUploaded(ScpFileUploadedEvent event);

    void fileDownloaded(ScpFileDownloadedEvent event);

    void transferProgress(ScpTransferProgressEvent event);
}
