package squirrel.wpcf.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import squirrel.wpcf.entity.Group;
import squirrel.wpcf.entity.User;

/**
 * Most methods return a String; exitClass, cancelQuickStart and the two broadcast methods return
 * nothing.
 */
public interface TeacherSend {

	public String getRoom();

	public String enterClass(String classId, String roomId, String userId, List<User> users);
	
	public String checkStudent(String roomId, String userId);
	
	public String checkGroup(String roomId, String groupId);
	
	public String groupCheckStudent(String groupId, String roomId, String userId);
	
	/**
	 * Unlike StudentSend.setStudentGroup, this one also takes an available flag.
	 */
	public String setStudentGroup(String ownUserId, boolean available, List<User> users);
	
	public String setScreenGroup(String groupId, String roomId, List<Group> list);
	
	public String forceEnterClass(String classId, String roomId);

	public void exitClass(String classId);

	public String startQuickAnswer(String classId);

	public void cancelQuickStart(String classId);

	public String sendMessage(String appId, String roomId, Map<String, Object> map, Set<String> set);
	
	public void broadcastIpChange(String userId, String ip);
	
	public void broadcastForceEnterClass(Set<String> set, String roomId);

}
