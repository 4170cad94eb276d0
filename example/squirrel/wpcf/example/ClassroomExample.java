/*
 * Plays one scripted lesson against a WPCF server and prints every callback the clients get. A
 * teacher, a student and a collecter client share the same connection settings, each gets a
 * printing proxy as its receiver, and all three connect before the teacher opens class1 for two
 * students. The steps then run in order, each followed by a 300 ms sleep: the student enters, a
 * quick answer round, a teacher message to student1, a student message, a collecter forward, both
 * exits and the closes.
 */
package squirrel.wpcf.example;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import squirrel.wpcf.client.CollecterClient;
import squirrel.wpcf.client.StudentClient;
import squirrel.wpcf.client.TeacherClient;
import squirrel.wpcf.entity.Message;
import squirrel.wpcf.entity.User;
import squirrel.wpcf.face.CollecterReceived;
import squirrel.wpcf.face.StudentReceived;
import squirrel.wpcf.face.TeacherReceived;

/**
 * A short class through the three clients. Arguments: host and port of the server, or one entry
 * server list such as 127.0.0.1:9100.
 */
public class ClassroomExample {

	public static void main(String[] args) throws Exception {
		// Two or more arguments mean host and port, used directly; exactly one means an entry
		// list, with host null and port 0. With no argument, args[0] below throws
		// ArrayIndexOutOfBoundsException.
		boolean direct = args.length > 1;
		String host = direct ? args[0] : null;
		int port = direct ? Integer.parseInt(args[1]) : 0;
		// In direct mode the entry list is the empty string, not null.
		String entryServer = direct ? "" : args[0];

		TeacherClient teacher = new TeacherClient("pc-#teacher1", "token", "wpcf", host, port, entryServer);
		teacher.setReceived(printer(TeacherReceived.class, "teacher"));
		StudentClient student = new StudentClient("student1", "token", "wpcf", host, port, entryServer);
		student.setReceived(printer(StudentReceived.class, "student"));
		CollecterClient collecter = new CollecterClient("collecter1", "token", "wpcf", host, port, entryServer);
		collecter.setReceived(printer(CollecterReceived.class, "collecter"));
		teacher.connect();
		student.connect();
		collecter.connect();

		teacher.enterClass("class1", "room1", "pc-#teacher1", Arrays.asList(user("student1"), user("student2")));
		pause();
		student.enterClass("student1");
		pause();
		// The id returned here is the one the student answers two steps later.
		String answerId = teacher.startQuickAnswer("pc-#teacher1");
		pause();
		student.quickAnswer(answerId, text("B"));
		pause();
		teacher.sendMessage("pc-#teacher1", "class1", text("Open page 12"), Collections.singleton("student1"));
		pause();
		student.sendMessage("student1", "class1", text("Done"), null);
		pause();
		Message summary = new Message();
		summary.setScene("0008");
		summary.getInfos().put("text", "class1 summary");
		collecter.forwardMessage(summary);
		pause();
		student.exitClass("student1");
		pause();
		teacher.exitClass("pc-#teacher1");
		pause();
		student.close();
		teacher.close();
		collecter.close();
	}

	/** A Received that prints each callback with its arguments. */
	private static <T> T printer(Class<T> face, String who) {
		// Every callback returns null, which fits methods declared void or returning an object
		// type; each argument is appended after a space.
		return face.cast(Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[] { face }, (proxy, method, args) -> {
			StringBuilder line = new StringBuilder(who).append('.').append(method.getName());
			for (Object arg : args) {
				// Byte arrays are decoded as GBK text and a Message is written as fastjson JSON;
				// any other argument uses its toString, and a null argument prints as null.
				line.append(' ').append(arg instanceof byte[] ? new String((byte[]) arg, "GBK")
						: arg instanceof Message ? JSON.toJSONString(arg) : arg);
			}
			System.out.println(line);
			return null;
		}));
	}

	private static User user(String userId) {
		User user = new User();
		user.setUserId(userId);
		return user;
	}

	private static Map<String, Object> text(String text) {
		Map<String, Object> infos = new HashMap<String, Object>();
		infos.put("text", text);
		return infos;
	}

	private static void pause() throws InterruptedException {
		Thread.sleep(300);
	}
}
