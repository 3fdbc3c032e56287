/*
 * Admin screen with three buttons. One confirms and then runs CleanUser for the current user. The
 * other two start SearchActivity for a result, one for importing a user and one for making this an
 * admin device. SearchActivity sends back the chosen user id and name, using the "result" extra as
 * its result code. onActivityResult branches on that code and asks for confirmation with an
 * ImportUser or MakeAdmin action built from the returned values.
 */
package mirerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import mirerix.android.Global;
import mirerix.android.attendance.R;
import mirerix.logic.CleanUser;
import mirerix.logic.ImportUser;
import mirerix.logic.MakeAdmin;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class AdminActivity extends AbstractActivity {
	/**
	 * These values are passed both as request codes and as the "result" extra. SearchActivity
	 * echoes the extra back as its result code, which is what onActivityResult compares.
	 */
	public static final int RESULT__SEARCH_USER = 1;
	public static final int RESULT__SEARCH_ADMIN = 2;

	private Button btnRemoveAdmin;
	private Button btnImportUser;
	private Button btnMakeAdmin;

	public AdminActivity() {
		super();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false here means the activity shows no options menu.
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mirerix_attendance_make_admin);

		btnRemoveAdmin = (Button) findViewById(R.id.btnRemoveAdmin);
		btnImportUser = (Button) findViewById(R.id.btnImportUser);
		btnMakeAdmin = (Button) findViewById(R.id.btnMakeAdmin);

		btnRemoveAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CleanUser action is built from Global.UserId at click time and handed to the
				// confirmation dialog, not run directly.
				Dialogs.openConfirmation(AdminActivity.this, "You are about to clean this device. All data will for this App will be cleaned. Are you sure you would like to proceed?", new CleanUser(
						AdminActivity.this, Global.UserId));

			}
		});

		btnImportUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminActivity.this, SearchActivity.class);
				// No "where" extra is sent here, so SearchActivity falls back to its default
				// filter of active users.
				intent.putExtra("result", RESULT__SEARCH_USER);
				startActivityForResult(intent, RESULT__SEARCH_USER);
			}
		});

		btnMakeAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminActivity.this, SearchActivity.class);
				// Narrows the search to active users whose AdminMode is set. This string replaces
				// SearchActivity's default join filter, so it must repeat the People-User join.
				intent.putExtra("where", "People.UserId=User.UserId AND " + "User.Status='A' AND User.AdminMode IS NOT NULL");

				intent.putExtra("result", RESULT__SEARCH_ADMIN);
				startActivityForResult(intent, RESULT__SEARCH_ADMIN);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on resultCode, not requestCode, because SearchActivity sets the result code
		// from the "result" extra. A cancelled search returns 0, matches neither branch, and so
		// never reads the null data.
		if (resultCode == RESULT__SEARCH_USER) {
			Bundle bundle = data.getExtras();
			String userid = bundle.getString("userid");
			String name = bundle.getString("name");
			ImportUser importUser = new ImportUser(this, userid, name);
			Dialogs.openConfirmation(this, "You are about to import " + name + " (" + userid + ") into this device.\nDo you want to proceed?", importUser);
		} else if (resultCode == RESULT__SEARCH_ADMIN) {
			Bundle bundle = data.getExtras();
			String userid = bundle.getString("userid");
			String name = bundle.getString("name");
			MakeAdmin ma = new MakeAdmin(this, userid, name);
			Dialogs.openConfirmation(this, "This operation will make this device an Admin device. Are you sure you want to proceed?", ma);

		}
		// The superclass is called for every result, after any confirmation dialog has been
		// opened.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

}
