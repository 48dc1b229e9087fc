/*
 * Turns transfer callbacks into Scp events and delivers them to every listener registered on the
 * owning Scp object. Each completion or progress callback builds the matching event, and progress
 * events are tagged as upload or download. fireEvent hands each event to the listeners in list
 * order through the event's accept method.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpEvent;
import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpFileUploadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;

final class Scp$EventDispatcher implements TransferListener {

    private final Scp scp;

    Scp$EventDispatcher(Scp scp) {
        this.scp = scp;
    }

    public void uploadCompleted(String filename, long size, long time) {
        fireEvent(new ScpFileUploadedEvent(scp, filename, size, time));
    }

    public void downloadCompleted(String filename, long size, long time) {
        fireEvent(new ScpFileDownloadedEvent(scp, filename, size, time));
    }

    public void dataUploaded(String filename, long transferred, long total) {
        fireEvent(new ScpTransferProgressEvent(scp, filename, transferred, total, ScpTransferProgressEvent.UPLOAD));
    }

    public void dataDownloaded(String filename, long transferred, long total) {
        fireEvent(new ScpTransferProgressEvent(scp, filename, transferred, total, ScpTransferProgressEvent.DOWNLOAD));
    }

    public void fireEvent(ScpEvent event) {
        int i = 0;
        // The listener count is read once before the loop, so listeners added during dispatch are
        // not reached in that pass.
        for (int j = Scp.getListeners(scp).size(); i < j; i++) {
            event.accept((ScpEventListener) Scp.getListeners(scp).get(i));
        }

    }

}
