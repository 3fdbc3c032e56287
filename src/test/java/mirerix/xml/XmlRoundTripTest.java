package mirerix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import mirerix.Tag;
import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.net.SocketLease;
import mirerix.protocol.Protocol;
import mirerix.util.MemoryTable;
import mirerix.xml.stream.XMLStreamReaderImpl;

/** Objects written with toXML() come back whole through XMLParser and its one shared reader. */
public class XmlRoundTripTest {

	@Test
	public void beanKeepsItsValuesThroughXmlAndHex() throws Exception {
		Tag tag = new Tag();
		tag.setTag("username", "ada & \"bob\" <x>");
		tag.setTag("role", "admin");

		Tag back = new Tag(new XMLParser(tag.toXML()));
		assertEquals("ada & \"bob\" <x>", back.getTag("username"));
		assertEquals("admin", back.getTag("role"));

		assertTrue(tag.toHex().startsWith("0x"));
		assertEquals(tag, new Tag(tag.toHex()));
	}

	@Test
	public void memoryTableKeepsColumnsAndRows() throws Exception {
		MemoryTable table = new MemoryTable("People", new String[] { "UserId", "Name" });
		table.insert(new Object[] { "u1", "Ada Lovelace" });
		table.insert(new Object[] { "u2", "Grace <Hopper>" });

		MemoryTable back = new MemoryTable(new XMLParser(table.toXML()));
		assertEquals(2, back.rowCount());
		assertEquals(0, back.getColumnIndex("USERID"));
		assertEquals("Grace <Hopper>", back.fetch(1)[1]);
		assertEquals("u1", back.fetch(0)[0]);
	}

	@Test
	public void tableKeepsItsColumnsAndPrimaryKey() throws Exception {
		String xml = "<database.table name=\"Users\">"
				+ "<table.column name=\"UserId\" type=\"VARCHAR\" size=\"16\" jdbc=\"VARCHAR\" primarykey=\"pk_users\"/>"
				+ "<table.column name=\"Age\" type=\"INTEGER\" size=\"4\" jdbc=\"INTEGER\"/>"
				+ "</database.table>";
		Table table = new Table(new XMLParser(xml));
		Table back = new Table(new XMLParser(table.toXML()));

		assertEquals("Users", back.getTableName());
		assertEquals(2, back.columnCount());
		Column[] keys = back.getPrimaryKeys();
		assertEquals(1, keys.length);
		assertEquals("UserId", keys[0].getName());
		assertEquals("Age", back.getColumns()[1].getName());
	}

	@Test(timeout = 10000)
	public void protocolSkipsAChildItDoesNotKnow() throws Exception {
		Protocol protocol = new Protocol();
		protocol.instruction("table", "refresh", new String[] { "tablename" }, new Object[] { "Users" });
		String xml = protocol.toXML().replace("<request>", "<note/><request>").replace("<param", "<hint/><param");

		Protocol back = new Protocol(new XMLParser(xml));
		assertTrue(back.isInstruction());
		assertEquals("Users", back.getInstruction().Params[0].ParamValue);
	}

	@Test
	public void invokeTakesNoParamsOrANullValue() throws Exception {
		Protocol protocol = new Protocol();
		protocol.invoke("Users", "count", null, null);
		assertEquals(0, protocol.getInvoke().Params.length);
		protocol.invoke("Users", "find", new String[] { "name" }, new Object[] { null });
		assertEquals("Object", new Protocol(new XMLParser(protocol.toXML())).getInvoke().Params[0].ParamType);
	}

	@Test
	public void processingInstructionGivesItsTargetAndData() throws Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(new StringReader("<?order sort=\"name\"?><a/>"));
		assertEquals(XmlPullParser.PROCESSING_INSTRUCTION, parser.nextToken());
		XMLStreamReaderImpl reader = new XMLStreamReaderImpl(parser);
		assertEquals("order", reader.getPITarget());
		assertEquals("sort=\"name\"", reader.getPIData());
	}

	@Test
	public void socketLeaseWithoutRangeFallsBackToTheDefaultRange() throws Exception {
		try {
			SocketLease.parse(new XMLParser("<socket.lease range=\"61000,62000\"></socket.lease>"));
			assertEquals(61000, SocketLease.getFreePort());
			SocketLease.parse(new XMLParser("<socket.lease></socket.lease>"));
			assertEquals(60000, SocketLease.getFreePort());
		} finally {
			SocketLease.parse(new XMLParser("<socket.lease range=\"60000,65535\"></socket.lease>"));
		}
	}
}
