/*
 * Bean for one scene message, carried as a JSON body; the tests decode such bodies from GBK bytes
 * into this class with fastjson.
 */
package squirrel.wpcf.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 场景消息，以 JSON 收发
 */
public class Message {

	private String fromUser;// 发送者
	private String scene;// 场景编号
	private String selfScene;// 转发时原来的场景
	private String sign;
	/**
	 * Starts as an empty map, so getInfos().put works on a new Message, as the example does;
	 * setInfos can still replace it with null.
	 */
	private Map<String, Object> infos = new HashMap<String, Object>();// 场景内容
	private Set<String> toUsers;// 接收者，为空时发给所有人

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getSelfScene() {
		return selfScene;
	}

	public void setSelfScene(String selfScene) {
		this.selfScene = selfScene;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Map<String, Object> getInfos() {
		return infos;
	}

	public void setInfos(Map<String, Object> infos) {
		this.infos = infos;
	}

	public Set<String> getToUsers() {
		return toUsers;
	}

	public void setToUsers(Set<String> toUsers) {
		this.toUsers = toUsers;
	}
}
