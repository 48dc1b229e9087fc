/*
 * Models a request of type 12 that carries a message id and an opaque byte handle. readFrom parses
 * a received packet, writeTo writes the parent's header and then the handle, and accept passes the
 * packet to a dispatcher's onSshFxpReaddir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddir
extends SftpPacket
implements Dispatchable {

	public static final int TYPE = 12;

	private final byte[] handle;

	/**
	 * Reads the 32-bit message id first and then a length-prefixed byte string, the same order
	 * writeTo emits after the header. The handle stays raw bytes, so no character encoding is
	 * applied to it.
	 */
	public static SftpPacket readFrom(InputStream in, String encoding)
	throws IOException {
		long message_id = SshUint32.readLongFrom(in);
		return new SshFxpReaddir(message_id, SshString.readValue(in));
	}

	/**
	 * Only readFrom uses this constructor. It chains to the public constructor so the null check
	 * still runs, then sets the parsed id.
	 */
	private SshFxpReaddir(long message_id, byte[] handle) {
		this(handle);
		setId(message_id);
	}

	public SshFxpReaddir(byte[] handle) {
		super(TYPE);
		// A non-null handle lets writeTo and toString read handle.length without a further check.
		Preconditions.checkNotNull(handle);
		this.handle = handle;
	}

	/**
	 * Returns the array stored from the constructor argument, so a caller that changes it also
	 * changes what writeTo sends.
	 */
	public byte[] getHandle() {
		return handle;
	}

	public void writeTo(OutputStream out, String encoding)
	throws IOException {
		super.writeTo(out, encoding);
		SshString.writeValue(handle, out);
	}

	public SftpPacket accept(PacketDispatcher visitor)
	throws IOException {
		Preconditions.checkNotNull(visitor);
		return visitor.onSshFxpReaddir(this);
	}

	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append(decode(""));
		// Prints each byte as a signed decimal with single spaces between, so {1, -2} gives "1
		// -2". An empty handle adds nothing after the prefix.
		for (int i = 0; i < handle.length; i++) {
			text.append(handle[i]);
			if (i < handle.length - 1)
				text.append(' ');
		}
		return text.toString();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 10; break;
				case 1: key = 77; break;
				case 2: key = 111; break;
				case 3: key = 40; break;
				default: key = 103; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
