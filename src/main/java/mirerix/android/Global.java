/*
 * Holds process-wide static state: build flags, app identity, persisted settings, login flags, the
 * current context and the opened SQLite database. init must run first. It sets the service URL,
 * upgrades and opens the database from the bundled script, resets the login flags, sets the Trial
 * edition flags and reads the package name. AppSettings is the single settings object that
 * MenuAction edits; loadSettings fills it from preferences and saveSettings writes it back.
 * Failures are shown as dialogs instead of being thrown, and a database failure leads to an exit
 * dialog.
 */
package mirerix.android;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

import mirerix.MirerixException;
import mirerix.android.attendance.R;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.file.FileSystem;
import mirerix.logic.IApp;
import mirerix.logic.IAttend;
import mirerix.logic.ICard;
import mirerix.logic.IDevice;
import mirerix.logic.IEntity;
import mirerix.logic.IEvent;
import mirerix.logic.IMap;
import mirerix.logic.IMark;
import mirerix.logic.IParticipant;
import mirerix.logic.IPeople;
import mirerix.logic.ISchedule;
import mirerix.logic.ITrack;
import mirerix.logic.IUsers;
import mirerix.logic.sqlite.SqliteApp;
import mirerix.service.util.StubManager;

import welronia.visualization.Dialogs;

public class Global {
	public static final String APP_SETTINGS = "AppSettings";
	public static final String DB_NAME = "mirerix.android.db";
	
	public static boolean RELEASE = false;
	public static boolean SINGLE_USER_MODE = false;
	public static boolean RECREATE_DATABASE = false;
	
	public static String APP_ID = "soalibapps";
	public static int APP_TITLE_ID = 0;
	public static String APP_TITLE = "";
	public static String APP_PACKAGE = "mirerix.apps";
	public static int APP_ICON = R.drawable.icon_spacer_transparent;
	
	/**
	 * Shared mutable settings; MenuAction changes Locked and Password here and then calls
	 * saveSettings.
	 */
	public static Settings AppSettings = new Settings();
	
	/**
	 * Cleared again on every init call; MenuAction.init reads IsMirerixAdmin to decide whether
	 * admin items show.
	 */
	public static String UserId = null;	
	public static boolean IsAdminDevice = false;
	public static boolean IsMirerixAdmin = false;
	public static MenuAction MainMenu = null;
	public static String ConnectionKey = "YOUR_CONNECTION_KEY";
	
	public static Context CurrentContext = null;
	/**
	 * Stays null until initDatabase succeeds, and is not assigned when the upgrade fails.
	 */
	public static SqliteDatabase Database = null;
	
	public static final void init(Activity activity) throws MirerixException {
		// A system property of that name overrides the built-in default service URL.
		StubManager.ServiceUrl = System.getProperty("mirerix.service.url", "https://service.example/app/services");
		// The database is upgraded before the edition check below.
		initDatabase(activity);
		UserId = null;
		IsAdminDevice = false;
		IsMirerixAdmin = false;
		
		// Only the three listed constants change the Trial flags; any other value leaves them as
		// they were. PRO and ENT each set only their own flag, while TRIAL clears both.
		IApp.Constants version = new SqliteApp(activity).isUpgrade();
		if(version == IApp.Constants.AppData_PRO_VERSION) {
			Trial.PRO_VERSION = true;
		} else if(version == IApp.Constants.AppData_ENT_VERSION) {
			Trial.ENT_VERSION = true;
		} else if(version == IApp.Constants.AppData_TRIAL_VERSION) {
			Trial.PRO_VERSION = false;
			Trial.ENT_VERSION = false;
		}
		
		// Replaces the default package name with the one reported for the running activity.
		APP_PACKAGE = QuickUtil.getAppPackageName(activity);
	}
	
	public static final void initDatabase(Activity activity) {
		try {
			// The same bundled "database.script" resource is also passed to OnLogin by the
			// MenuAction login item.
			String ddl = FileSystem.loadString(Global.class.getResourceAsStream("database.script"));
			// RECREATE_DATABASE is handed to the upgrader with the database file name.
			DatabaseUpgrader upg = new DatabaseUpgrader(activity, DB_NAME, Global.RECREATE_DATABASE);
			upg.upgrade(ddl, new String[] {	
			    IDevice.TABLE_NAME,
			    IPeople.TABLE_NAME,			    
			    IEntity.TABLE_NAME,
			    IUsers.TABLE_NAME,
			    IEvent.TABLE_NAME,
			    IParticipant.TABLE_NAME,
			    ICard.TABLE_NAME,
			    IAttend.TABLE_NAME,
			    ITrack.TABLE_NAME,
			    IEvent.TABLE_NAME,
			    ISchedule.TABLE_NAME,
			    IParticipant.TABLE_NAME,
			    IMark.TABLE_NAME,
			    IMap.TABLE_NAME,
			    
			    "Category",
			    "Product",
			    "Price",
			    "Inventory",
			    "Orders",
			    "Invoice",
			    "Account",
			    "Transactions",
			});			
			Database = upg.getDatabase();
		} catch (Exception e) {
			// Any failure, such as a missing script or an upgrade error, ends in an exit dialog
			// instead of an exception, and Database keeps its previous value.
			Dialogs.openExit(activity, e.getLocalizedMessage() + ". This application will now exit.");
		}
	}
	
	public static final void saveSettings(Context context) {
		try {
			// Errors are shown in a dialog and not rethrown, so callers such as MenuAction.lock
			// continue either way.
			QuickUtil.setPreferences(AppSettings, context, APP_SETTINGS);
		} catch (Exception e) {
			Dialogs.openError(context, e.getLocalizedMessage());
		}
	}
	
	public static final void loadSettings(Context context) {
		try {
			// Reads into the existing AppSettings object under the APP_SETTINGS name, so other
			// code holding that reference sees the loaded values.
			QuickUtil.getPreferences(AppSettings, context, APP_SETTINGS);
		} catch (Exception e) {
			Dialogs.openError(context, e.getLocalizedMessage());
		}
	}
	
	// default settings for this app
	public static class Settings implements Serializable {
		/**
		 * Derived from the class name's hash, so it stays stable as long as the class name does.
		 */
		private static final long serialVersionUID = Settings.class.getName().hashCode();
		
		/**
		 * A null Password means none has been set; MenuAction then asks for one before it locks.
		 */
		public String Password = null;
		public boolean Locked = false;
	}
}
