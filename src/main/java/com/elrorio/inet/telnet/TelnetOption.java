package com.elrorio.inet.telnet;

/**
 * A telnet option, named by its code (1 echo, 3 suppress go ahead, 24 terminal type, 31 window size...).
 */
public class TelnetOption {

    private final int optionCode;

    public TelnetOption(int optionCode) {
        this.optionCode = optionCode;
    }

    public int getOptionCode() {
        return optionCode;
    }
}
