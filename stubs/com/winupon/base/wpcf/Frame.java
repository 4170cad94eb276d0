package com.winupon.base.wpcf;

import java.io.Serializable;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;

/**
 * Stand-in for the maker's WPCF wire protocol: one frame between WpcfClient and WpcfServer, sent
 * with MINA's object serialization codec.
 */
public class Frame implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String LOOKUP = "lookup", LOGIN = "login", REFUSED = "refused",
			MESSAGE = "message", KICKED = "kicked", HEARTBEAT = "heartbeat";

	public String type;
	public String userId, token;
	public String serverName, serverAddr;
	public int serverPort;
	public String messageId;
	public int command;
	public byte[] body;
	public byte appVersion;

	public Frame(String type) {
		this.type = type;
	}

	static ProtocolCodecFilter codec() {
		ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory();
		factory.accept(Frame.class.getName(), "java.lang.String", "[B");
		factory.setDecoderMaxObjectSize(16 * 1024 * 1024);
		factory.setEncoderMaxObjectSize(16 * 1024 * 1024);
		return new ProtocolCodecFilter(factory);
	}
}
