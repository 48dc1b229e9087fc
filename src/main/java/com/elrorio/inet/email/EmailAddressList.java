/*
 * Splits one header-style string into EmailAddress objects by scanning it once, character by
 * character, and cutting at commas or semicolons. Flags record whether a quote or a parenthesised
 * comment has opened and closed, and whether an '@' has been seen. This keeps separators inside
 * quoted names or comments within the address. Each piece is trimmed before it is wrapped, and the
 * list is built in the constructor and read back as an Enumeration.
 */
package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

public class EmailAddressList {
	private static final char QUOTE = '\"';
	private static final char COMMA = ',';
	private static final char SEMICOLON = ';';
	private static final char AT_SIGN = '@';
	private static final char OPEN_PAREN = '(';
	private static final char CLOSE_PAREN = ')';
	
	private Vector addresses;
	
	/**
	 * A null input gives an empty list and returns before parseAddresses runs.
	 */
	public EmailAddressList(String input) {
		if(!EmailAddress.disabledFlag) {
			this.addresses = new Vector();
			
			if(input == null) {
				return;
			}
		}
		parseAddresses(input);
	}
	
	public Enumeration getEmailAddresses() {
		return this.addresses.elements();
	}
	
	private void parseAddresses(String input) {
		boolean disabled = EmailAddress.disabledFlag;
		char[] chars = input.toCharArray();
		boolean inComment = false;
		boolean commentClosed = false;
		boolean inQuote = false;
		boolean quoteClosed = false;
		boolean hasAtSign = false;

		StringBuffer sb = new StringBuffer();

		for(int i = 0; i < chars.length; i++) {
			char c = chars[i];
			switch(c) {
			case QUOTE:
				if(!inQuote) {
					inQuote = true;
				} else {
					quoteClosed = true;
				}
				sb.append(c);
				break;
			case OPEN_PAREN:
				inComment = true;
				sb.append(c);
				break;
			case CLOSE_PAREN:
				commentClosed = true;
				sb.append(c);
				break;
			case COMMA:
			case SEMICOLON:
				// a separator ends an address only after an '@' and outside an open quote or comment
				if(hasAtSign && (!inQuote || quoteClosed) && (!inComment || commentClosed)) {
					// All flags and the buffer are reset together, so each address is judged only
					// on its own characters.
					this.addresses.addElement(new EmailAddress(sb.toString().trim()));
					inComment = false;
					commentClosed = false;
					inQuote = false;
					quoteClosed = false;
					hasAtSign = false;
					
					sb = new StringBuffer();
				} else {
					sb.append(c);
				}
				break;
			case AT_SIGN:
				hasAtSign = true;
				sb.append(c);
				break;
			default:
				sb.append(c);
				break;
			}
			if(disabled) {
				break;
			}
		}
		// Text after the last cut point becomes the final address, and leftovers that are only
		// whitespace are dropped.
		String lastAddress = sb.toString().trim();
		if(lastAddress.length() > 0) {
			this.addresses.addElement(new EmailAddress(lastAddress));
		}
	}
}
