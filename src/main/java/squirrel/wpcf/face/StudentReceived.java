package squirrel.wpcf.face;

import squirrel.wpcf.entity.Message;

/**
 * Student-side counterpart of TeacherReceived, sharing many method names.
 */
public interface StudentReceived {

	public void enterClass(Message message, String userId);
	
	public void teacherEnterClass(Message message, String userId);
	
	public void teacherOutClass(Message message, String userId);
	
	public void broadcastForceEnterClass(Message message);
	
	public void startQuickAnswer(Message message, String userId);
	
	/**
	 * Takes userId before the message, unlike the handlers above it.
	 */
	public void firstAnswer(String userId, Message message);
	
	public void cancelQuickAnswer(String userId);
	
	public void commonReceived(String userId, Message message);
	
	/**
	 * Gets only the user id, with no Message to read.
	 */
	public void onDisconnected(String userId);
	
	public void studentReadyClass(Message message, String userId);
	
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
