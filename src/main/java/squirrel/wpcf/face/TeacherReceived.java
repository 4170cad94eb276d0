/*
 * Declares one callback per incoming event for the teacher side. Most take the decoded Message,
 * and some also take a messageId. studentEnterClass and studentOutClass get only a user id, and
 * cancelQuickAnswer gets only a messageId.
 */
package squirrel.wpcf.face;

import squirrel.wpcf.entity.Message;

/**
 * 处理老师客户端接收到的所有消息
 * */
public interface TeacherReceived {

	public void getRoom(Message message, String messageId);

	public void enterClass(Message message, String messageId);
	
	public void checkStudent(Message message);
	
	public void checkGroup(Message message);
	
	public void groupCheckStudent(Message message);
	
	public void setStudentGroup(Message message);
	
	public void setScreenGroup(Message message);

	/**
	 * Gets a messageId along with the Message, unlike broadcastForceEnterClass below.
	 */
	public void forceEnterClass(Message message, String messageId);
	
	public void broadcastForceEnterClass(Message message);
	
	public void forceOutClass(Message message);

	/**
	 * Only the user id reaches this handler, so no other field of the incoming message is
	 * available to it.
	 */
	public void studentEnterClass(String userId);

	public void studentOutClass(String userId);

	public void startQuickAnswer(Message message, String messageId);
	
	/**
	 * Takes messageId before the message, unlike most handlers here.
	 */
	public void firstAnswer(String messageId, Message message);

	/**
	 * Gets no Message, so the messageId is all it has to work with.
	 */
	public void cancelQuickAnswer(String messageId);
	
	public void commonReceived(String messageId, Message message);
	
	/**
	 * Gets only the disconnect type, "isKickedOutByServer" or empty, with no Message to read.
	 */
	public void onDisconnected(String disType);
	
	public void enterClassOtherDielectric(Message message, String messageId);
	
	public void roomLose(Message message);
	
	public void broadcastIpChange(Message message);
	
	/**
	 * 服务器发送客户端处理异常
	 * */
	void clientError(Message message);
}
