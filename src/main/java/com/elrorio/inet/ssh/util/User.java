package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;

/**
 * The user an SSH connection authenticates as.
 */
public class User {

    private final String name;

    public User(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
