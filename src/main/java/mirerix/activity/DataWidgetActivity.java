/*
 * Table browser for the sqlite provider. onCreate fills a list with the provider's table names and
 * uses it as the spinner's adapter. Each selection calls refresh with the spinner position, which
 * fetches that whole table and shows it in the data view widget. If loading the names fails, an
 * error is shown and the spinner is left without an adapter or listener.
 */
package mirerix.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.attendance.R;
import mirerix.android.widget.DataViewWidget;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class DataWidgetActivity extends AbstractActivity {
	/**
	 * Table names in spinner order, so a spinner position indexes this list directly.
	 */
	private ArrayList<String> arrayList_;
	private DataViewWidget dataViewWidget1 = null;
	private Menu menu_ = null;
	/** Called when the activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_data_view_widget);

		dataViewWidget1 = (DataViewWidget) findViewById(R.id.dataViewWidget1);
		
		Spinner spinner1 = (Spinner) findViewById(R.id.spinnerUserid);
		
		arrayList_ = new ArrayList<String>();
		
		try {
			String[] names = SqliteResolver.getTableNames(SqliteResolver.URI, this.getContentResolver());
			
			// A null result is treated as no tables, which leaves the spinner empty.
			if (names == null) names = new String[0];
			
			for (int i = 0; i < names.length; i++) {
				arrayList_.add(names[i]);
			}			
		} catch (MirerixException ex) {
			Dialogs.openError(this, ex.getLocalizedMessage());
			// Returning here skips the adapter and listener setup, so refresh is never reached.
			return;
		}
		
		spinner1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList_));
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				DataWidgetActivity.this.refresh(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		
		});
	}

	/**
	 * Fetches the named table, not a query, so every row of the table is loaded at once. Errors
	 * are shown in a dialog and the previous contents stay on screen.
	 */
	private void refresh(int position) {
		try {
			String tableName = arrayList_.get(position);
			MemoryTable mt = SqliteResolver.fetchTable
			(
				SqliteResolver.URI,
				this.getContentResolver(),
				tableName
			);
			dataViewWidget1.setSource(mt);
			dataViewWidget1.setDisplayColumns(null);
			dataViewWidget1.refresh();
			
		} catch (Exception e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}		
	}
}
