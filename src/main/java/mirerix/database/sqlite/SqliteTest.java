/*
 * Manual exercise run off the UI thread through an AsyncTask. If a database file already exists in
 * the app directory, it prints each table via StubManager.fetch and deletes the file. It then
 * creates and connects a fresh database, runs the database.script resource, refreshes, and prints
 * the People table via SqliteUtil.fetchAll. Any exception is shown in an error dialog.
 */
package mirerix.database.sqlite;

import android.os.AsyncTask;

import mirerix.android.QuickUtil;
import mirerix.database.Tables;
import mirerix.file.FileSystem;
import mirerix.service.util.StubManager;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public final class SqliteTest {
	public final static void test() {
		new AsyncTask() {
        	@Override
        	protected Object doInBackground(Object... paramArrayOfParams) {
        		SqliteTest.doTest();
        		return null;
        	}
        }.execute();
	}
	private final static void doTest() {
		try {
			String dbname = "sqlite.test.db";
			String dbloc = QuickUtil.getAppDir(AbstractActivity.getTop()) + "/" + dbname;
			SqliteDatabase database = new SqliteDatabase();
			// The database is not connected yet, so SqliteTables.refresh returns false before
			// adding any table.
			if (database.exists(dbloc)) {
				Tables tables = database.getTables();
				for (int i = 0; i < tables.count(); i++) {
					MemoryTable table = StubManager.fetch("records.db.example", "select * from " + tables.get(i).getTableName(), 0); 
					System.out.println(table.toString());
				}
				database.drop(dbloc);
			}
			database.create(dbloc);
			// With dbloc "/data/.../sqlite.test.db", the URL has no host, so the path is opened
			// directly; the empty dbname is ignored.
			boolean success = database.connect("sqlite://" + dbloc, "", "", "");
			if (!success) {
				Dialogs.openError(AbstractActivity.getTop(), "Failed to connect to database : " + dbloc);
			}
			else {
				String script = FileSystem.loadString(QuickUtil.class.getResourceAsStream("database.script")); 
				String status = database.runScript(script, true);
				System.out.println(status);
				database.refresh();
				
				MemoryTable table = SqliteUtil.fetchAll((SqliteTable) database.getTables().get("People"));
				System.out.println(table.toString());
			}
		} catch (Exception e) {
			Dialogs.openError(AbstractActivity.getTop(), e.getLocalizedMessage());
		}
	}
}
