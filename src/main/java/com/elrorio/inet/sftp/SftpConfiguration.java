package com.elrorio.inet.sftp;

import com.elrorio.util.Preconditions;

/**
 * Settings of an SFTP client: the charset of file names.
 */
public class SftpConfiguration {

    private String charset = "UTF-8";

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        Preconditions.checkNotNull(charset);
        this.charset = charset;
    }
}
