package squirrel.wpcf.face;

import squirrel.wpcf.entity.Message;

/**
 * Student-side counterpart of TeacherReceived, sharing many method names.
 */
public interface StudentReceived {

	public void enterClass(Message message, String messageId);
	
	public void teacherEnterClass(Message message, String messageId);
	
	public void teacherOutClass(Message message, String messageId);
	
	public void broadcastForceEnterClass(Message message);
	
	public void startQuickAnswer(Message message, String messageId);
	
	/**
	 * Takes messageId before the message, unlike the handlers above it.
	 */
	public void firstAnswer(String messageId, Message message);
	
	public void cancelQuickAnswer(String messageId);
	
	public void commonReceived(String messageId, Message message);
	
	/**
	 * Gets only the disconnect type, "isKickedOutByServer" or empty, with no Message to read.
	 */
	public void onDisconnected(String disType);
	
	public void studentReadyClass(Message message, String messageId);
	
	public void broadcastIpChange(Message message);
	
	public void checkStudent(Message message);
	
	public void checkGroup(Message message);
	
	public void groupCheckStudent(Message message);
	
	public void setStudentGroup(Message message);
	
	public void setScreenGroup(Message message);
	
	/**
	 * 服务器发送客户端处理异常
	 * */
	void clientError(Message message);
}
