package com.elrorio.inet.mime;

/** Shared by the Mime classes. */
public interface MimeConstants {
}
