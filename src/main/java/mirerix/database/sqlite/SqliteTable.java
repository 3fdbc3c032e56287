package mirerix.database.sqlite;

import android.database.Cursor;

import java.sql.Types;
import java.util.Vector;

import mirerix.Debug;
import mirerix.database.AbstractDatabase;
import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.type.TypeMap;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public class SqliteTable extends Table {

	public SqliteTable(AbstractDatabase conn, String name) {
		super(conn, name);
	}
	
	public SqliteTable(XMLParser xml) throws XMLParserException {
		super(xml);
	}
	
	public SqliteTable(Table source) {
		super(source);
	}
	
	public SqliteTable() {
		super();
	}
	
	public boolean refresh() {
		if (database_ == null) return false;
		try {
			Vector<Column> cols = new Vector<Column>();
			Vector<String> pk = new Vector<String>();
			((SqliteDatabase) database_).getRawDb().execSQL("PRAGMA foreign_keys=ON;");
			String pragma = "PRAGMA table_info(" + getTableName() + ")";
			Cursor cursor = ((SqliteDatabase) database_).getRawDb().rawQuery(pragma, null);
			try {
			while (cursor.moveToNext()) {
				cursor.getColumnNames();
				cursor.getString(cursor.getColumnIndex("cid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				boolean notnull = false;
				if (cursor.getInt(cursor.getColumnIndex("notnull")) == 1)
					notnull = true;
				boolean ispk = false;
				// pk holds the column's position within the primary key (0 when not part of it),
				// so testing >= 1 also catches composite keys.
				if (cursor.getInt(cursor.getColumnIndex("pk")) >= 1)
					ispk = true;
				String deflt = cursor.getString(cursor.getColumnIndex("dflt_value"));
				String ctype = type;
				int csize = 0;
				// Split a declared size such as VARCHAR(20) off the type name
				int openparen = ctype.indexOf('(');
				if (openparen >= 0) {
					int closeparen = ctype.indexOf(')');
					if (closeparen >= 0) {
						String inner = ctype.substring(openparen + 1, closeparen);
						int comma = inner.indexOf(',');
						if (comma >= 0) inner = inner.substring(0, comma);
						csize = Integer.parseInt(inner.trim());
					}
					ctype = ctype.substring(0, openparen);
				}
				int jdbctype = TypeMap.getJdbcType(ctype);
				// Fills in a default size only when none was declared; for example, INTEGER gets
				// 10 and an unsized VARCHAR gets 1.
				if (csize == 0)
				switch (jdbctype) {
				case Types.INTEGER :
					csize = 10; break;
				case Types.TINYINT :
					csize = 1; break;
				case Types.SMALLINT :
					csize = 5; break;
				case Types.FLOAT :
					csize = 10; break;
				case Types.DOUBLE :
					csize = 20; break;
				case Types.VARCHAR :
				case Types.CHAR :
					csize = 1; break;
				case Types.DATE :
				case Types.TIME :
				case Types.TIMESTAMP :
					csize = 20; break;
				case Types.CLOB :
					csize = Integer.MAX_VALUE; break;
				case Types.BLOB :
					csize = Integer.MAX_VALUE; break;
				default :
						
				}
				final String cname = name;
				final String ctypename = ctype;
				final int cjdbctype = jdbctype;
				final int csize2 = csize;
				final boolean notnull2 = notnull;
				final String cdflt = deflt;
				// An anonymous subclass sets the Column fields in an instance initializer, which
				// is why the values are copied into final locals first. default_ keeps its own
				// value when the column has no default.
				Column col = new Column() {{
					name_ = cname;
					typeName_ = ctypename;
					jdbcType_ = cjdbctype;
					size_ = csize2;
					notNull_ = notnull2;
					if (cdflt != null) default_ = cdflt;
				}};
				cols.add(col);
				if (ispk)
					pk.add(cname);
			}
			} finally {
				cursor.close();
			}
			if (!inDatabase_)
				inDatabase_ = true;
			// Replaces the column list wholesale, then adds the primary keys in table_info order.
			columns_ = cols.toArray(new Column[cols.size()]);
			for (int i = 0; i < pk.size(); i++)
				setPrimaryKey(pk.get(i));
			// Fill the other table attributes
			isView();
			isExternal_ = false;
			return true;
		} catch (Exception e) {
			if (Debug.isDebug())
				e.printStackTrace();
			return false;
		}
	}
}
