package squirrel.wpcf.client;

import com.winupon.base.wpcf.MessageHandler;

import org.apache.mina.core.session.IoSession;

/**
 * Hands each message the WpcfClient receives to its SquirrelClient, whose received() reads the scene.
 */
public class SquirrelClientHandler implements MessageHandler {

	private final SquirrelClient client;

	public SquirrelClientHandler(SquirrelClient client) {
		this.client = client;
	}

	@Override
	public void messageReceived(IoSession session, String serverName, String messageId, int command,
			byte[] messageBody, byte appVersion) {
		client.received(session, serverName, messageId, command, messageBody, appVersion);
	}
}
