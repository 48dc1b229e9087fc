package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

/** An e-mail message that can carry attachments. */
public class EmailMessage extends MimeMessage {

    public void addAttachment(Attachment attachment) throws MimeException {
        addAttachment(attachment, true);
    }

    /** @param bodyAsPart whether a body set on this message first moves into a part of its own,
     *  so that it is not left as the multipart preamble
     */
    public void addAttachment(Attachment attachment, boolean bodyAsPart) throws MimeException {
        if (bodyAsPart && (definedBody != null) && (definedBody.length > 0)) {
            MimeMessage bodyPart = new MimeMessage();
            if (contentType != null) {
                bodyPart.setContentType(contentType);
            }
            bodyPart.setBody(definedBody);
            definedBody = null;
            addPart(bodyPart);
        }
        addPart(attachment);
    }
}
