package mirerix.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Administrative actions on the user accounts of a base directory. */
public class AdminTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void resetBaseDir() {
		Admin.setBaseDir(null);
	}

	@Test
	public void loginAsNeedsTheAdminLoggedIn() throws Exception {
		Admin.setBaseDir(dir.getRoot().getPath());
		new User("ada", true);
		Admin admin = new Admin();
		try {
			admin.loginAs("ada");
			fail("logged in as ada without an admin login");
		} catch (UserException e) {
			assertTrue(e.getMessage().contains("CANNOT.USE"));
		}
		assertFalse(new User("ada", false).isLogged());

		Admin root = new Admin("root", true);
		root.login("root", "");
		assertTrue(root.loginAs("ada"));
		assertEquals("ada", root.getUsername());
	}

	@Test
	public void listFiltersByNameWithoutAnOption() throws Exception {
		Admin.setBaseDir(dir.getRoot().getPath());
		new User("ada", true);
		new User("bob", true);
		assertArrayEquals(new String[] { "ada" }, Admin.list("ad", null));
		assertArrayEquals(new String[] { "ada" }, Admin.list("ad", ""));
	}
}
