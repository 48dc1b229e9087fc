package com.elrorio.inet.mime;

import mime.util.ContentTypeResolver;

import java.io.File;
import java.io.IOException;

/** A file carried as a base64 part of a message, with its content type and file name. */
public class Attachment extends MimeMessage {

    public Attachment(File file) throws IOException, MimeException {
        setContentType(new ContentTypeResolver().getContentType(file.getName()));
        addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        addHeader("Content-Transfer-Encoding", "base64");
        setBody(file);
    }
}
