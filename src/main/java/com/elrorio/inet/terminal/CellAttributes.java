package com.elrorio.inet.terminal;

/**
 * The attributes a character takes when printed. The command sets select none but the plain
 * ones, given by {@link #getInstance()}.
 */
public class CellAttributes {

    private static final CellAttributes instance = new CellAttributes();

    public static CellAttributes getInstance() {
        return instance;
    }

    private CellAttributes() {
    }
}
