/*
 * Lets the caller pick a user. The search text is run in the background through StubManager over
 * People and User, filtered by the caller's "where" extra or a default active-user filter. The
 * results are shown in a DataWidget as UserId and FullName cells. Tapping a cell returns that
 * row's id and name, using the caller's "result" extra as the result code, and then finishes.
 */
package mirerix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.attendance.R;
import mirerix.android.widget.DataViewWidget;
import mirerix.android.widget.DataWidget;
import mirerix.service.util.StubManager;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class SearchActivity extends AbstractActivity {
	/**
	 * Extra keys. The integer under PARAM_RESULT becomes the result code passed to setResult.
	 */
	public static final String PARAM_RESULT = "result";
	public static final String PARAM_USER_ID = "userid";
	public static final String PARAM_NAME = "name";

	private DataWidget dataWidget1;
	private DataViewWidget dataViewWidget1;

	/**
	 * The join filter passed to StubManager.search. The default applies when the caller sends no
	 * "where" extra.
	 */
	private String where_ = null;

	private TextView search;

	/** Called when the activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mirerix_attendance_search_user);

		dataWidget1 = (DataWidget) findViewById(R.id.dataWidget1);
		dataViewWidget1 = (DataViewWidget) findViewById(R.id.dataViewWidget1);

		search = (TextView) findViewById(R.id.editText1);
		Button btnSearch = (Button) findViewById(R.id.btnNewCard);

		where_ = getIntent().getStringExtra("where");

		if (where_ == null)
			where_ = "People.UserId=User.UserId AND User.Status='A'";

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});

		dataWidget1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Each row occupies two cells: user id followed by name
				pos = pos / 2;
				// Rounds down to the row's first cell. For example, a tap on cell 5 (the third
				// row's name) gives 5/2*2 = 4, so the user id is read at 4 and the name at 5.
				pos = pos * 2;

				String userid = SearchActivity.this.dataWidget1.getAdapter().getItem(pos).toString();
				String name = SearchActivity.this.dataWidget1.getAdapter().getItem(pos + 1).toString();

				Intent in = new Intent();

				in.putExtra(PARAM_USER_ID, userid);
				in.putExtra(PARAM_NAME, name);

				// Defaults to 0 when the extra is missing, which is the same value as
				// RESULT_CANCELED.
				int result = SearchActivity.this.getIntent().getIntExtra(PARAM_RESULT, 0);
				SearchActivity.this.setResult(result, in);
				SearchActivity.this.finish();
			}
		});
	}

	private void doSearch() {
		// doInBackground runs off the UI thread and leaves its result or error in the task's
		// fields. onPostExecute runs on the UI thread afterwards and reads them.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			private MemoryTable mt_ = null;
			private String err_ = null;

			@Override
			protected void onPostExecute(Object result) {
				// An error takes priority. Otherwise the table is shown, even if the search
				// returned null.
				if (err_ != null) {
					Dialogs.openError(SearchActivity.this, err_);
				} else {
					try {
						dataWidget1.setSource(mt_);
						// Only two columns are displayed, which is what the click handler's
						// two-cells-per-row arithmetic depends on.
						dataWidget1.setDisplayColumns(new String[] { "UserId", "FullName" });
						dataWidget1.refresh();
					} catch (MirerixException e) {
						Dialogs.openError(SearchActivity.this, e.getLocalizedMessage());
					}
				}

				super.onPostExecute(result);
			}

			@Override
			protected Object doInBackground(Object... params) {
				String qry = SearchActivity.this.search.getText().toString();

				try {
					// Uses the shared Global.ConnectionKey. Any exception is kept as a message and
					// reported later in onPostExecute.
					mt_ = StubManager.search(Global.ConnectionKey, new String[] { "People", "User" }, SearchActivity.this.where_, qry);
				} catch (Exception e) {
					err_ = e.getLocalizedMessage();
				}
				return null;
			}

		};
		task.execute();
	}
}
