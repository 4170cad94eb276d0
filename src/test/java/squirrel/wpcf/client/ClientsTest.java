/*
 * Integration tests that start one WpcfServer on a free loopback port for the class and drive
 * TeacherClient, StudentClient and CollecterClient against it. Each client's Received callbacks go
 * through a dynamic proxy into a Recorder queue, and a test reads them back in order with
 * next(name), which skips other callbacks. RealServerPart is one more logged-in client that
 * records the scenes relayed to it and sends scenes itself, because WpcfServer only relays.
 * Clients made through connect are closed after each test, and the server after all of them.
 */
package squirrel.wpcf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.winupon.base.wpcf.WpcfServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import squirrel.wpcf.entity.Group;
import squirrel.wpcf.entity.Message;
import squirrel.wpcf.entity.User;
import squirrel.wpcf.face.CollecterReceived;
import squirrel.wpcf.face.StudentReceived;
import squirrel.wpcf.face.TeacherReceived;

/**
 * The jobs of the three clients, run against the stand-in WPCF server.
 */
public class ClientsTest {

	/**
	 * Bodies are decoded as GBK here, as WpcfServer also does when it reads toUsers.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	private static WpcfServer server;

	/**
	 * JUnit 4 makes a new instance for each test method, so this list holds only the current
	 * test's clients.
	 */
	private final List<SquirrelClient> clients = new ArrayList<SquirrelClient>();

	/** Records the calls made on a Received interface. */
	static class Recorder implements InvocationHandler {
		/**
		 * Each entry is {method name, argument array}; the blocking queue lets callbacks on MINA
		 * I/O threads hand calls to the test thread waiting in next.
		 */
		final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// For a method without parameters Proxy passes null, so such a call is stored as
			// {name, null}.
			calls.add(new Object[] { method.getName(), args });
			return null;
		}

