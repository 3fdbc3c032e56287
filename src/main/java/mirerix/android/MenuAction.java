/*
 * Handles the options menu. init registers menu keys against resource ids once, then sets
 * visibility from the admin flag, the release flag and the lock state. doAction dispatches on the
 * item id and returns true when it handled the item. Lock state lives in Global.AppSettings; lock
 * saves it and refreshes item visibility, and Activity callers also invalidate the options menu.
 * Password input comes from a PasswordWidget in a floating dialog, and the AsyncTask handed to
 * that dialog reads the entered text in onPostExecute.
 */
package mirerix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;

import java.io.IOException;

import mirerix.MirerixException;
import mirerix.activity.AboutActivity;
import mirerix.activity.DataSearchWidgetActivity;
import mirerix.activity.DataWidgetActivity;
import mirerix.android.action.OnLogin;
import mirerix.android.attendance.AttendanceSettingsActivity;
import mirerix.android.attendance.R;
import mirerix.android.billing.InAppBillingActivity;
import mirerix.android.widget.PasswordWidget;
import mirerix.android.widget.MirerixWebWidget;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.file.FileSystem;
import mirerix.logic.IApp;
import mirerix.logic.IUsers;
import mirerix.logic.sqlite.SqliteApp;
import mirerix.service.util.StubManager;
import mirerix.visualization.AbstractMenuAction;

import welronia.visualization.Dialogs;

public class MenuAction extends AbstractMenuAction {
	public MenuAction(Activity context, Menu menu) {
		super(context, menu);
	}
	
	@Override
	protected final void init() {
		// Registration runs only while the base class map is empty, so later init calls leave
		// names and visibility untouched.
		if(menuref_.size() <= 0) {
			put("@setting", R.id.menuSetting);
			put("about", R.id.menuSettingAbout);
			put("preference", R.id.menuSettingPreference);
			put("sync", R.id.menuSettingSync);
			put("login", R.id.menuSettingLogin);
			put("logout", R.id.menuSettingLogout);
			put("admin", R.id.menuSettingAdmin);
			put("exit", R.id.menuSettingExit);

			put("upgrade", R.id.menuSettingUpgrade);
			put("lock", R.id.menuSettingLock);
			put("unlock", R.id.menuSettingUnlock);

			put("@apps", R.id.menuApps);

			put("@test", R.id.menuTest);

			// Visibility is settled right after registration: first admin items, then the debug
			// groups and lock state.
			adminMode(Global.IsMirerixAdmin);
			
			updateMenu();
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public boolean doAction(Context activity, int id) {
		// Stays false for ids not listed here; the upgrade branch also returns false early when a
		// paid edition is already active.
		boolean ret = false;
		
		if(id == R.id.menuSettingLogin) {
			try {
				// The same script Global.initDatabase uses is passed to OnLogin together with the
				// connection key.
				String ddl = FileSystem.loadString(Global.class.getResourceAsStream("database.script"));
				StubManager.connect(activity, true, false, new OnLogin(activity_, Global.ConnectionKey, ddl));
			} catch (IOException e) {
				Dialogs.openError(activity, e.getLocalizedMessage());
			}
			ret = true;
		} else if(id == R.id.menuSettingLogout) {
			// Admin items are hidden right away instead of waiting for the logout action to
			// finish.
			new Action("logout").execute();
			adminMode(false);
			ret = true;
		} else if (id == R.id.item_mirerix_web) {
			MirerixWebWidget sww = new MirerixWebWidget(activity);	
			QuickUtil.openFloatingDialog(activity, "Mirerix Web", sww, 0, true, null);
			ret = true;
		} else if (id == R.id.menuSettingPreference) {
			activity.startActivity(new Intent(activity, AttendanceSettingsActivity.class));
			ret = true;
		} else if (id == R.id.menuSettingLock) {
			// With no password yet, the user is asked to set one, and setting it also locks.
			if(Global.AppSettings.Password == null) {
				setPassword(activity);
			} else {
				// Lock reuses the stored password; the optional button sets a new password, which
				// then locks as well.
				new Dialogs(activity) {
					@Override
					public boolean onAction() {
						MenuAction.this.lock(activity, true);
						// Only an Activity can invalidate its menu; for other contexts only
						// updateMenu's visibility changes apply.
						if(activity instanceof Activity) {
							((Activity)activity).invalidateOptionsMenu();
						}
						
						return super.onAction();
					}
					
					@Override
					public void onOptional() {
						MenuAction.this.setPassword(activity);
						super.onOptional();
					}
				}.open("Password Option", "Lock or set new password?", "Lock", "Change\nPassword", "Cancel", null);
			}
			ret = true;
		} else if(id == R.id.menuSettingUnlock) {
			final PasswordWidget pw = new PasswordWidget(activity);
			AsyncTask at = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}
				
				// A blank entry is rejected, a match clears Locked and saves it, and anything else
				// shows a mismatch error.
				protected void onPostExecute(Object result) {
					String code = pw.getPassword();
					if(code.length() == 0) {
						Dialogs.openError(activity, "Blank password is ignored.");
					} else if(code.equals(Global.AppSettings.Password)){
						lock(activity, false);
						if(activity instanceof Activity) {
							((Activity)activity).invalidateOptionsMenu();
						}
					} else {
						Dialogs.openError(activity, "Password did not match.");
					}
					super.onPostExecute(result);
				}
			};
			
			// The prompt is offered only when a password exists and the device is locked.
			if(Global.AppSettings.Password != null && Global.AppSettings.Locked){
				QuickUtil.openFloatingDialog(activity, "Password", pw, 0, true, at);
			} else {
				Dialogs.openInfo(activity, "The device is not locked.");
			}
			ret = true;
		} else if (id == R.id.menuSettingAbout) {
			activity.startActivity(new Intent(activity, AboutActivity.class));
			ret = true;
		} else if (id == R.id.menuSettingUpgrade) {
			AsyncTask at = new AsyncTask() {
					String input = null;
				@Override
				protected Object doInBackground(Object... params) {
					input = (String)params[0];
					return null;
				}
				
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
				}
			};
			
			try {
				// ENT or PRO returns false without opening billing; any other result opens
				// InAppBillingActivity. A MirerixException is only printed, and ret still becomes
				// true.
				IApp.Constants version = new SqliteApp(activity).isUpgrade();
				if(version == IApp.Constants.AppData_ENT_VERSION) {
					Dialogs.openInfo(activity, "You are already running ENTERPRISE version.");
					return false;
				} else if(version == IApp.Constants.AppData_PRO_VERSION) {
					Dialogs.openInfo(activity, "You are already running PROFESSIONAL version.");
					return false;
				} else {
					activity.startActivity(new Intent(activity, InAppBillingActivity.class));
				}
			} catch (MirerixException e) {
				e.printStackTrace();
			}
			ret = true;
		} else if(id == R.id.menuSettingSync) {
			try {
				// Syncs the listed tables through the content resolver with the connection key; a
				// failure is printed and shown as an error dialog.
				SqliteResolver.sync(
						SqliteResolver.URI, 
						activity.getContentResolver(),
						Global.ConnectionKey, new String[] {
							"App",
							"People",
							IUsers.TABLE_NAME,
							"Attend", 
							"Card", 
							"Device", 
							"Track", 
							"Event", 
							"Participant",
						}, 
						true, true, true);
			} catch (MirerixException e) {
				e.printStackTrace();
				Dialogs.openError(activity, e.getLocalizedMessage());
			}
			ret = true;
		} else if(id == R.id.menuSettingExit) {
			AsyncTask at = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... arg0) {
					try {
						// Logout errors are ignored so that exiting still finishes the activity in
						// onPostExecute.
						StubManager.logout();
					} catch (MirerixException e) {
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					if(activity instanceof Activity) {
						((Activity)activity).finish();
					}
					super.onPostExecute(result);
				}
			};

