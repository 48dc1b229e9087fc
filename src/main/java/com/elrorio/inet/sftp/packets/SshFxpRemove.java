/*
 * Describes a request of type 13 that names one file by a string, along with a message id. Parsing
 * reads the id and then the name in a given encoding, serializing writes the header and then the
 * name, and accept calls the dispatcher's onSshFxpRemove.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove
extends SftpPacket
implements Dispatchable {

	public static final int TYPE = 13;

	private final String fileName;

	/**
	 * Field order on the wire is message id, then the name as a length-prefixed string, matching
	 * writeTo. A stream that ends early makes the read calls throw IOException.
	 */
	public static SftpPacket readFrom(InputStream in, String encoding)
	throws IOException {
		long message_id = SshUint32.readLongFrom(in);
		return new SshFxpRemove(message_id, SshString.readValue(in, encoding));
	}

	/**
	 * Chains to the public constructor for the null check, then applies the id read from the
	 * stream.
	 */
	private SshFxpRemove(long message_id, String fileName) {
		this(fileName);
		setId(message_id);
	}

	public SshFxpRemove(String fileName) {
		super(TYPE);
		Preconditions.checkNotNull(fileName);
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The parent writes its header first. The name must follow it, because readFrom expects the id
	 * before the string.
	 */
	public void writeTo(OutputStream out, String encoding)
	throws IOException {
		super.writeTo(out, encoding);
		SshString.writeValue(fileName, encoding, out);
	}

	public SftpPacket accept(PacketDispatcher visitor)
	throws IOException {
		Preconditions.checkNotNull(visitor);
		return visitor.onSshFxpRemove(this);
	}

	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append(decode(""));
		text.append(fileName);
		return text.toString();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 109; break;
				case 1: key = 37; break;
				case 2: key = 102; break;
				case 3: key = 50; break;
				default: key = 28; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
