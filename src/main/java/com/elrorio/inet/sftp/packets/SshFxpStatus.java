/*
 * Carries a reply of type 101 that holds a message id and a single integer code. Unlike the
 * request classes above, it has no accept method, so it is only read and written, not dispatched.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus
extends SftpPacket {

	public static final int TYPE = 101;

	/**
	 * Protected, so subclasses can read the code directly.
	 */
	protected final int code;

	/**
	 * Reads the id and then a 32-bit code. The encoding is not needed because the body holds no
	 * strings.
	 */
	public static SftpPacket readFrom(InputStream in, String encoding)
	throws IOException {
		long message_id = SshUint32.readLongFrom(in);
		return new SshFxpStatus(message_id, SshUint32.readIntFrom(in));
	}

	private SshFxpStatus(long message_id, int code) {
		this(code);
		setId(message_id);
	}

	public SshFxpStatus(int code) {
		super(TYPE);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Writes the header and then the code as four bytes, the layout readFrom expects.
	 */
	public void writeTo(OutputStream out, String encoding)
	throws IOException {
		super.writeTo(out, encoding);
		SshUint32.writeIntTo(code, out);
	}

	/**
	 * Shows a prefix and then a labelled decimal code.
	 */
	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append(decode(""));
		text.append(decode("")).append(code);
		return text.toString();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 124; break;
				case 1: key = 15; break;
				case 2: key = 2; break;
				case 3: key = 119; break;
				default: key = 59; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
