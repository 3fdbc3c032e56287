package mirerix.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The allow-list, with "localhost" resolving to 127.0.0.1 as in the class's self-test. */
public class NetworkBlockerTest
{
	@Test
	public void allowsAndBlocksByItsList()
	{
		NetworkBlocker blocker=new NetworkBlocker();
		assertTrue(blocker.isAllowed("localhost"));
		blocker.allow("other.host");
		assertFalse(blocker.isAllowed("localhost"));
		assertFalse(blocker.isAllowed("not a host"));
		blocker.allow("127.0.0.1");
		assertTrue(blocker.isAllowed("localhost"));
		blocker.disallow("127.0.0.1");
		blocker.setFilter("*.0.0.1");
		assertTrue(blocker.isAllowed("localhost"));
	}
}
