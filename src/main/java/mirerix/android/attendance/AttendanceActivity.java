/*
 * Starting screen of the attendance app. On creation it shows its layout, loads the global
 * settings and registers an EventMessageHandler as the SMS receiver, and on every resume it
 * initializes BusinessLogic, showing any failure in an error dialog. The options menu is inflated
 * into a MenuAction stored in Global.MainMenu. That shared object then handles item selection and
 * menu updates, so those callbacks depend on onCreateOptionsMenu having run first.
 */
package mirerix.android.attendance;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import mirerix.android.Global;
import mirerix.android.MenuAction;
import mirerix.android.sms.SMSIntercepter;
import mirerix.logic.BusinessLogic;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

/**
 * The starting point for using the application. This takes care of setting up the
 * database and the options menu.
 */
public class AttendanceActivity extends AbstractActivity
{			
	public static final boolean NFC_ADMIN_OPEN_SCREEN = true;
	
	/**
	 * Activity class used for NFC attendance.
	 */
	protected Class nfcClass_ = NfcAttendanceActivity.class;
	
	/**
	 * Menu object.
	 */
	private Menu menu_ = null;
	
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
		    // The result is whatever the shared MenuAction reports for this item id.
		    return Global.MainMenu.doAction(this, item.getItemId());	    	
	    }	
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) 
	    {
	    	menu_ = menu;
	    	MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu_nfcattend, menu);
	        // Each menu creation replaces the shared Global.MainMenu with one bound to this
	        // activity and its menu.
	        Global.MainMenu = new MenuAction(this, menu_);
	        return true;
	    }

	    @Override
	    public boolean onMenuItemSelected(int featureId, MenuItem item)
	    {
	    	// The result of doAction is ignored, so the item is always reported as handled.
	    	Global.MainMenu.doAction(this, item.getItemId());
	        return true;
	    }  
	    
	    @Override
	    public boolean onMenuOpened(int featureId, Menu menu)
	    {	    	
	    	return true;
	    }  
		
	  /**
	   * Loads the settings and registers the SMS receiver.
	   */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {	  
		    super.onCreate(savedInstanceState);	            
		        
	        setContentView(R.layout.mirerix_attendance);	
	        Global.loadSettings(this);
	        
	       // Each onCreate installs a new handler bound to this activity instance.
	       SMSIntercepter.setReceiver(new EventMessageHandler(this));
	  }			
	  
	  @Override
	  protected void onResume()
	  {
		  super.onResume();
		  // Runs on every resume, including the first one after onCreate, so BusinessLogic.init is
		  // repeated whenever the screen returns to the foreground.
		  doAttendance();
	  }
	  
	  private void doAttendance()
	  {
		  try
		  {
			  BusinessLogic.init(this);
		  }
		  catch (Exception e)
		  {
			  // The failure is only shown and not rethrown, so the activity stays open.
			  Dialogs.openError(this, e.getLocalizedMessage());
		  }		  
	  } 	   
	  
	  @Override
	  public boolean onPrepareOptionsMenu(Menu menu)
	  {
          Global.MainMenu.updateMenu();
	      return true;
	  } 
	  
	  /**
	   * Sets the activity class used for NFC attendance.
	   * @param cls
	   */
	  public void setNfcClass(Class cls)
	  {
		  nfcClass_ = cls;
	  }
}
