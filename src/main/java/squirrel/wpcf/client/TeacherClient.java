/*
 * Teacher side of the classroom client. It starts and forces classes, asks for the online room,
 * checks and sets student groups, starts and cancels quick answers, broadcasts notices and sends
 * free-form messages. Each is a JSON Message tagged with a four-digit scene code, and incoming
 * messages are dispatched by scene to a TeacherReceived handler. Every send starts from
 * getMessage, which stamps this client's user id as sender, takes a time-based id from
 * getMessageId and goes out through the base sendMessage; ten of the fourteen send methods return
 * that id. Many scenes, such as 0002, 0003 and 0021, are also handled by StudentClient. The
 * handler set by setReceived is used without a null check by both received and onDisconnected, so
 * it must be in place before connect.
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

import squirrel.wpcf.entity.Group;
import squirrel.wpcf.entity.Message;
import squirrel.wpcf.entity.User;
import squirrel.wpcf.face.TeacherReceived;
import squirrel.wpcf.face.TeacherSend;

public class TeacherClient extends SquirrelClient implements TeacherSend {

	private TeacherReceived received;

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	public TeacherClient(String userId, String token, String serverName, String serverAddr, int serverPort, String entryServer) {
		super(userId, token, serverName, serverAddr, serverPort, entryServer);
	}

	public void setReceived(TeacherReceived received) {
		this.received = received;
	}

	@Override
	public void received(IoSession session, String serverName, String messageId, int command, byte[] messageBody, byte appVersion) {
		if (messageBody != null) {
			String msg = null;
			try {
				msg = new String(messageBody, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Message message = JSON.parseObject(msg, Message.class);
			if (message.getScene() != null) {
				// Scene 0001 is the one enterClass sends, and 0010 the one forceEnterClass sends.
				if (message.getScene().equals("0001")) {// 收到老师进入课堂结果
					received.enterClass(message,messageId);
				} else if (message.getScene().equals("0010")){//收到老师强制上课结果
					received.forceEnterClass(message, messageId);
				} else if (message.getScene().equals("0011")) {
					received.forceOutClass(message);//老师被踢下线
				} else if (message.getScene().equals("0002")) {// 收到学生进入课堂广播
					// These two scenes must carry infos.userId, because toString is called on it
					// directly and only that string reaches the handler.
					received.studentEnterClass(message.getInfos().get("userId").toString());
				} else if (message.getScene().equals("0003")){// 收到学生退出课堂广播
					received.studentOutClass(message.getInfos().get("userId").toString());
				} else if (message.getScene().equals("0004")){// 收到老师开始抢答
					received.startQuickAnswer(message,messageId);
				} else if (message.getScene().equals("0006")) {// 收到抢答消息
					received.firstAnswer(messageId, message);
				} else if (message.getScene().equals("0007")) {// 收到老师取消抢答消息
					received.cancelQuickAnswer(messageId);
				} else if (message.getScene().equals("0009") || message.getScene().equals("0008")) {// 收到服务端的应用信息
					received.commonReceived(messageId, message);
				} else if (message.getScene().equals("0013")) {// 获取在线学生结果
					// Replies to getRoom, scene 0013, arrive here together with their message id.
					received.getRoom(message,messageId);
				} else if (message.getScene().equals("0014")) {// 收到老师异地登录避免重复开始上课事件
					received.enterClassOtherDielectric(message,messageId);
				} else if (message.getScene().equals("0015")) {// 老师异地登录，该设备登录失效
					received.roomLose(message);
				} else if (message.getScene().equals("0016")) {// 收到老师广播当前ip改变通知
					received.broadcastIpChange(message);
				} else if (message.getScene().equals("0018")) {// 收到老师检查在线学生名单
					received.checkStudent(message);
				} else if (message.getScene().equals("0022")) {// 收到老师检查分组名单
					received.checkGroup(message);
				} else if (message.getScene().equals("0023")) {// 收到老师检查组内名单
					received.groupCheckStudent(message);
				} else if (message.getScene().equals("0021")) {// 收到学生分组名单
					received.setStudentGroup(message);
				} else if (message.getScene().equals("0025")) {// 收到老师同步发送的分组名单
					received.setScreenGroup(message);
				} else if (message.getScene().equals("9000")) {// 客户端异常
					received.clientError(message);
				} else if (message.getScene().equals("0026")) {//接受老师广播强制上课信息
					received.broadcastForceEnterClass(message);
				}
			}
		}
	}

	@Override
	public String getRoom() {
		Message msg = getMessage();
		String messageId = getMessageId();
		// Only the sender and scene are sent; infos stays as the new Message had it.
		msg.setScene("0013");
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public String enterClass(String classId, String room,String userId,List<User> userList) {
		Message msg = getMessage();
		// When the sender id contains "-#", the text before the first "-#" becomes the sign; for
		// example "ab-#cd" gives sign "ab".
		if(msg.getFromUser().indexOf("-#")>-1){
			msg.setSign(msg.getFromUser().split("-#")[0]);
		}
		// The roster goes under class_room only when userList is non-empty, and room only when it
		// is non-empty; userId and classId are always set.
		if(!Validators.isEmpty(userList)){
			msg.getInfos().put("class_room", userList);
		}
		msg.getInfos().put("userId", userId);
		msg.setScene("0001");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		if(!Validators.isEmpty(room)) {
			msg.getInfos().put("room", room);
		}
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public String checkStudent(String userId, String classId) {
		Message msg = getMessage();
		msg.setScene("0018");
		String messageId = getMessageId();
		msg.getInfos().put("userId", userId);
		msg.getInfos().put("classId", classId);
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public String checkGroup(String userId, String classId) {
		Message msg = getMessage();
		msg.setScene("0022");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		msg.getInfos().put("userId", userId);
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public String groupCheckStudent(String userId, String classId, String groupId) {
		Message msg = getMessage();
		msg.setScene("0023");
		String messageId = getMessageId();
		msg.getInfos().put("groupId", groupId);
		msg.getInfos().put("classId", classId);
		msg.getInfos().put("userId", userId);
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public String setStudentGroup(String classId, boolean isUpAll, List<User> userList) {
		Message msg = getMessage();
		msg.setScene("0021");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		// With isUpAll true, the list goes under class_room, the same key enterClass uses; with
		// false, it goes under userList, as in StudentClient.setStudentGroup.
		if(isUpAll){
			msg.getInfos().put("class_room", userList );
		}else{
			msg.getInfos().put("userList", userList );
		}
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public String setScreenGroup(String userId, String classId, List<Group> groupList) {
		Message msg = getMessage();
		msg.setScene("0025");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		msg.getInfos().put("groupList", groupList );
		msg.getInfos().put("userId", userId);
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public String forceEnterClass(String classId, String userId) {
		Message msg = getMessage();
		msg.setScene("0010");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		msg.getInfos().put("userId", userId);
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
	public String startQuickAnswer(String teacherId) {
		Message msg = getMessage();
		msg.setScene("0004");
		// The teacher id is sent under the userId key.
		msg.getInfos().put("userId", teacherId);
		String messageId = getMessageId();
		sendMessage(messageId, msg);
		return messageId;
	}

	@Override
	public void cancelQuickStart(String messageId) {
		// Cancel reuses the caller's messageId instead of a fresh one and adds nothing to infos.
		Message msg = getMessage();
		msg.setScene("0007");
		sendMessage(messageId, msg);
	}

	@Override
	public void broadcastIpChange(String teacherId, String ip) {
		Message msg = getMessage();
		String messageId = getMessageId();
		msg.setScene("0016");
		msg.getInfos().put("teacherId", teacherId);
		msg.getInfos().put("ip", ip);
		sendMessage(messageId, msg);
	}
	
	@Override
	public void broadcastForceEnterClass(Set<String> userIds, String text) {
		Message msg = getMessage();
		String messageId = getMessageId();
		// toUsers is set here whatever userIds holds, unlike sendMessage, which sets it only for a
		// non-empty set.
		msg.setToUsers(userIds);
		msg.getInfos().put("msg", text);
		msg.setScene("0026");
		sendMessage(messageId, msg);
	}

	@Override
	public String sendMessage(String userId, String classId,Map<String, Object> infos, Set<String> studentIds) {
		Message msg = getMessage();
		msg.setScene("0008");
		String messageId = getMessageId();
		// Same shape as StudentClient.sendMessage, but with scene 0008, and classId is put even
		// when null or empty; a non-empty caller map is modified in place.
		if(infos!=null && infos.size()>0) {
			infos.put("userId", userId);
			infos.put("classId", classId);
		}else {
			infos = new HashMap<>();
			infos.put("userId", userId);
			infos.put("classId", classId);
		}
		msg.setInfos(infos);
		if(studentIds!=null && studentIds.size()>0) {
			msg.setToUsers(studentIds);
		}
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
	
	/**
	 * Prints the part of a sample id before "-#", using the same split that enterClass uses to
	 * derive the sign.
	 */
	public static void main(String[] args) {
		String userId = "pc-#97315B6D1AD8430E9202C558FC396579";
		String str= userId.split("-#")[0];
		System.out.println(str);
	}
}
