package squirrel.wpcf.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import squirrel.wpcf.entity.User;

/**
 * Most methods return a String, while exitClass, quickAnswer and groupEnterClass return nothing.
 */
public interface StudentSend {

	public String enterClass(String userId);
	
	public void exitClass(String userId);
	
	public void quickAnswer(String answer, Map<String, Object> map);
	
	public String sendMessage(String appId, String roomId, Map<String, Object> map, Set<String> set);
	
	public String studentReadyClass(String userId);
	
	public String setStudentGroup(String ownUserId, List<User> users);
	
	public void groupEnterClass(String roomId, String groupId);
}
