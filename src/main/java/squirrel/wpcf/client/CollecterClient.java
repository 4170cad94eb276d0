/*
 * Classroom data collector client. It sends version, update, download and forward requests as JSON
 * messages tagged with scene codes "1000" to "1003". It routes each incoming message with one of
 * those scenes to the matching CollecterReceived method. Requests start from the base getMessage,
 * which stamps this client's user id as sender, and go out with a time-based id through the base
 * sendMessage. The handler has to be set with setReceived before messages arrive, since received
 * calls it directly.
 */
package squirrel.wpcf.client;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;
import squirrel.wpcf.face.CollecterReceived;
import squirrel.wpcf.face.CollecterSend;

/**
 * 课堂数据收集端
 */
public class CollecterClient extends SquirrelClient implements CollecterSend{

	private CollecterReceived received = null;

	private final Logger log = LoggerFactory.getLogger(getClass());
	
	public void setReceived(CollecterReceived received) {
		this.received = received;
	}

	public CollecterClient(String userId, String token, String serverName, String serverAddr, int serverPort, String entryServer) {
		super(userId, token, serverName, serverAddr, serverPort, entryServer);
	}
	
	
	@Override
	public void received(IoSession session, String serverName,String messageId, int command,
								byte[] messageBody, byte appVersion) {
		
		// Bodies are GBK-decoded JSON; a message with a null scene or a scene outside 1000 to 1003
		// is dropped without notice.
		if(messageBody !=null){
			String msg =null;
			try {
				msg = new String(messageBody,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Message message = JSON.parseObject(msg, Message.class);
			if(message.getScene()!=null){
				if(message.getScene().equals("1000")) {//收到服务端返回的版本信息
					received.getServerVersionBack(message);
				}else if(message.getScene().equals("1001")) {//收到更新结果
					received.updateDataBack(message);
				}else if(message.getScene().equals("1002")) {//下载结果
					received.downloaddDataBack(message);
				}else if(message.getScene().equals("1003")) {//转发消息
					// Forwarded messages are handed on with their raw, undecoded body bytes rather
					// than as the parsed Message.
					received.forwardMessage(serverName, messageId, command, messageBody, appVersion);
				}
			}
		}
	}

	@Override
	public void getServerVersion(String ... classIds) {
		Message msg = getMessage();
		msg.setScene("1000");
		msg.getInfos().put("classIds", classIds);
		String messageId = getMessageId();
		sendMessage(messageId,msg);
	}

	@Override
	public void updateData(Map<String,Object> data,String ... classIds) {
		Message msg = getMessage();
		msg.setScene("1001");
		msg.getInfos().put("classIds", classIds);
		msg.getInfos().put("data", data);
		String messageId = getMessageId();
		sendMessage(messageId,msg);
	}
	
	@Override
	public void downloaddData(String ... classIds) {
		Message msg = getMessage();
		msg.setScene("1002");
		msg.getInfos().put("classIds", classIds);
		String messageId = getMessageId();
		sendMessage(messageId,msg);
	}


	@Override
	public void forwardMessage(Message message){
		Message msg = getMessage();
		// The caller's message is reused rather than copied: its sender is replaced with this
		// client's user id, and its scene is saved in selfScene before scene is overwritten with
		// 1003, so the original scene still travels with it.
		message.setFromUser(msg.getFromUser());
		message.setSelfScene(message.getScene());
		message.setScene("1003");
		String messageId = getMessageId();
		sendMessage(messageId, message);
	}
	
}
