package squirrel.wpcf.face;

import squirrel.wpcf.entity.Message;

/**
 * 接收从采集服务器发来的命令
 * */
public interface CollecterReceived {

	/**
	 * 获取采集服务器程序对应版本号
	 * */
	public void getServerVersionBack(Message message);
	
	/**
	 * 下载采集服务器数据的返回
	 * */
	public void downloaddDataBack(Message message);
	
	
	/**
	 * 更新采集服务器数据的返回
	 * */
	public void updateDataBack(Message message);
	
	/**
	 * 转发消息
	 * */
	public void forwardMessage(String serverName, String messageId, int command, byte[] messageBody, byte appVersion);
	
}