			try {
				// The logout-and-finish task is handed to the confirmation dialog.
				Dialogs.openConfirmation(activity, "Exit this Application?", at);					
			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = true;
		} else if(id == R.id.menuSettingAdmin) {
			new Action().openOptionsActivity(activity_);
			ret = true;
		} else if(id == R.id.menuTestItem1) {
			Intent intent = new Intent(activity_, DataWidgetActivity.class);
			activity_.startActivity(intent);
			ret = true;
		} else if(id == R.id.menuTestItem2) {
			Intent intent = new Intent(activity_, DataSearchWidgetActivity.class);
			activity_.startActivity(intent);
			ret = true;
		} else if(id == R.id.menuTestItem3) {
			// Hides the @apps and @test groups for the rest of this menu's life.
			setVisible("@apps,@test", false, false);
			ret = true;
		}
		return ret;
	}

	/**
	 * Login and the admin items never show together; in a release build login is hidden outside
	 * admin mode as well.
	 */
	public void adminMode(boolean mode) {
		if(mode) {
			setVisible("login", false, false);
			setVisible("admin,sync,logout", true, false);
		} else {
			setVisible("admin,sync,logout", false, false);			
			if(Global.RELEASE) {
				setVisible("login", false, false);
			} else {
				setVisible("login", true, false);
			}
		}
	}
	
	/**
	 * Only hides; in a non-release build the groups keep whatever visibility they already have.
	 */
	private void debugMenu() {
		if(Global.RELEASE) {
			setVisible("@apps,@test", false, false);
		}
	}
	
	/**
	 * Exactly one of lock and unlock is visible, chosen by the Locked setting.
	 */
	public void updateMenu() {
		debugMenu();
		if(Global.AppSettings.Locked) {
			setVisible("unlock", true, false);
			setVisible("lock", false, false);
		} else {
			setVisible("lock", true, false);
			setVisible("unlock", false, false);
		}
	}
	
	/**
	 * Saved at once, so the lock state survives a restart once loadSettings has run.
	 */
	private void lock(Context context, boolean yes) {
		Global.AppSettings.Locked = yes;
		Global.saveSettings(context);
		updateMenu();
	}

	/**
	 * A non-empty entry replaces the stored password and locks; a blank one leaves both the old
	 * password and the lock state unchanged.
	 */
	private void setPassword(final Context context) {
		final PasswordWidget pw = new PasswordWidget(context); 
		AsyncTask at = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
			
			protected void onPostExecute(Object result) {
				String code = pw.getPassword();
				if(code.length() == 0) {
					Dialogs.openError(context, "Blank password! Device will not be locked.");
				} else {
					Global.AppSettings.Password = code;
					lock(context, true);
					if(context instanceof Activity) {
						((Activity)context).invalidateOptionsMenu();
					}
				}
				super.onPostExecute(result);
			}
		};
		QuickUtil.openFloatingDialog(context, "Password", pw, 0, true, at);
	}
}
