/*
 * Checks that one header-style string splits into four addresses, in order, each with its display
 * name.
 */
package com.elrorio.inet.email;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class EmailAddressListTest {

    @Test
    void parsesNamesQuotedNamesAndSeveralAddresses() {
        List<String> found = new ArrayList<>();
        for (Object o : Collections.list(new EmailAddressList(
                "\"Doe, Jane\" <jane@x.org>, Ann Lee <ann@y.org>; bob@z.org (Bob), c@w.org").getEmailAddresses())) {
            EmailAddress address = (EmailAddress) o;
            found.add(address.getName() + "|" + address.getEmail());
        }
        // A quoted name keeps its quotes and comma, and a parenthesised comment becomes the name.
        // A bare address gets an empty name, and both comma and semicolon separate entries.
        assertEquals(List.of("\"Doe, Jane\"|jane@x.org", "Ann Lee|ann@y.org", "Bob|bob@z.org", "|c@w.org"), found);
    }
}
