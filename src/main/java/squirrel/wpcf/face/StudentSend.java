/*
 * Declares the calls a student client sends out; enterClass, sendMessage, studentReadyClass and
 * setStudentGroup return a String, while the other three return nothing.
 */
package squirrel.wpcf.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import squirrel.wpcf.entity.User;

public interface StudentSend {

	public String enterClass(String userId);
	
	public void exitClass(String userId);
	
	public void quickAnswer(String messageId, Map<String, Object> infos);
	
	/**
	 * Recipients are passed as a Set, so a repeated user id is held only once.
	 */
	public String sendMessage(String userId, String classId, Map<String, Object> infos, Set<String> userIds);
	
	public String studentReadyClass(String userId);
	
	public String setStudentGroup(String classId, List<User> userList);
	
	public void groupEnterClass(String sign, String userId);
}
