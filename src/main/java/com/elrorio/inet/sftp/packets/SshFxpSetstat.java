/*
 * Models a request of type 9 that pairs a path with a set of file attributes. readFrom reads the
 * id, the path and then the attributes, which writeTo mirrors after the parent header. accept
 * forwards the packet to onSshFxpSetstat. Both fields are required and fixed once the packet is
 * built.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat
extends SftpPacket
implements Dispatchable {

	public static final int TYPE = 9;

	private final String path;
	private final SftpFileAttributes attrs;

	/**
	 * Order matters: the attributes parser starts right where the path string ends, so swapping
	 * the two reads would misparse the packet. The id is set after construction through setId.
	 */
	public static SftpPacket readFrom(InputStream in, String encoding)
	throws IOException {
		long message_id = SshUint32.readLongFrom(in);
		String path = SshString.readValue(in, encoding);
		SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
		SftpPacket packet = new SshFxpSetstat(path, attrs);
		packet.setId(message_id);
		return packet;
	}

	public SshFxpSetstat(
		String path,
		SftpFileAttributes attrs) {
		super(TYPE);
		// Both checks run before either field is assigned, so a packet never exists with only one
		// of them.
		Preconditions.checkNotNull(path);
		Preconditions.checkNotNull(attrs);
		this.path = path;
		this.attrs = attrs;
	}

	public String getPath() {
		return path;
	}

	public SftpFileAttributes getAttrs() {
		return attrs;
	}

	/**
	 * Writes the header, then the path, then lets the attributes object serialize itself with the
	 * same encoding, in the order readFrom consumes them.
	 */
	public void writeTo(OutputStream out, String encoding)
	throws IOException {
		super.writeTo(out, encoding);
		SshString.writeValue(path, encoding, out);
		attrs.writeTo(out, encoding);
	}

	public SftpPacket accept(PacketDispatcher visitor)
	throws IOException {
		Preconditions.checkNotNull(visitor);
		return visitor.onSshFxpSetstat(this);
	}

	/**
	 * Appends a prefix, then a labelled path and labelled attributes, where the attributes text
	 * comes from their own toString.
	 */
	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append(decode(""));
		text.append(decode("")).append(path);
		text.append(decode("")).append(attrs);
		return text.toString();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 91; break;
				case 1: key = 56; break;
				case 2: key = 42; break;
				case 3: key = 71; break;
				default: key = 78; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
