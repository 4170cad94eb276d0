/*
 * Student side of the classroom client. It sends join, leave, ready, quick-answer, group and
 * free-form messages as JSON Message objects tagged with four-digit scene codes. It routes each
 * incoming message by its scene to a StudentReceived handler. Every send starts from the base
 * getMessage, so it carries this client's user id as sender; four of the seven send methods also
 * return the generated message id. The handler set by setReceived is called without a null check,
 * both for incoming messages and for disconnect notices, so it must be set before connect.
 */
package squirrel.wpcf.client;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zdsoft.keel.util.Validators;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;
import squirrel.wpcf.entity.User;
import squirrel.wpcf.face.StudentReceived;
import squirrel.wpcf.face.StudentSend;

public class StudentClient  extends SquirrelClient implements StudentSend {

	private StudentReceived received = null;

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	public StudentClient (String userId, String token, String serverName, String serverAddr, int serverPort, String entryServer) {
		super(userId,token, serverName,serverAddr, serverPort, entryServer);
	}
	
	public void setReceived(StudentReceived received) {
		this.received = received;
	}

	
	@Override
	public void received(IoSession session, String serverName, String messageId, int command, byte[] messageBody, byte appVersion) {
		// Bodies are GBK-decoded JSON; a message with no body, no scene or an unlisted scene is
		// ignored, including scenes 0005 and 0019, which this class itself sends.
		if (messageBody != null) {
			String msg = null;
			try {
				msg = new String(messageBody, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Message message = JSON.parseObject(msg, Message.class);
			if (message.getScene() != null) {
				if (message.getScene().equals("0002")) {// 收到老师上课广播
					received.enterClass(message,messageId);
				} else if (message.getScene().equals("0001")) {// 老师进入课堂结果
					received.teacherEnterClass(message,messageId);
				} else if (message.getScene().equals("0003")) {//老师下课
					received.teacherOutClass(message,messageId);
				} else if (message.getScene().equals("0004")) {//收到老师开始抢答
					received.startQuickAnswer(message,messageId);
				}  else if (message.getScene().equals("0006")) {//收到抢答
					// Argument order here is messageId first, unlike enterClass and
					// teacherEnterClass above.
					received.firstAnswer(messageId, message);
				} else if (message.getScene().equals("0007")) {//收到老师取消抢答指令
					// Only the id reaches the handler; the message content is not passed on.
					received.cancelQuickAnswer(messageId);
				} else if (message.getScene().equals("0009") || message.getScene().equals("0008")) {//收到老师给学生的消息
					received.commonReceived(messageId, message);
				} else if (message.getScene().equals("0012")) {//收到老师收集学生准备就绪的信息
					received.studentReadyClass(message,messageId);
				} else if (message.getScene().equals("0016")) {//收到老师广播当前ip改变通知
					received.broadcastIpChange(message);
				} else if (message.getScene().equals("0018")) {//收到老师检查在线学生名单
					received.checkStudent(message);
				} else if (message.getScene().equals("0022")) {//收到老师检查分组名单
					received.checkGroup(message);
				} else if (message.getScene().equals("0023")) {//收到老师检查组内名单
					received.groupCheckStudent(message);
				} else if (message.getScene().equals("0021")) {//收到学生分组名单
					received.setStudentGroup(message);
				} else if (message.getScene().equals("0025")) {//收到老师同步向所有学生发送分组名单
					received.setScreenGroup(message);
				} else if (message.getScene().equals("9000")) {//客户端异常
					received.clientError(message);
				} else if (message.getScene().equals("0026")) {//接受老师广播强制上课信息
					received.broadcastForceEnterClass(message);
				}
			}
		}
		
	}

	@Override
	public String enterClass(String userId) {
		Message msg = getMessage();
		msg.setScene("0002");
		msg.getInfos().put("userId", userId);
		String messageId = getMessageId();
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public void exitClass(String userId) {
		Message msg = getMessage();
		msg.setScene("0003");
		msg.getInfos().put("userId", userId);
		String messageId = getMessageId();
		sendMessage(messageId, msg);
	}

	@Override
	public void quickAnswer(String messageId, Map<String, Object> infos) {
		Message msg = getMessage();
		msg.setScene("0005");
		msg.getInfos().putAll(infos);
		sendMessage(messageId, msg);
	}

	@Override
	public String sendMessage(String userId ,String classId, Map<String, Object> infos, Set<String> userIds) {
		Message msg = getMessage();
		msg.setScene("0009");
		String messageId = getMessageId();
		// A null or empty infos is replaced with a new map, but a non-empty one is written into
		// directly, so the caller's own map gains userId and classId. classId is added only when
		// it is not empty.
		if(infos!=null && infos.size()>0) {
			infos.put("userId", userId);
			if(!Validators.isEmpty(classId)) {
				infos.put("classId", classId);
			}
		}else {
			infos = new HashMap<String, Object>();
			infos.put("userId", userId);
			if(!Validators.isEmpty(classId)) {
				infos.put("classId", classId);
			}
		}
		msg.setInfos(infos);
		// Without a non-empty userIds set, toUsers is left as the new Message had it.
		if(userIds!=null && userIds.size()>0) {
			msg.setToUsers(userIds);
		}
		sendMessage(messageId, msg);
		return messageId;
	}
	
	@Override
	public String studentReadyClass(String userId) {
		Message msg = getMessage();
		msg.setScene("0012");
		String messageId = getMessageId();
		msg.getInfos().put("userId", userId);
		sendMessage(messageId, msg);
		return messageId;
	}
	
	@Override
	public void groupEnterClass(String sign, String userId) {
		Message msg = getMessage();
		msg.setScene("0019");
		// sign is set on the message itself, not inside infos.
		msg.setSign(sign);
		msg.getInfos().put("userId", userId);
		String messageId = getMessageId();
		sendMessage(messageId, msg);
	}

	@Override
	public String setStudentGroup(String classId, List<User> userList) {
		Message msg = getMessage();
		msg.setScene("0021");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		msg.getInfos().put("userList", userList );
		sendMessage(messageId, msg);
		return messageId;
	}
	
	@Override
	public void onDisconnected() {
		// 区分异地登录被踢与普通断线
		String disType = "";
		// disType stays empty for any other cause of disconnection.
		if (client.isKickedOutByServer()) {
			log.info("异地登陆被踢");
			disType = "isKickedOutByServer";
		}

		received.onDisconnected(disType);
	}
}
