/*
 * Base client that holds the connection settings and a WpcfClient created on the first connect.
 * That WpcfClient gets a SquirrelClientHandler pointing back at this object, and subclasses
 * override received and onDisconnected to react to traffic and drops. Outgoing traffic goes
 * through getMessage, getMessageId and sendMessage, which turn a Message into JSON, encode it as
 * GBK bytes and send it with command number 265.
 */
package squirrel.wpcf.client;

import com.alibaba.fastjson.JSON;
import com.winupon.base.wpcf.WpcfClient;
import com.winupon.base.wpcf.WpcfException;
import com.winupon.base.wpcf.exception.EntryServerConnectionException;
import com.winupon.base.wpcf.exception.EntryServerException;
import com.winupon.base.wpcf.listener.DisconnectedListener;

import java.io.UnsupportedEncodingException;

import net.zdsoft.keel.util.Validators;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;

/**
 * Client Base
 */
public class SquirrelClient {
	
	private String userId;// 用户名
	private String entryServer;// 服务端地址列表
	private String token;
	
	private String serverName = null; // 应用服务器id
	private String serverAddr = null; // 应用服务器IP
	private int serverPort; // 应用服务器端口

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	protected WpcfClient client = null; // client对象

	public SquirrelClient(String userId, String token, String serverName, String serverAddr, int serverPort, String entryServer) {
		this.userId = userId;
		this.token = token;
		// Direct server name, address and port are kept only when no entry server is given;
		// otherwise they stay null and 0 and only entryServer is handed on to WpcfClient.
		if (Validators.isEmpty(entryServer)) {
			this.serverName = serverName;
			this.serverAddr = serverAddr;
			this.serverPort = serverPort;
		}
		
		this.entryServer = entryServer;
	}

	protected byte[] getBodyBytes(String obj) {

		byte[] bytes = null;
		try {
			bytes = obj.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
		}

		return bytes;

	}
	
	/**
	 * 连接服务器
	 */
	public void connect() {
		// The WpcfClient and its listener are built only once, so later connect calls reuse the
		// same client and only retry client.connect.
		if (client == null) {
			SquirrelClientHandler handler = new SquirrelClientHandler(this);
			client = new WpcfClient(serverName, serverAddr, serverPort, userId, null, handler, 10,
					entryServer);
			client.setToken(token);
			client.setDisconnectedListener(new DisconnectedListener() {
				@Override
				public void onDisconnected() {
					// The helper thread is stopped first, then the overridable onDisconnected hook
					// runs.
					client.stopHelpThread();
					SquirrelClient.this.onDisconnected();
				}
			});
		}

		// Connection failures are only logged, not rethrown, so isLogined is the way to learn
		// whether login succeeded.
		try {
			client.connect();
		} catch (WpcfException e) {
			logger.error(e.getMessage(), e);
		} catch (EntryServerConnectionException e) {
			logger.error(e.getMessage(), e);
		} catch (EntryServerException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	
	public void received(IoSession session, String serverName,String messageId, int command,
			byte[] messageBody, byte appVersion){
		
	}
	
	public void onDisconnected(){
		
	}
	
	public boolean isLogined(){
		return client.isLogined();
	}
	
	protected Message getMessage(){
		Message msg = new Message();
		msg.setFromUser(userId);
		return msg;
	}
	
	/**
	 * Ids are the current time in milliseconds written as a decimal string.
	 */
	protected String getMessageId(){
		return String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * This, isLogined and close all use client, so connect must have been called before any of
	 * them.
	 */
	protected void sendMessage(String messageId,Message msg){
		client.sendMessage(messageId,265,getBodyBytes(JSON.toJSONString(msg)),null);
	}
	
	public void close(){
		client.stopHelpThread();
		client.close();
	}
	
}
