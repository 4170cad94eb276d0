/*
 * Declares the calls a teacher client sends out. Ten of the fourteen methods return a String;
 * exitClass, cancelQuickStart, broadcastIpChange and broadcastForceEnterClass return void.
 */
package squirrel.wpcf.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import squirrel.wpcf.entity.Group;
import squirrel.wpcf.entity.User;

public interface TeacherSend {

	public String getRoom();

	public String enterClass(String classId, String room, String userId, List<User> userList);
	
	public String checkStudent(String userId, String classId);
	
	public String checkGroup(String userId, String classId);
	
	public String groupCheckStudent(String userId, String classId, String groupId);
	
	/**
	 * Unlike StudentSend.setStudentGroup, this one also takes an isUpAll flag.
	 */
	public String setStudentGroup(String classId, boolean isUpAll, List<User> userList);
	
	public String setScreenGroup(String userId, String classId, List<Group> groupList);
	
	public String forceEnterClass(String classId, String userId);

	public void exitClass(String userId);

	/**
	 * Takes the teacher id, while the matching cancelQuickStart takes only a messageId.
	 */
	public String startQuickAnswer(String teacherId);

	public void cancelQuickStart(String messageId);

	/**
	 * studentIds is a Set, so duplicate ids are held only once.
	 */
	public String sendMessage(String userId, String classId, Map<String, Object> infos, Set<String> studentIds);
	
	public void broadcastIpChange(String teacherId, String ip);
	
	/**
	 * Sends one text to a Set of user ids and returns nothing to the caller.
	 */
	public void broadcastForceEnterClass(Set<String> userIds, String text);

}
