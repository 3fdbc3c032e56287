package alrilin;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.database.Table;

/**
 * The columns that every Alrilin form table may hold, and the table lookup in the app's database.
 */
public enum IAlrilin
{
	Status, CreateDate, UpdateDate, Checksum;

	public static final String Status_ACTIVE = "A";
	public static final String Status_INACTIVE = "I";

	public static Table getTable(String tableName) throws MirerixException
	{
		Table table = Global.Database == null ? null : Global.Database.getTables().get(tableName);
		if (table == null) throw new MirerixException("Table " + tableName + " not found.");
		return table;
	}
}
