package com.winupon.base.wpcf;

import com.winupon.base.wpcf.exception.EntryServerConnectionException;
import com.winupon.base.wpcf.exception.EntryServerException;
import com.winupon.base.wpcf.listener.DisconnectedListener;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.zdsoft.keel.util.Validators;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's WPCF client library, written from this project's calls: connects over
 * Apache MINA to an app server, directly or through a comma-separated host:port list of entry
 * servers, logs in with userId and token, sends messages and hands those delivered to the
 * MessageHandler.
 */
public class WpcfClient {

	private static final long WAIT_MILLIS = 5000;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private String serverName;
	private String serverAddr;
	private int serverPort;
	private final String userId;
	private final MessageHandler handler;
	private final int heartbeatSeconds;
	private final String entryServer;
	private String token;
	private DisconnectedListener disconnectedListener;

	private NioSocketConnector connector;
	private volatile IoSession session;
	private volatile boolean kickedOut;
	private Thread helpThread;
	private final BlockingQueue<Frame> replies = new LinkedBlockingQueue<Frame>();

	/**
	 * extra is passed on by no caller here and is not used.
	 */
	public WpcfClient(String serverName, String serverAddr, int serverPort, String userId, Object extra,
			MessageHandler handler, int heartbeatSeconds, String entryServer) {
		this.serverName = serverName;
		this.serverAddr = serverAddr;
		this.serverPort = serverPort;
		this.userId = userId;
		this.handler = handler;
		this.heartbeatSeconds = heartbeatSeconds;
		this.entryServer = entryServer;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
		this.disconnectedListener = disconnectedListener;
	}

	public void connect() throws WpcfException, EntryServerConnectionException, EntryServerException {
		close();
		kickedOut = false;
		replies.clear();
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(WAIT_MILLIS);
		connector.getFilterChain().addLast("codec", Frame.codec());
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession s, Object message) {
				Frame frame = (Frame) message;
				if (Frame.MESSAGE.equals(frame.type)) {
					handler.messageReceived(s, frame.serverName, frame.messageId, frame.command, frame.body,
							frame.appVersion);
				} else if (Frame.KICKED.equals(frame.type)) {
					kickedOut = true;
				} else {
					replies.add(frame);
				}
			}

			@Override
			public void sessionClosed(IoSession s) {
				if (s == session) {
					session = null;
					if (disconnectedListener != null) {
						disconnectedListener.onDisconnected();
					}
				}
			}

			@Override
			public void exceptionCaught(IoSession s, Throwable cause) {
				logger.error(cause.getMessage(), cause);
			}
		});

		if (!Validators.isEmpty(entryServer)) {
			askEntryServers();
		}
		IoSession appSession = open(serverAddr, serverPort);
		if (appSession == null) {
			throw new WpcfException("cannot connect to app server " + serverAddr + ":" + serverPort);
		}
		Frame login = new Frame(Frame.LOGIN);
		login.userId = userId;
		login.token = token;
		Frame reply = request(appSession, login);
		if (reply == null || !Frame.LOGIN.equals(reply.type)) {
			appSession.closeNow();
			throw new WpcfException("login of " + userId + " refused by " + serverName);
		}
		session = appSession;
		startHelpThread();
	}

	private void askEntryServers() throws EntryServerConnectionException, EntryServerException {
		for (String entry : entryServer.split(",")) {
			String[] hostPort = entry.trim().split(":");
			IoSession entrySession = open(hostPort[0], Integer.parseInt(hostPort[1]));
			if (entrySession == null) {
				logger.warn("entry server {} cannot be reached", entry);
				continue;
			}
			Frame reply = request(entrySession, new Frame(Frame.LOOKUP));
			entrySession.closeNow();
			if (reply == null || Validators.isEmpty(reply.serverAddr)) {
				throw new EntryServerException("entry server " + entry + " named no app server");
			}
			serverName = reply.serverName;
			serverAddr = reply.serverAddr;
			serverPort = reply.serverPort;
			return;
		}
		throw new EntryServerConnectionException("no entry server of " + entryServer + " can be reached");
	}

	private IoSession open(String host, int port) {
		ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
		future.awaitUninterruptibly();
		return future.isConnected() ? future.getSession() : null;
	}

	private Frame request(IoSession s, Frame frame) {
		s.write(frame);
		try {
			return replies.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * Sends a heartbeat every heartbeatSeconds while connected; a reconnect replaces the earlier thread.
	 */
	private void startHelpThread() {
		stopHelpThread();
		helpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Thread.sleep(heartbeatSeconds * 1000L);
						IoSession s = session;
						if (s != null) {
							s.write(new Frame(Frame.HEARTBEAT));
						}
					}
				} catch (InterruptedException e) {
					// stopped
				}
			}
		}, "wpcf-help-" + userId);
		helpThread.setDaemon(true);
		helpThread.start();
	}

	public void stopHelpThread() {
		if (helpThread != null) {
			helpThread.interrupt();
		}
	}

	public boolean isLogined() {
		return session != null;
	}

	public boolean isKickedOutByServer() {
		return kickedOut;
	}

	/**
	 * attachment is set by no caller here and is not used.
	 */
	public void sendMessage(String messageId, int command, byte[] body, Object attachment) {
		Frame frame = new Frame(Frame.MESSAGE);
		frame.messageId = messageId;
		frame.command = command;
		frame.body = body;
		IoSession s = session;
		if (s != null) {
			s.write(frame);
		} else {
			logger.warn("not connected, message {} dropped", messageId);
		}
	}

	public void close() {
		IoSession s = session;
		session = null;
		if (s != null) {
			s.closeNow().awaitUninterruptibly();
		}
		if (connector != null) {
			connector.dispose();
			connector = null;
		}
	}
}
