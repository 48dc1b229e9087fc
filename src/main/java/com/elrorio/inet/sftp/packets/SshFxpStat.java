/*
 * Represents a request of type 17 holding one path and a message id. A received packet is built
 * through the public constructor and then given its id, writeTo emits the header and the path, and
 * accept calls the dispatcher's onSshFxpStat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat
extends SftpPacket
implements Dispatchable {

	public static final int TYPE = 17;

	private final String path;

	/**
	 * Reads the id first and then the path in the given encoding, and assigns the id only after
	 * construction, so the null check on the path runs before it.
	 */
	public static SftpPacket readFrom(InputStream in, String encoding)
	throws IOException {
		long message_id = SshUint32.readLongFrom(in);
		SftpPacket packet = new SshFxpStat(SshString.readValue(in, encoding));
		packet.setId(message_id);
		return packet;
	}

	public SshFxpStat(String path) {
		super(TYPE);
		Preconditions.checkNotNull(path);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The path goes after the parent header, in the same order readFrom reads it back.
	 */
	public void writeTo(OutputStream out, String encoding)
	throws IOException {
		super.writeTo(out, encoding);
		SshString.writeValue(path, encoding, out);
	}

	public SftpPacket accept(PacketDispatcher visitor)
	throws IOException {
		Preconditions.checkNotNull(visitor);
		return visitor.onSshFxpStat(this);
	}

	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append(decode(""));
		text.append(path);
		return text.toString();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 31; break;
				case 1: key = 122; break;
				case 2: key = 43; break;
				case 3: key = 50; break;
				default: key = 31; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
