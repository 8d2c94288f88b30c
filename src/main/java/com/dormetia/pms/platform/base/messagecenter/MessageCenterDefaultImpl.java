/*
 * Routes named messages to receiver methods configured in the database. loadConfiguration fills
 * two maps keyed by message name: an ordered list of [class name, method name] receivers, and a
 * post mode from 1 to 4. sendMessage dispatches by mode to unicast (first receiver only), chain
 * (in order until a receiver returns false) or broadcast (all receivers). callMessage returns a
 * string only in mode 4 and otherwise unicasts. Receivers are invoked through BeanTool with the
 * message name and body as arguments, and their exceptions are logged, not propagated.
 */
package com.dormetia.pms.platform.base.messagecenter;

import com.dormetia.pms.platform.base.MessageCenter;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.BeanTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public final class MessageCenterDefaultImpl implements MessageCenter
{
	/**
	 * 日志记录器
	 */
	private static final Logger m_logger = Logger.getLogger(MessageCenterDefaultImpl.class);
	
	/**
	 * 消息->接收者的Map
	 */
	private final Map m_messageMap;
	
	/**
	 * 消息->发送类型的Map
	 */
	private final Map m_messagePostMode;
	
	/**
	 * 默认的构造函数
	 */
	public MessageCenterDefaultImpl()
	{
		// Until loadConfiguration runs, every message resolves to mode 3 with no receivers, so
		// dispatching does nothing.
		m_messageMap = new HashMap();
		m_messagePostMode = new HashMap();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dormetia.pms.platform.base.MessageCenter#callMessage(java.lang.String, java.lang.String)
	 */
	public String callMessage(String messageName, String messageBody)
	{
		String ret = "";

		int postMode = getPostMode(messageName);

		// Only mode 4 produces a return value; modes 1 to 3 deliver to the first receiver and
		// return "".
		switch (postMode)
		{
			case 1:
				unicast(messageName, messageBody);
				break;
			case 2:
				unicast(messageName, messageBody);
				break;
			case 3:
				unicast(messageName, messageBody);
				break;
			case 4:
				ret = call(messageName, messageBody);
				break;
			default:
				m_logger.error("无效的消息发送类型: " + postMode);
				break;
		}

		return ret;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dormetia.pms.platform.base.MessageCenter#loadConfiguration()
	 */
	public void loadConfiguration()
	{
		// Reads only links whose listen, message and receiver rows are all enabled, ordered by
		// l.sequence, which sets the receiver order in each list.
		String sql =
			"select" + " m.name, m.post_mode, r.funcname" + "  from " + "[S].jxd7_xt_mc_listen l" + " inner join "
				+ "[S].jxd7_xt_mc_message m" + "    on m.enabled = 1 and l.msg_id = m.msg_id" + "    inner join "
				+ "[S].jxd7_xt_mc_receiver r" + "    on r.enabled = 1 and l.rec_id = r.rec_id" + "  where "
				+ "l.enabled = 1" + "  order by" + " l.sequence";

		try
		{
			RowSet rowSet = DbOper.executeQuery("defaultds",sql);

			// Both maps are cleared and refilled while both locks are held, always taken in this
			// order, so a reader locking either map sees all of its old content or all of its new
			// content.
			synchronized (m_messageMap)
			{
				synchronized (m_messagePostMode)
				{
					m_messageMap.clear();
					m_messagePostMode.clear();

					while (rowSet.next())
					{
						String name = rowSet.getString("name");
						String funcname = rowSet.getString("funcname");
						int postMode = rowSet.getInt("post_mode");
						addFunc(name, funcname);
						addPostMode(name, postMode);
					}
				}
			}
		} 
		catch (SQLException e)
		{
			m_logger.error(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dormetia.pms.platform.base.MessageCenter#sendMessage(java.lang.String, java.lang.String)
	 */
	public void sendMessage(String messageName, String messageBody)
	{
		int postMode = getPostMode(messageName);

		switch (postMode)
		{
			case 1:
				unicast(messageName, messageBody);
				break;
			case 2:
				chain(messageName, messageBody);
				break;
			case 3:
				broadcast(messageName, messageBody);
				break;
			case 4:
				unicast(messageName, messageBody);
				break;
			default:
				m_logger.error("无效的消息发送类型: " + postMode);
				break;
		}
	}
	
	/**
	 * 添加接收者到消息中
	 * @param messageName 消息名称
	 * @param messageFunc 接收者方法
	 */
	private void addFunc(String messageName, String messageFunc)
	{
		// Rows with a null or empty name or function are skipped, and so are functions with no
		// '.', for which getFunc returns null.
		if ((messageName == null) || (messageFunc == null) || (messageName.length() == 0) || (messageFunc.length() == 0))
		{
			return;
		}

		String[] func = getFunc(messageFunc);
		if (func != null)
		{
			List list = createList(messageName);
			list.add(func);
		}
	}

	private void addPostMode(String messageName, int postMode)
	{
		if ((messageName == null) || (messageName.length() == 0))
		{
			return;
		}

		// Only the first mode seen for a name is kept, since rows repeat once per receiver; a mode
		// outside 1..4 is stored as 3.
		Integer mode = (Integer) m_messagePostMode.get(messageName);
		if (mode == null)
		{
			if ((postMode >= 1) && (postMode <= 4))
			{
				m_messagePostMode.put(messageName, new Integer(postMode));
			}
			else
			{
				m_messagePostMode.put(messageName, new Integer(3));
			}
		}
	}
	/**
	 * 广播式消息发送（即一次发送所有的接收者都可以接收到消息）
	 * @param messageName 消息名称
	 * @param messageBody 消息内容
	 */
	private void broadcast(String messageName, String messageBody)
	{
		List list = getFuncList(messageName);

		Object[] args = new Object[] { messageName, messageBody };
		// Each receiver is called even if an earlier one threw, and return values are ignored.
		for (int i = 0; i < list.size(); i++)
		{
			String[] func = (String[]) list.get(i);
			try
			{
				BeanTool.invokeMethod(func[0], func[1], args);
			}
			catch (Exception e)
			{
				m_logger.error(e);
			}
		}
	}

	/**
	 * 根据消息名称以及消息内容向接收者发送消息，接收者可以同步地返回消息
	 * @param messageName 消息号
	 * @param messageBody 消息内容
	 * @return 同步返回的String对象
	 */
	private String call(String messageName, String messageBody)
	{
		List list = getFuncList(messageName);

		Object[] args = new Object[] { messageName, messageBody };
		String ret = "";
		// Only the first receiver in sequence order is called; a non-String result or an exception
		// yields "".
		if (!list.isEmpty())
		{
			String[] func = (String[]) list.get(0);
			try
			{
				Object result = BeanTool.invokeMethod(func[0], func[1], args);
				if (result instanceof String)
				{
					ret = (String) result;
				}
			}
			catch (Exception e)
			{
				m_logger.error(e);
			}
		}

		return ret;
	}

	/**
	 * 链式消息发送（即按配置的顺序一次发送到每个接收者，只要有一个接收者返回false,消确停止发送）
	 * @param messageName 消息名
	 * @param messageBody 消息内容
	 */
	private void chain(String messageName, String messageBody)
	{
		List list = getFuncList(messageName);

		Object[] args = new Object[] { messageName, messageBody };
		for (int i = 0; i < list.size(); i++)
		{
			String[] func = (String[]) list.get(i);
			try
			{
				Object result = BeanTool.invokeMethod(func[0], func[1], args);
				// Only a Boolean false stops the chain; null, other results and exceptions all let
				// the next receiver run.
				if (result instanceof Boolean)
				{
					if (!((Boolean) result).booleanValue())
					{
						return;
					}
				}
			}
			catch (Exception e)
			{
				m_logger.error(e);
			}
		}
	}

	/**
	 * 根据消息名称创建对应的消息接收者列表
	 * @param messageName 消息名称
	 * @return 创建的消息接收者列表
	 */
	private List createList(String messageName)
	{
		List list = (List) m_messageMap.get(messageName);
		if (list == null)
		{
			list = new ArrayList();
			m_messageMap.put(messageName, list);
		}

		return list;
	}

	/**
	 * 根据接收者方法字符串分割类名和方法:
	 *     funcname="com.garrafen.service.Order.sendRecNoticeFromEditOrder"
	 * @param funcname 接收者方法字符串
	 * @return 解析后的类名和方法
	 */
	private String[] getFunc(String funcname)
	{
		// Example: "com.x.Order.send" splits at the last '.' into "com.x.Order" and "send"; with
		// no '.', pos is -1, pos + 1 is 0 and null is returned.
		int pos = funcname.lastIndexOf('.');
		String[] func = null;

		if (0 != (pos + 1))
		{
			String className = funcname.substring(0, pos);
			String methodName = funcname.substring(pos + 1);
			func = new String[2];
			func[0] = className;
			func[1] = methodName;
		}

		return func;
	}

	private List getFuncList(String messageName)
	{
		List list;
		synchronized (m_messageMap)
		{
			// Returns the stored list itself, not a copy; an unknown name gets a new empty list,
			// so callers never receive null.
			list = (List) m_messageMap.get(messageName);
		}

		return list == null ? new ArrayList() : list;
	}

	private int getPostMode(String messageName)
	{
		int postMode;
		synchronized (m_messagePostMode)
		{
			Integer mode = (Integer) m_messagePostMode.get(messageName);
			postMode = 0;
			if (mode != null)
			{
				postMode = mode.intValue();
			}

			// Unknown names and stored values outside 1..4 both fall back to 3, which sendMessage
			// treats as broadcast.
			if ((postMode < 1) || (postMode > 4))
			{
				postMode = 3;
			}
		}

		return postMode;
	}

	private void unicast(String messageName, String messageBody)
	{
		List list = getFuncList(messageName);

		Object[] args = new Object[] { messageName, messageBody };
		// With no receivers, nothing is sent.
		if (!list.isEmpty())
		{
			String[] func = (String[]) list.get(0);
			try
			{
				BeanTool.invokeMethod(func[0], func[1], args);
			}
			catch (Exception e)
			{
				m_logger.error(e);
			}
		}
	}
}
