package mirerix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import mirerix.Connect;
import mirerix.MirerixException;
import mirerix.agent.DatabaseAgent;
import mirerix.type.TypeMap;
import mirerix.xml.XMLParser;

/** User, Procedure and runScript against a connection that records the SQL it is given. */
public class DatabaseObjectsTest {
	private final List<String> log = new ArrayList<String>();

	private Object recorder(Class<?> type, String sql) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getName().equals("createStatement")) return recorder(Statement.class, null);
			if (m.getName().equals("prepareStatement")) return recorder(PreparedStatement.class, (String) a[0]);
			if (m.getName().equals("setString")) log.add(a[0] + "=" + a[1]);
			if (m.getName().equals("execute")) log.add(a == null ? sql : (String) a[0]);
			return m.getReturnType() == boolean.class ? false : null;
		});
	}

	private AbstractDatabase database() {
		final Connection connection = (Connection) recorder(Connection.class, null);
		final DatabaseAgent agent = new DatabaseAgent() {
			public Connection getConnection() { return connection; }
		};
		return new AbstractDatabase() {
			public DatabaseAgent getAgent() { return agent; }
		};
	}

	@Test
	public void passwordGoesAsAParameterAndEachProcedureRunsItsOwnSql() throws Exception {
		assertTrue(new User("ann", database()).setPassword("ann", "my secret"));
		assertEquals(Arrays.asList("1=my secret", "ALTER USER ann SET PASSWORD ?"), log);

		log.clear();
		Procedure procedure = new Procedure(database());
		assertTrue(procedure.createProcedure("p1", "CREATE PROCEDURE p1 AS SELECT 1"));
		assertTrue(procedure.createProcedure("p2", "CREATE PROCEDURE p2 AS SELECT 2"));
		assertEquals(Arrays.asList("CREATE PROCEDURE p1 AS SELECT 1", "CREATE PROCEDURE p2 AS SELECT 2"), log);
		assertEquals("CREATE PROCEDURE p2 AS SELECT 2", procedure.getProcedureDescription());
	}

	@Test
	public void decimalColumnsMapToAnExactJavaType() {
		assertEquals("java.math.BigDecimal", TypeMap.getJavaTypeName(Types.DECIMAL));
		assertEquals("java.math.BigDecimal", TypeMap.getJavaTypeName(Types.NUMERIC));
	}

	@Test
	public void aFailedCommitReachesTheCaller() throws Exception {
		final Connection failing = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
			if (m.getName().equals("commit")) throw new SQLException("constraint violated");
			return m.getReturnType() == boolean.class ? false : null;
		});
		Driver driver = (Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Driver.class }, (p, m, a) ->
				m.getName().equals("connect") ? failing : m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? 0 : null);
		DriverManager.registerDriver(driver);
		try {
			DatabaseAgent agent = new DatabaseAgent();
			assertTrue(agent.connect("jdbc:failing:", "db", "", "", 1));
			agent.commit(new Connect(new XMLParser("<connect product=\"jdbc\"/>")));
			fail("the commit error was dropped");
		} catch (MirerixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("constraint violated"));
		} finally {
			DriverManager.deregisterDriver(driver);
		}
	}

	@Test
	public void scriptLineBreaksSeparateWords() throws Exception {
		AbstractDatabase db = new AbstractDatabase() {
			public boolean isConnected() { return true; }
			public boolean execute(String sql) { log.add(sql); return false; }
		};
		db.runScript("CREATE TABLE t\n(a INT);\nINSERT INTO t\r\nVALUES (1);\n", false);
		assertEquals(Arrays.asList("CREATE TABLE t (a INT)", "INSERT INTO t VALUES (1)"), log);
	}
}
