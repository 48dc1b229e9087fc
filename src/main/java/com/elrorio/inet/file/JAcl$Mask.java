package com.elrorio.inet.file;

/**
 * The access mask of an access control entry: what a file is opened or permitted for (the NFSv4 ACE4 bits).
 */
public final class JAcl$Mask {

    public static final int READ_DATA = 0x00000001;
    public static final int WRITE_DATA = 0x00000002;
    public static final int APPEND_DATA = 0x00000004;

    private final int value;

    public JAcl$Mask(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isSet(int bits) {
        return (value & bits) == bits;
    }
}
