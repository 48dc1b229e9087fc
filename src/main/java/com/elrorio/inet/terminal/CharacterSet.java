package com.elrorio.inet.terminal;

/**
 * Maps a received character to the character shown.
 */
public abstract class CharacterSet {

    public abstract char encode(char ch);
}