		<T> T as(Class<T> face) {
			// One recorder can back proxies of several interfaces, and all their calls then share
			// one queue.
			return face.cast(Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[] { face }, this));
		}

		/** The arguments of the next call of that name; other calls before it are skipped. */
		Object[] next(String name) throws InterruptedException {
			Object[] call;
			// Each poll waits up to five seconds; calls of other names are taken off and dropped,
			// so a later next for one of them will not find it. Example: queue [getRoom,
			// enterClass] and next("enterClass") discards getRoom. A steady stream of other calls
			// keeps the loop going.
			while ((call = calls.poll(5, TimeUnit.SECONDS)) != null) {
				if (call[0].equals(name)) {
					return (Object[]) call[1];
				}
			}
			// Reached only when five seconds pass with no call at all.
			throw new AssertionError("no call of " + name);
		}
	}

	/** Plays the real server's part: sees the scenes it would get and sends those only it sends. */
	class RealServerPart extends SquirrelClient {
		/**
		 * Keyed by scene instead of method name, so next("0005") returns the next message of that
		 * scene.
		 */
		final Recorder got = new Recorder();

		RealServerPart() {
			super("server-part", "token", "wpcf", "127.0.0.1", server.getPort(), "");
		}

		/**
		 * Replaces the client's scene handling with recording: every body is decoded from GBK and
		 * parsed as a Message, whatever its scene.
		 */
		@Override
		public void received(IoSession session, String serverName, String messageId, int command,
				byte[] messageBody, byte appVersion) {
			Message message = JSON.parseObject(new String(messageBody, GBK), Message.class);
			// Stored as {scene, {messageId, message}}, so next(scene) yields [messageId, message],
			// as quickAnswer reads answer[0] and answer[1].
			got.calls.add(new Object[] { message.getScene(), new Object[] { messageId, message } });
		}

		void send(String scene, String messageId) {
			// Only the scene is set; the messageId passed in is what the receivers see, as
			// firstAnswer gets the answer id as its first argument.
			Message msg = getMessage();
			msg.setScene(scene);
			sendMessage(messageId, msg);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; getPort reads the bound one for each client.
		server = new WpcfServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@After
	public void closeClients() {
		// Also closes clients a test already closed, so connectsDirectlyAndCloses closes its
		// teacher twice.
		for (SquirrelClient client : clients) {
			client.close();
		}
	}

	private <C extends SquirrelClient> C connect(C client) {
		// Added before connect, so a client whose connect fails is still closed after the test.
		clients.add(client);
		client.connect();
		return client;
	}

	private TeacherClient teacher(String userId, Recorder recorder) {
		TeacherClient client = new TeacherClient(userId, "token", "wpcf", "127.0.0.1", server.getPort(), "");
		client.setReceived(recorder.as(TeacherReceived.class));
		return connect(client);
	}

	private StudentClient student(String userId, Recorder recorder) {
		StudentClient client = new StudentClient(userId, "token", "wpcf", "127.0.0.1", server.getPort(), "");
		client.setReceived(recorder.as(StudentReceived.class));
		return connect(client);
	}

	private static List<User> users(String... userIds) {
		List<User> users = new ArrayList<User>();
		for (String userId : userIds) {
			User user = new User();
			user.setUserId(userId);
			users.add(user);
		}
		return users;
	}

	private static Map<String, Object> infos(Object[] args, int index) {
		return ((Message) args[index]).getInfos();
	}

	/**
	 * Binds a free port and closes it; getLocalPort still gives the bound number after close, a
	 * port nothing should be listening on.
	 */
	private static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	@Test
	public void connectsDirectlyAndCloses() {
		TeacherClient teacher = teacher("T1", new Recorder());
		// Logged in as soon as connect returns.
		assertTrue(teacher.isLogined());
		teacher.close();
		assertFalse(teacher.isLogined());
	}

	@Test
	public void entryServerListNamesTheAppServer() throws Exception {
		String entries = "127.0.0.1:" + closedPort() + ",127.0.0.1:" + server.getPort();
		// Server name, host and port are left empty, so the app server can come only from the
		// entry list.
		StudentClient student = connect(new StudentClient("S2", "token", null, null, 0, entries));
		assertTrue(student.isLogined());
	}

	@Test
	public void unreachableEntryServerLeavesClientLoggedOut() throws Exception {
		StudentClient student = connect(new StudentClient("S2b", "token", null, null, 0, "127.0.0.1:" + closedPort()));
		// No exception is expected from connect here: the failure is only seen through isLogined.
		assertFalse(student.isLogined());
	}

	@Test
	public void teacherClassSession() throws Exception {
		Recorder t = new Recorder();
		TeacherClient teacher = teacher("pc-#T3", t);
		StudentClient student = student("S3", new Recorder());

		// The id enterClass returns is expected as the second argument of the teacher's own
		// enterClass callback.
		String id = teacher.enterClass("C3", "R3", "pc-#T3", users("S3", "S4"));
		Object[] args = t.next("enterClass");
		assertEquals(id, args[1]);
		// A teacher id with the pc-# prefix is expected to give sign "pc"; T3b, without it, gives
		// a null sign.
		assertEquals("pc", ((Message) args[0]).getSign());
		assertEquals("R3", infos(args, 0).get("room"));
		// Two users in the roster come back as a class_room list of two.
		assertEquals(2, ((List<?>) infos(args, 0).get("class_room")).size());

		assertEquals(teacher.forceEnterClass("C3", "pc-#T3"), t.next("forceEnterClass")[1]);
		assertEquals(teacher.getRoom(), t.next("getRoom")[1]);
		student.enterClass("S3");
		assertEquals("S3", t.next("studentEnterClass")[0]);
		student.exitClass("S3");
		assertEquals("S3", t.next("studentOutClass")[0]);
		teacher.exitClass("pc-#T3");
		// The teacher's exit is also expected as studentOutClass, carrying the teacher's id.
		assertEquals("pc-#T3", t.next("studentOutClass")[0]);
	}

	@Test
	public void enterClassLeavesOutEmptyRosterRoomAndSign() throws Exception {
		Recorder t = new Recorder();
		teacher("T3b", t).enterClass("C3", "", "T3b", Collections.<User>emptyList());
		Object[] args = t.next("enterClass");
		assertNull(((Message) args[0]).getSign());
		assertFalse(infos(args, 0).containsKey("room"));
		assertFalse(infos(args, 0).containsKey("class_room"));
		assertEquals("C3", infos(args, 0).get("classId"));
	}

	@Test
	public void studentClassSession() throws Exception {
		Recorder s = new Recorder();
		TeacherClient teacher = teacher("T4", new Recorder());
		StudentClient student = student("S4", s);
		RealServerPart part = connect(new RealServerPart());

		teacher.enterClass("C4", "R4", "T4", users("S4"));
		// The teacher's entry reaches the student as teacherEnterClass with the teacher's userId
		// in infos.
		assertEquals("T4", infos(s.next("teacherEnterClass"), 0).get("userId"));
		assertEquals(student.enterClass("S4"), s.next("enterClass")[1]);
		assertEquals(student.studentReadyClass("S4"), s.next("studentReadyClass")[1]);
		student.groupEnterClass("G4", "S4");
		// The group id is expected as the sign of the scene 0019 message that only the part sees.
		assertEquals("G4", ((Message) part.got.next("0019")[1]).getSign());
		teacher.exitClass("T4");
		assertEquals("T4", infos(s.next("teacherOutClass"), 0).get("userId"));
	}

	@Test
	public void quickAnswer() throws Exception {
		Recorder t = new Recorder();
		Recorder s = new Recorder();
		TeacherClient teacher = teacher("T5", t);
		StudentClient student = student("S5", s);
		RealServerPart part = connect(new RealServerPart());

		String id = teacher.startQuickAnswer("T5");
		assertEquals(id, t.next("startQuickAnswer")[1]);
		assertEquals(id, s.next("startQuickAnswer")[1]);
		student.quickAnswer(id, Collections.<String, Object>singletonMap("answer", "A"));
		// The answer reaches no callback; the part sees it as scene 0005, with the round id as its
		// messageId and the answer map as infos.
		Object[] answer = part.got.next("0005");
		assertEquals(id, answer[0]);
		assertEquals("A", infos(answer, 1).get("answer"));
		// The first-answer notice is sent by the part alone; both teacher and student are expected
		// to get firstAnswer with the id first.
		part.send("0006", id);
		assertEquals(id, t.next("firstAnswer")[0]);
		assertEquals(id, s.next("firstAnswer")[0]);
		teacher.cancelQuickStart(id);
		assertEquals(id, t.next("cancelQuickAnswer")[0]);
		assertEquals(id, s.next("cancelQuickAnswer")[0]);
	}

	@Test
	public void messages() throws Exception {
		Recorder t = new Recorder();
		Recorder s = new Recorder();
		TeacherClient teacher = teacher("T6", t);
		StudentClient student = student("S6", s);

		Map<String, Object> text = new HashMap<String, Object>();
		text.put("text", "hi");
		// toUsers {"S6"} makes the server relay only to S6, so this message never reaches the
		// teacher's queue.
		teacher.sendMessage("T6", "C6", text, Collections.singleton("S6"));
		Object[] args = s.next("commonReceived");
		assertEquals("hi", infos(args, 1).get("text"));
		assertEquals("C6", infos(args, 1).get("classId"));

		// An empty classId and null infos still send a message carrying the student's userId and
		// no classId key.
		student.sendMessage("S6", "", null, null);
		args = t.next("commonReceived");
		// the teacher's own message went to S6 only, so the first one it gets is the student's
		assertEquals("0009", ((Message) args[1]).getScene());
		assertEquals("S6", infos(args, 1).get("userId"));
		assertFalse(infos(args, 1).containsKey("classId"));

		// Both the student and the teacher itself are expected to get the new ip.
		teacher.broadcastIpChange("T6", "10.1.2.3");
		assertEquals("10.1.2.3", infos(s.next("broadcastIpChange"), 0).get("ip"));
		assertEquals("10.1.2.3", infos(t.next("broadcastIpChange"), 0).get("ip"));
		teacher.broadcastForceEnterClass(Collections.singleton("S6"), "go");
		assertEquals("go", infos(s.next("broadcastForceEnterClass"), 0).get("msg"));
	}

	@Test
	public void rosterAndGroups() throws Exception {
		Recorder t = new Recorder();
		Recorder s = new Recorder();
		TeacherClient teacher = teacher("T7", t);
		StudentClient student = student("S7", s);

		// Each check is expected at both the student and the teacher, with the class or group id
		// in infos.
		teacher.checkStudent("T7", "C7");
		assertEquals("C7", infos(s.next("checkStudent"), 0).get("classId"));
		assertEquals("C7", infos(t.next("checkStudent"), 0).get("classId"));
		teacher.checkGroup("T7", "C7");
		assertEquals("C7", infos(s.next("checkGroup"), 0).get("classId"));
		assertEquals("C7", infos(t.next("checkGroup"), 0).get("classId"));
		teacher.groupCheckStudent("T7", "C7", "G7");
		assertEquals("G7", infos(s.next("groupCheckStudent"), 0).get("groupId"));
		assertEquals("G7", infos(t.next("groupCheckStudent"), 0).get("groupId"));

		student.setStudentGroup("C7", users("S7", "S8"));
		assertEquals(2, ((List<?>) infos(s.next("setStudentGroup"), 0).get("userList")).size());
		assertEquals(2, ((List<?>) infos(t.next("setStudentGroup"), 0).get("userList")).size());
		// true is expected to carry the users under class_room, and false, at the next step, under
		// userList: one user each time.
		teacher.setStudentGroup("C7", true, users("S7"));
		assertEquals(1, ((List<?>) infos(t.next("setStudentGroup"), 0).get("class_room")).size());
		teacher.setStudentGroup("C7", false, users("S7"));
		assertEquals(1, ((List<?>) infos(t.next("setStudentGroup"), 0).get("userList")).size());

		Group group = new Group();
		group.setGroupId("G7");
		group.setUserList(users("S7"));
		teacher.setScreenGroup("T7", "C7", Arrays.asList(group));
		assertEquals(1, ((List<?>) infos(s.next("setScreenGroup"), 0).get("groupList")).size());
		assertEquals(1, ((List<?>) infos(t.next("setScreenGroup"), 0).get("groupList")).size());
	}

	@Test
	public void noticesOnlyTheRealServerSends() throws Exception {
		Recorder t = new Recorder();
		Recorder s = new Recorder();
		teacher("T8", t);
		student("S8", s);
		RealServerPart part = connect(new RealServerPart());

		// Scenes 0011, 0014, 0015 and 9000 are expected to map to forceOutClass,
		// enterClassOtherDielectric, roomLose and clientError; the id n2 arrives as the second
		// argument, and 9000 reaches teacher and student alike.
		part.send("0011", "n1");
		assertEquals("0011", ((Message) t.next("forceOutClass")[0]).getScene());
		part.send("0014", "n2");
		assertEquals("n2", t.next("enterClassOtherDielectric")[1]);
		part.send("0015", "n3");
		assertEquals("0015", ((Message) t.next("roomLose")[0]).getScene());
		part.send("9000", "n4");
		assertEquals("9000", ((Message) t.next("clientError")[0]).getScene());
		assertEquals("9000", ((Message) s.next("clientError")[0]).getScene());
	}

	@Test
	public void secondLoginKicksTheFirstOut() throws Exception {
		Recorder first = new Recorder();
		teacher("T9", first);
		// The same userId logging in again makes the server send KICKED to the first session and
		// close it, so the first gets onDisconnected with "isKickedOutByServer".
		TeacherClient second = teacher("T9", new Recorder());
		assertEquals("isKickedOutByServer", first.next("onDisconnected")[0]);
		assertTrue(second.isLogined());
	}

	@Test
	public void plainDropIsNotAKick() throws Exception {
		// A separate server, so closing it drops only this test's client.
		WpcfServer own = new WpcfServer(0);
		Recorder s = new Recorder();
		StudentClient student = new StudentClient("S9", "token", "wpcf", "127.0.0.1", own.getPort(), "");
		student.setReceived(s.as(StudentReceived.class));
		connect(student);
		// Closing the server drops the session without any KICKED frame, so onDisconnected is
		// expected with "" and the client ends logged out.
		own.close();
		assertEquals("", s.next("onDisconnected")[0]);
		assertFalse(student.isLogined());
	}

	@Test
	public void collecter() throws Exception {
		Recorder c = new Recorder();
		CollecterClient collecter = new CollecterClient("K10", "token", "wpcf", "127.0.0.1", server.getPort(), "");
		collecter.setReceived(c.as(CollecterReceived.class));
		connect(collecter);

		collecter.getServerVersion("C10");
		// The class id comes back as a one-entry classIds list.
		assertEquals(Arrays.asList("C10"), infos(c.next("getServerVersionBack"), 0).get("classIds"));
		collecter.updateData(Collections.<String, Object>singletonMap("score", 9), "C10");
		assertEquals(9, ((Map<?, ?>) infos(c.next("updateDataBack"), 0).get("data")).get("score"));
		collecter.downloaddData("C10");
		assertEquals(Arrays.asList("C10"), infos(c.next("downloaddDataBack"), 0).get("classIds"));

		Message message = new Message();
		message.setFromUser("someone");
		message.setScene("0008");
		// Expected back at the collecter's own forwardMessage with command 265 and raw bytes; the
		// decoded body has scene 1003, the old scene 0008 as selfScene and fromUser K10, not
		// "someone".
		collecter.forwardMessage(message);
		Object[] args = c.next("forwardMessage");
		assertEquals(265, args[2]);
		Message forwarded = JSON.parseObject(new String((byte[]) args[3], GBK), Message.class);
		assertEquals("1003", forwarded.getScene());
		assertEquals("0008", forwarded.getSelfScene());
		assertEquals("K10", forwarded.getFromUser());
	}

	@Test
	public void mainPrintsTheSign() {
		// System.out is swapped to capture the print and is restored in finally even if main
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// With no arguments, main is expected to print only "pc".
			TeacherClient.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("pc", printed.toString().trim());
	}
}
