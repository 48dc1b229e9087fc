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
        // the facts stand on the line that begins with a space
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(" ")) {
                file = new MLSDParser().parseLine(lines[i].substring(1));
                return;
            }
        }
        throw new FtpException(reply);
    }

    public FtpFile getFile() {
        return file;
    }
}
