package com.elrorio.inet.mime;

import java.io.File;
import java.io.IOException;

import javax.activation.MimetypesFileTypeMap;

/** A file carried as a base64 part of a message, with its content type and file name. */
public class Attachment extends MimeMessage {

    public Attachment(File file) throws IOException, MimeException {
        setContentType(new MimetypesFileTypeMap().getContentType(file.getName()));
        addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        addHeader("Content-Transfer-Encoding", "base64");
        setBody(file);
    }
}
