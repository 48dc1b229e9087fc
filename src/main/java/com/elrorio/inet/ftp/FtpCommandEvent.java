package com.elrorio.inet.ftp;

/**
 * Fired when a command is sent to the server.
 */
public class FtpCommandEvent extends FtpEvent {

    private final String command;

    /**
     * @param source Object firing the event.
     * @param command The command line.
     */
    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void accept(FtpListener listener) {
        listener.command(this);
    }
}
