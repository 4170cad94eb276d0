package com.winupon.base.wpcf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zdsoft.keel.util.Validators;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the WPCF message server, which can't be had: a plain relay on the loopback
 * address, without the real server's classroom logic. It is its own entry server, logs in any
 * non-empty userId (a second login of the same userId kicks the first out) and relays each
 * message to the users named in the body's toUsers, or to every logged-in session, the sender
 * included, when it names none.
 */
public class WpcfServer {

	private static final String USER = "userId";

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final String name = "wpcf-stand-in";
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final Map<String, IoSession> users = new ConcurrentHashMap<String, IoSession>();

	public WpcfServer(int port) throws IOException {
		acceptor.getFilterChain().addLast("codec", Frame.codec());
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				received(session, (Frame) message);
			}

			@Override
			public void sessionClosed(IoSession session) {
				Object userId = session.getAttribute(USER);
				if (userId != null) {
					users.remove(userId, session);
				}
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				logger.error(cause.getMessage(), cause);
				session.closeNow();
			}
		});
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public int getPort() {
		return acceptor.getLocalAddress().getPort();
	}

	private void received(IoSession session, Frame frame) {
		if (Frame.LOOKUP.equals(frame.type)) {
			Frame reply = new Frame(Frame.LOOKUP);
			reply.serverName = name;
			reply.serverAddr = acceptor.getLocalAddress().getHostString();
			reply.serverPort = getPort();
			session.write(reply);
		} else if (Frame.LOGIN.equals(frame.type)) {
			if (Validators.isEmpty(frame.userId)) {
				session.write(new Frame(Frame.REFUSED));
				return;
			}
			session.setAttribute(USER, frame.userId);
			IoSession earlier = users.put(frame.userId, session);
			if (earlier != null && earlier != session) {
				earlier.write(new Frame(Frame.KICKED));
				earlier.closeOnFlush();
			}
			session.write(new Frame(Frame.LOGIN));
		} else if (Frame.MESSAGE.equals(frame.type) && session.getAttribute(USER) != null) {
			frame.serverName = name;
			for (IoSession to : recipients(frame.body)) {
				to.write(frame);
			}
		}
	}

	private List<IoSession> recipients(byte[] body) {
		JSONArray toUsers = null;
		if (body != null) {
			toUsers = JSON.parseObject(new String(body, Charset.forName("GBK"))).getJSONArray("toUsers");
		}
		if (toUsers == null || toUsers.isEmpty()) {
			return new ArrayList<IoSession>(users.values());
		}
		List<IoSession> sessions = new ArrayList<IoSession>();
		for (Object userId : toUsers) {
			IoSession to = users.get(String.valueOf(userId));
			if (to != null) {
				sessions.add(to);
			}
		}
		return sessions;
	}

	public void close() {
		acceptor.unbind();
		acceptor.dispose();
	}

	/**
	 * Starts the stand-in server on the port given as the only argument.
	 */
	public static void main(String[] args) throws IOException {
		WpcfServer server = new WpcfServer(Integer.parseInt(args[0]));
		System.out.println("WPCF stand-in server on 127.0.0.1:" + server.getPort());
	}
}
