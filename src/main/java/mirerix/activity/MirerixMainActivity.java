/*
 * Shows a splash screen for three seconds, then hands off to the launcher activity that a subclass
 * names. onCreate stores the subclass's app id in Global, refreshes the device info and starts a
 * countdown. When the countdown ends, the action bar title is saved and launch runs. launch runs
 * the optional Global init, sets the user id from the local database, builds a Trial object found
 * by package name, starts the launcher and finishes this activity. Options menu items go to the
 * shared Global.MainMenu, which onCreateOptionsMenu builds only outside release mode.
 */
package mirerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.MenuAction;
import mirerix.android.attendance.EventActivity;
import mirerix.android.attendance.R;
import mirerix.logic.IDevice;
import mirerix.logic.sqlite.SqliteDevice;
import mirerix.logic.sqlite.SqliteUser;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

@SuppressLint("NewApi")
public abstract class MirerixMainActivity extends AbstractActivity {
	
	/**
	 * Intent extra key; its string value is read into app in onCreate.
	 */
	public static final String EXTRA_LAUNCH_APP = "app";
	private String app;
	private Menu menu_ = null;
	private CountDownTimer splashTimer;

	protected abstract String getAppID();
	protected abstract Class getLauncherClass();
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		// Dispatches to the MenuAction that onCreateOptionsMenu stores in Global.MainMenu, and its
		// result tells Android whether the item was handled.
		return Global.MainMenu.doAction(MirerixMainActivity.this, item.getItemId());
		
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In release builds, returning false keeps the menu from showing, and Global.MainMenu is
		// then not created here.
		if (Global.RELEASE) return false;
		menu_ = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		// The shared MenuAction is replaced on each menu creation, so item actions refer to this
		// activity and this menu.
		Global.MainMenu = new MenuAction(this, menu_);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true whatever doAction reports, so every item counts as handled.
		Global.MainMenu.doAction(MirerixMainActivity.this, item.getItemId());
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return true;
	}

	/**
	 * Override in a sub-class and return true to run the 
	 * Global init() function before launching.
	 */
	public boolean onInit() {
		return false;
	}

	@SuppressLint({"InlinedApi"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set first because setUserId later looks up the device row by Global.APP_ID.
		Global.APP_ID = getAppID();
		Intent intent = getIntent();
		app = intent.getStringExtra(EXTRA_LAUNCH_APP);

		AndroidDevice.refresh(this);

		setContentView(R.layout.mirerix_main_activity2);
		final TextView top = (TextView)findViewById(R.id.textViewTop);
		ImageView splash = (ImageView)findViewById(R.id.imageView1);
		RelativeLayout splashLayout = (RelativeLayout)findViewById(R.id.rlSplash);


		// Subclasses may supply a splash image through getBackground; with null, the layout's own
		// image stays.
		Drawable background = getBackground();
		if (background != null) {
			splash.setImageDrawable(background);
		}

		final long splashMillis = 3000L;

		// Counts 3000 ms in 1000 ms steps: onTick shows the wait text about once a second, and
		// onFinish runs once at the end.
		splashTimer = new CountDownTimer(splashMillis, 1000) {

			public void onTick(long millisUntilFinished) {
				top.setText("Please wait...");
			}

			public void onFinish() {
				try {
					// If getActionBar returns null, this throws, and the catch below shows the
					// error instead of launching.
					Global.APP_TITLE = (String)getActionBar().getTitle();
					launch(MirerixMainActivity.this, getLauncherClass());
				} catch (Exception e ) {
					Dialogs.openError(MirerixMainActivity.this, e.getLocalizedMessage());
				}
			}
		}.start();
		
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onFinish from launching after the activity is gone, for example when
		// the user leaves during the splash.
		if (splashTimer != null) {
			splashTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void openContextMenu(View view) {
		super.openContextMenu(view);
	}
	
	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}
	
	private  void launch(Activity activity, Class<?> activityClass) {

		Intent intent = new Intent(activity, activityClass);
		try {
			// If Global.init throws, the error is shown and the method returns, so the launcher is
			// not started and this activity stays.
			if (onInit()){
				Global.init(activity);
				setUserId(activity.getBaseContext());
			}
		} catch (MirerixException e1) {
			Dialogs.openError(activity, e1.getLocalizedMessage());
			return;
		} 
		
		try {
			// Looks up a class named Trial in the concrete subclass's package and builds it with
			// this activity. If it is absent or its constructor fails, an error dialog is shown
			// but launching still goes on.
			Class<?> clz = Class.forName(activity.getClass().getPackage().getName()+".Trial");
			Constructor<?> ctor = clz.getConstructor(Context.class);
			ctor.newInstance(activity);
		} catch (Exception e) {
			Dialogs.openError(activity, e.getLocalizedMessage());
		}
		
		activity.startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the launcher does not
		// return here.
		activity.finish();
	}
	
	public static void nfcSecureElementAccess(Context context) throws Exception {
		   
	    // Reaches the NFC extras API by reflection: it gets the extras for the default adapter and
	    // their embedded execution environment, then opens it, sends an empty command and closes
	    // it. Any lookup or invocation failure is thrown to the caller.
	    Class nfcExtrasClazz = Class.forName("com.android.nfc_extras.NfcAdapterExtras");
	    Method getMethod = nfcExtrasClazz.getMethod("get", new Class<?>[] {Class.forName("android.nfc.NfcAdapter") });

	    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
	    Object nfcExtras = getMethod.invoke(nfcExtrasClazz, new Object[] { adapter });

	    Method getEmbeddedExecutionEnvironmentMethod = nfcExtras.getClass().getMethod("getEmbeddedExecutionEnvironment");
	    Object se = getEmbeddedExecutionEnvironmentMethod.invoke(nfcExtras, new Object[0]);
	    Class eeClazz = se.getClass();
	    Method openMethod = eeClazz.getMethod("open");
	    Method transceiveMethod = se.getClass().getMethod("transceive", byte[].class);
	    Method closeMethod = eeClazz.getMethod("close");

	    // Open the EE (power it etc)
	    openMethod.invoke(se, new Object[0]);
	    // The finally block closes the environment even when transceive throws.
	    try {
	        byte[] command = new byte[0];
	        transceiveMethod.invoke(se, (Object) command);
	    } finally {
	        //close the EE (unpower etc)
	        closeMethod.invoke(se, new Object[0]);
	    }

	}

	protected Drawable getBackground() {
		return null;
		}

	private static void setUserId(Context context) {
		try {
			SqliteUser useracqObj = new SqliteUser(context);
			ArrayList<String> users = useracqObj.getUserActiveId();
			// Stops quietly when no user is active, or when getDevice returns no row or several
			// rows for Global.APP_ID. Otherwise the device's user id is kept only if it is among
			// the active ids.
			if (users.size() == 0) return;
			SqliteDevice device = new SqliteDevice(context);
			ContentValues[] deviceRows = device.getDevice(null, Global.APP_ID);
			if (deviceRows == null || deviceRows.length != 1) return;
			String userid = deviceRows[0].getAsString(IDevice.Columns.UserId.name());
			if (users.contains(userid))
				Global.UserId = userid;
		} catch (MirerixException exception) {
			Dialogs.openError(context, exception.getLocalizedMessage());
		}
	}

	public void setCopyright(String copyright) {
		TextView tv = (TextView)findViewById(R.id.textViewBottom);
		tv.setText(copyright);
	}
	
	/**
	 * Opens EventActivity on top of this one without finishing it.
	 */
	public void go() {
		Intent intent = new Intent(MirerixMainActivity.this, EventActivity.class);
		startActivity(intent);
	}
}
