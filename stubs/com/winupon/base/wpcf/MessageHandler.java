package com.winupon.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in for the maker's WPCF client library: gets each message the server delivers.
 */
public interface MessageHandler {

	void messageReceived(IoSession session, String serverName, String messageId, int command,
			byte[] messageBody, byte appVersion);
}
