package mirerix.activity;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mirerix.android.attendance.R;
import mirerix.android.widget.DataViewWidget;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.IUsers;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class DataSearchWidgetActivity extends AbstractActivity {
	private DataViewWidget dataViewWidget1 = null;

	/** Called when the activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_data_search_widget);

		dataViewWidget1 = (DataViewWidget) findViewById(R.id.dataViewWidget1);
		
		final TextView search = (TextView) findViewById(R.id.edtPassword);
		Button btnSearch = (Button) findViewById(R.id.btnNewCard);
		Button btnSql = (Button) findViewById(R.id.button2);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String qry = search.getText().toString();
				try {
					// The join condition is built as "People.UserId=" followed by
					// IUsers.TABLE_NAME and ".UserId". The typed text is passed as the query.
					MemoryTable mt = SqliteResolver.search
					(
							Uri.parse("content://sqlite"),
							getContentResolver(),
							new String[]{"People", IUsers.TABLE_NAME},
							"People.UserId=" + IUsers.TABLE_NAME + ".UserId",
							qry
					);
					dataViewWidget1.setSource(mt);
					dataViewWidget1.refresh();
				} catch (Exception e) {
					Dialogs.openError(DataSearchWidgetActivity.this, e.getLocalizedMessage());					
				}
				
			}
		});
		
		btnSql.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String sql = search.getText().toString();
					// Clears the column setting first, because the columns of a raw SQL result
					// depend on whatever was typed.
					dataViewWidget1.setDisplayColumns(null);
					ContentResolver cr = getContentResolver();
					Uri uri = Uri.parse("content://sqlite");
					// The SQL goes as the call argument, and the table comes back under the
					// "return" key. A null bundle or a missing key throws here and lands in the
					// catch below.
					Bundle bun = cr.call(uri, "fetchAll", sql, null);
					MemoryTable mt = (MemoryTable)bun.get("return");
					dataViewWidget1.setSource(mt);
					dataViewWidget1.refresh();
				} catch(Exception ex) {
					Dialogs.openError(DataSearchWidgetActivity.this, ex.getLocalizedMessage());
				}
			}
		});
	}
}
