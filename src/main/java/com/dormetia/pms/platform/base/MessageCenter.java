package com.dormetia.pms.platform.base;

/**
 * 消息中心：按配置把消息发送给监听该消息的接收者（类名.方法名）
 */
public interface MessageCenter
{
	/**
	 * 发送消息，发送类型为4时同步返回第一个接收者的结果
	 */
	String callMessage(String messageName, String messageBody);

	/**
	 * 从数据库加载消息、接收者及监听配置
	 */
	void loadConfiguration();

	/**
	 * 按消息的发送类型发送消息
	 */
	void sendMessage(String messageName, String messageBody);
}
