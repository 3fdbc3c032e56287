package mirerix.android.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import mirerix.activity.AdminActivity;
import mirerix.android.Global;
import mirerix.android.MenuAction;
import mirerix.visualization.AbstractActivity;

/**
 * This class has the go to various winodws/options UI
 * 
 *
 */
public class AttendanceOptionsActivity extends AbstractActivity 
{	
	//buttons and menu items
	private Button btnCreateAccount, btnAttendUser, btnMakeAdmin, btnComprehensiveSearch;
	private Button btnCardManagement ;
	private Button btnBrowseHistory;
	
	private Menu menu_ = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return super.onOptionsItemSelected(item);
    }	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Returning false means Android shows no options menu for this screen.
    	return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        return super.onMenuItemSelected(featureId, item);
    }  
	
	/**
	 * When it is first created.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirerix_attendance_panel);        
        
		LinearLayout linlayManageAdmin 		= (LinearLayout) findViewById(R.id.linlayManageAdmin);
		LinearLayout linlayCreateUser 		= 	(LinearLayout)findViewById(R.id.linlayCreateUser);
		LinearLayout linlayManageCard 		= (LinearLayout) findViewById(R.id.linlayManageCard);
		
		// Admin rows are shown if either the device is an admin device or Global.IsMirerixAdmin is
		// set. OnLogin sets that flag after a successful login.
		if ( !Global.IsAdminDevice && !Global.IsMirerixAdmin )
		{			
			linlayManageAdmin.setVisibility(View.GONE);
			linlayCreateUser.setVisibility(View.GONE);
			linlayManageCard.setVisibility(View.GONE);	
		}
		else
		{
			linlayManageAdmin.setVisibility(View.VISIBLE);
			linlayCreateUser.setVisibility(View.VISIBLE);
			linlayManageCard.setVisibility(View.VISIBLE);			
		}
		
    	// This button is looked up under the btnRemoveAdmin id.
    	btnMakeAdmin = (Button)findViewById(R.id.btnRemoveAdmin);
        btnAttendUser = (Button)findViewById(R.id.btnAttendUser);
        btnCreateAccount = (Button)findViewById(R.id.btnCreateAccount);
        btnComprehensiveSearch = (Button)findViewById(R.id.btnComprehensiveSearch);
        btnBrowseHistory = (Button)findViewById(R.id.btnBrowseHistory);
        btnCardManagement = (Button)findViewById(R.id.btnCardManagement);

        //register event when a particular button is pressed
        btnMakeAdmin.setOnClickListener(new View.OnClickListener() 
        {			
        	/**
        	 * When this button is pressed it takes the user to add admin screen.
        	 * 
        	 */
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(AttendanceOptionsActivity.this, AdminActivity.class);
				startActivity(intent);				
			}
		});
        
        btnBrowseHistory.setOnClickListener(new View.OnClickListener() 
        {			
        	/**
        	 * When this button is pressed it takes the user to the attendance history screen.
        	 * 
        	 */
			@Override
			public void onClick(View v) 
			{
				// Started without userid or eventid extras, unlike the history button on the check
				// screen.
				Intent intent = new Intent(AttendanceOptionsActivity.this, AttendanceHistoryActivity.class);
				startActivity(intent);				
			}
		});
    }
    
 

	@Override
	protected void onResume() 
	{		
		super.onResume();
	}
	
	 @Override
	    public boolean onMenuOpened(int featureId, Menu menu)
	    {	    	
		 // A Global.MainMenu that already exists, possibly built by another activity, is kept as
		 // is.
		 if ( Global.MainMenu == null )
		 {
			 MenuAction ma = new MenuAction(this, menu_);
			 Global.MainMenu = ma;
		 }
		 
		 return super.onMenuOpened(featureId, menu);	    	
	    }  
	
}
