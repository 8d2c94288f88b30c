/*
 * Tests message routing through MessageCenter using this class's static receivers, which record
 * each call in a shared list. Setup inserts four messages, five receivers (off is disabled) and
 * the listen order, then reloads the configuration; each test starts from an empty list. Unicast
 * reaches only yes, chain stops at the first false, broadcast goes on past an exception and skips
 * the disabled receiver, and call returns the receiver's string.
 */
package com.dormetia.pms.platform.base.messagecenter;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.MessageCenter;
import com.dormetia.pms.platform.data.DbOper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageCenterTest
{
	/**
	 * Static because the receivers run on the server side, which shares this class with the test
	 * through parent-first loading.
	 */
	private static final List<String> received = new ArrayList<String>();

	public static boolean yes(String name, String body)
	{
		received.add("yes:" + body);
		return true;
	}

	public static boolean no(String name, String body)
	{
		received.add("no:" + body);
		return false;
	}

	public static String fail(String name, String body)
	{
		received.add("fail:" + body);
		throw new IllegalStateException(name);
	}

	public static String answer(String name, String body)
	{
		return name + " answered " + body;
	}

	@BeforeClass
	public static void configure() throws Exception
	{
		TestServer.start(null);
		String receiver = MessageCenterTest.class.getName();
		DbOper.executeNonQuery(Arrays.asList(
				"insert into JXD7_XT_MC_MESSAGE values ('m1', 'unicast', 1, 1), ('m2', 'chain', 2, 1), ('m3', 'broadcast', 3, 1),"
						+ " ('m4', 'call', 4, 1)",
				"insert into JXD7_XT_MC_RECEIVER values ('yes', '" + receiver + ".yes', 1), ('no', '" + receiver + ".no', 1),"
						+ " ('fail', '" + receiver + ".fail', 1), ('answer', '" + receiver + ".answer', 1), ('off', '" + receiver + ".yes', 0)",
				"insert into JXD7_XT_MC_LISTEN values ('m1', 'yes', 1, 1), ('m1', 'no', 2, 1),"
						+ " ('m2', 'yes', 1, 1), ('m2', 'no', 2, 1), ('m2', 'yes', 3, 1),"
						+ " ('m3', 'fail', 1, 1), ('m3', 'no', 2, 1), ('m3', 'off', 3, 1), ('m3', 'yes', 4, 1), ('m4', 'answer', 1, 1)"));
		// The rows are inserted directly, so the center only sees them after loadConfiguration.
		Global.getMessageCenter().loadConfiguration();
	}

	@Before
	public void clear()
	{
		received.clear();
	}

	@Test
	public void messageReachesItsReceiverAndCallAnswers()
	{
		MessageCenter center = Global.getMessageCenter();
		center.sendMessage("unicast", "1");
		assertEquals(Arrays.asList("yes:1"), received);
		assertEquals("call answered 2", center.callMessage("call", "2"));
		// A message nobody listens to reaches no receiver, and call answers empty text.
		center.sendMessage("nobody", "3");
		assertEquals("", center.callMessage("nobody", "4"));
		assertEquals(Arrays.asList("yes:1"), received);
	}

	@Test
	public void chainStopsAtFalseAndBroadcastGoesOnPastAFailure()
	{
		MessageCenter center = Global.getMessageCenter();
		// Listeners are yes, no, yes; the third is not reached after no returns false.
		center.sendMessage("chain", "c");
		assertEquals(Arrays.asList("yes:c", "no:c"), received);
		received.clear();
		// fail throws yet no and yes still run; off points at the same yes method but is disabled,
		// so yes:b appears once.
		center.sendMessage("broadcast", "b");
		assertEquals(Arrays.asList("fail:b", "no:b", "yes:b"), received);
	}
}
