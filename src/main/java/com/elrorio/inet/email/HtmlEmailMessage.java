/*
 * Builds an HTML email whose body is a multipart alternative holding a text part and an HTML part,
 * plus embedded resources added as separate parts keyed by content id. Bodies come from strings or
 * whole files, and resources from URLs or files. All of these are only stored until getMessage
 * assembles them. On the first successful call the generated parts are handed to the superclass,
 * and bodyPending is cleared so later calls return the superclass output without adding them
 * again. Header names and content types are read from a static string table filled when the class
 * loads.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class HtmlEmailMessage extends EmailMessage {

	/**
	 * Maps each content id to a URL or a File. A repeated id replaces the earlier resource, and
	 * the Hashtable's enumeration order need not match insertion order.
	 */
	private Hashtable embeddedResources = new Hashtable();
	private String textBody = "";
	private String htmlBody = "";
	/**
	 * Stays true until getMessage has added the generated parts, which stops them being added
	 * twice.
	 */
	private boolean bodyPending = true;
	private static String[] strings;

	
	static {
		// Each of the seven slots is filled by passing a literal through decode and interning the
		// result.
		String[] modifiableStrings = new String[7];
		
		char[] dencrypedChars = decode("".toCharArray());
		String dencrypedString = new String(dencrypedChars);
		modifiableStrings[0] = dencrypedString.intern();
		
		dencrypedChars = decode("".toCharArray());
		dencrypedString = new String(dencrypedChars);
		modifiableStrings[1] = dencrypedString.intern();
		
		dencrypedChars = decode("".toCharArray());
		dencrypedString = new String(dencrypedChars);
		modifiableStrings[2] = dencrypedString.intern();
		
		dencrypedChars = decode("".toCharArray());
		dencrypedString = new String(dencrypedChars);
		modifiableStrings[3] = dencrypedString.intern();
		
		dencrypedChars = decode("".toCharArray());
		dencrypedString = new String(dencrypedChars);
		modifiableStrings[4] = dencrypedString.intern();
		
		dencrypedChars = decode("".toCharArray());
		dencrypedString = new String(dencrypedChars);
		modifiableStrings[5] = dencrypedString.intern();
		
		dencrypedChars = decode("".toCharArray());
		dencrypedString = new String(dencrypedChars);
		modifiableStrings[6] = dencrypedString.intern();
		
		strings = modifiableStrings;
	}
	
	// XOR-decodes an entry of the string table in place
	private static char[] decode(char[] chars) {
		// The key depends only on the position modulo 5, so decoding twice restores the input. The
		// array passed in is changed in place and also returned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 71;
				break;
			case 2:
				key = 98;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 40;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return chars;
	}

	
	public HtmlEmailMessage() throws MimeException {
	}

	@Override
	public void addAttachment(Attachment attachment) throws MimeException {
		// Always passes false to the superclass's two-argument addAttachment.
		super.addAttachment(attachment, false);
	}

	public void setTextBody(String val) {
		textBody = val;
	}

	public void setHtmlBody(String val) {
		htmlBody = val;
	}

	public void setHtmlBody(File htmlFile) throws IOException {
		// new String(bytes) decodes the file with the platform default charset, and the same holds
		// for the text body.
		htmlBody = new String(readFile(htmlFile));
	}

	public void setTextBody(File textFile) throws IOException {
		textBody = new String(readFile(textFile));
	}

	public void embed(URL url, String contentId) {
		embeddedResources.put(contentId, url);
	}

	public void embed(File file, String contentId) {
		embeddedResources.put(contentId, file);
	}

	public byte[] getMessage() throws MimeException {
		boolean disabled = EmailAddress.disabledFlag;
		// If EmailAddress.disabledFlag is set, the generated parts are skipped and only the
		// superclass output is returned.
		if(!disabled && bodyPending) {
			String contentType;
			MimeMessage mmAlternative = new MimeMessage();
			mmAlternative.setContentType(strings[1]);
			try {
				MimeMessage mm = new MimeMessage();
				mm.setContentType(strings[0]);
				mm.addHeader(new MimeHeader(strings[2], strings[6]));
				mm.setBody(textBody);
				mmAlternative.addPart(mm);
			} catch (Exception ex) {
				System.out.println(ex);
			}

			try {
				MimeMessage mm = new MimeMessage();
				mm.setContentType(strings[4]);
				mm.addHeader(new MimeHeader(strings[2], strings[6]));
				mm.setBody(htmlBody);
				mmAlternative.addPart(mm);
			} catch (Exception ex) {
				System.out.println(ex);
			}

			try {
				// Each resource becomes its own part added straight to the outer message. It is
				// added before the alternative container, so resources come first in part order.
				Enumeration keys = embeddedResources.keys();
				String contentId;
				while (keys.hasMoreElements()) {
					contentId = (String) keys.nextElement();
					String fileName = "";
					ByteArrayOutputStream ba = new ByteArrayOutputStream();
					InputStream in;
					contentType = null;
					Object obj = embeddedResources.get(contentId);
					if(disabled) break;
					if(obj instanceof URL) {
						URL url = (URL) embeddedResources.get(contentId);
						URLConnection conn = url.openConnection();
						// For a URL the content type comes from the connection's response. For a
						// file it is guessed from the file name by MimetypesFileTypeMap.
						contentType = conn.getContentType();
						in = conn.getInputStream();
					} else {
						File file = (File) embeddedResources.get(contentId);
						in = new FileInputStream(file);
						fileName = file.getName();
						contentType = new MimetypesFileTypeMap().getContentType(fileName);
					}
					int b;
					try {
						// Bytes are copied into memory one at a time until read returns -1. The
						// stream is closed in finally even when reading throws.
						do {
							b = in.read();
							if(b == -1) break;
							ba.write(b);
							if(!disabled) {
								continue;
							}
							break;
						} while(true);
					} finally {
						in.close();
					}
					MimeMessage mm = new MimeMessage();
					if(!disabled) {
						if(contentType == null) {
							// A resource whose type could not be found falls back to a fixed table
							// entry.
							contentType = strings[3];
						}
						mm.setContentType(contentType);
						// The content id is used as the header value unchanged, and the
						// empty-string concatenation only turns it into a String.
						mm.addHeader(strings[5], ""+contentId+"");
					}
					mm.addHeader(new MimeHeader(strings[2], strings[6]));
					mm.setBody(ba.toByteArray());
					super.addPart(mm);
				}
			} catch (Exception ex) {
				// Any failure while loading resources is wrapped in MimeException, and bodyPending
				// then stays true.
				throw new MimeException(ex.toString(), ex);
			}
			// The alternative container is added last, after every resource part.
			super.addPart(mmAlternative);
			bodyPending = false;
		}
		return super.getMessage();
	}

	/**
	 * Reads the whole file into a byte array, one byte per read call, and closes the stream in
	 * finally.
	 */
	private byte[] readFile(File file) throws IOException {
		boolean disabled = EmailAddress.disabledFlag;
		FileInputStream in = null;
		ByteArrayOutputStream ba = null;
		try {
			in = new FileInputStream(file);
			ba = new ByteArrayOutputStream();
			int b;
			do {
				b = in.read();
				if(b == -1) break;
				ba.write(b);
			} while(!disabled);
		} finally {
			if(in != null) {
				in.close();
			}
		}
		return ba.toByteArray();
	}

}
