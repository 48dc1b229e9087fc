package com.elrorio.inet.ftp;

/**
 * Asks the server for the facts of one file (MLST, RFC 3659).
 */
public class MLSTRequest {

    private static final String COMMAND = "MLST";

    private String filename;

    private FtpFile file;

    /**
     * Sets the file asked for; null asks for the working directory.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void execute(ProtocolInterpreter interpreter) throws FtpException {
        String reply = interpreter.execute(filename == null ? COMMAND : COMMAND + " " + filename);
        String[] lines = reply.split("\r?\n");
        // the facts stand between the first and the last line, after one space that some servers leave out
        for (int i = 1; i < lines.length - 1; i++) {
            if (lines[i].trim().length() > 0) {
                file = new MLSDParser().parseLine(lines[i].startsWith(" ") ? lines[i].substring(1) : lines[i]);
                return;
            }
        }
        throw new FtpException(reply);
    }

    public FtpFile getFile() {
        return file;
    }
}
