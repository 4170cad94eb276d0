package squirrel.wpcf.face;

import squirrel.wpcf.entity.Message;

/**
 * 处理老师客户端接收到的所有消息
 * */
public interface TeacherReceived {

	public void getRoom(Message message, String userId);

	public void enterClass(Message message, String userId);
	
	public void checkStudent(Message message);
	
	public void checkGroup(Message message);
	
	public void groupCheckStudent(Message message);
	
	public void setStudentGroup(Message message);
	
	public void setScreenGroup(Message message);

	public void forceEnterClass(Message message, String userId);
	
	public void broadcastForceEnterClass(Message message);
	
	public void forceOutClass(Message message);

	/**
	 * studentEnterClass and studentOutClass get only the user id, no Message.
	 */
	public void studentEnterClass(String userId);

	public void studentOutClass(String userId);

	public void startQuickAnswer(Message message, String userId);
	
	/**
	 * Takes userId before the message, unlike most handlers here.
	 */
	public void firstAnswer(String userId, Message message);

	public void cancelQuickAnswer(String userId);
	
	public void commonReceived(String userId, Message message);
	
	/**
	 * Gets only the user id, with no Message to read.
	 */
	public void onDisconnected(String userId);
	
	public void enterClassOtherDielectric(Message message, String userId);
	
	public void roomLose(Message message);
	
	public void broadcastIpChange(Message message);
	
	/**
	 * 服务器发送客户端处理异常
	 * */
	void clientError(Message message);
}
