package com.elrorio.inet.email;

/** One e-mail address with its optional display name, read from text such as
 *  {@code user@host}, {@code Name <user@host>}, {@code "Last, First" <user@host>} or {@code user@host (Name)}.
 */
public class EmailAddress {
    public static boolean disabledFlag;
    private String name = "";
    private String email;

    public EmailAddress(String address) {
        String text = address.trim();
        int open = text.lastIndexOf('<');
        int close = text.lastIndexOf('>');
        int openParen = text.indexOf('(');
        int closeParen = text.lastIndexOf(')');
        if (open != -1 && close > open) {
            this.name = text.substring(0, open).trim();
            this.email = text.substring(open + 1, close).trim();
        } else if (openParen != -1 && closeParen > openParen) {
            this.name = text.substring(openParen + 1, closeParen).trim();
            this.email = (text.substring(0, openParen) + text.substring(closeParen + 1)).trim();
        } else {
            this.email = text;
        }
    }

    /** @return the display name as written (a quoted name keeps its quotes), or "" if none. */
    public String getName() {
        return this.name;
    }

    public String getEmail() {
        return this.email;
    }
}
