package squirrel.wpcf.face;

import java.util.Map;

import squirrel.wpcf.entity.Message;

/**
 * 向采集服务器发送的所有命令定义
 * */
public interface CollecterSend {
	
	/**
	 * 请求获取采集服务器程序对应版本号
	 * */
	public void getServerVersion(String... classIds);
	
	
	/**
	 * 更新采集服务器数据
	 * */
	public void updateData(Map<String, Object> data, String... classIds);
	
	
	/**
	 * 下载采集服务器数据
	 * */
	public void downloaddData(String... classIds);
	
	
	/**
	 * 发送消息
	 * */
	public void forwardMessage(Message message);
	
}
