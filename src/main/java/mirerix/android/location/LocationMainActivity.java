/*
 * Base pager activity for the location screens. The constructor builds one fragment per IGhostTab
 * in position order. onCreate then fixes portrait orientation, keeps the drawer widgets from
 * PagerTabActivity, runs the app rater and styles the tab font. The options menu sets up
 * Global.MainMenu, which the upgrade item later uses, and two items switch the locale to "en" or
 * "bn". A default tab, initially OnLineMap, is used when select receives null.
 */
package mirerix.android.location;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import java.io.Serializable;

import mirerix.android.Global;
import mirerix.android.MenuAction;
import mirerix.android.PagerTabActivity;
import mirerix.android.ReferenceListFragment;
import mirerix.android.attendance.R;
import mirerix.android.location.offline.MapsforgeViewerFragment;
import mirerix.android.location.tracker.FragmentTrackerList;
import mirerix.android.widget.ListWidget;
import mirerix.util.SerialVersionUID;

import welronia.visualization.Dialogs;

public class LocationMainActivity extends PagerTabActivity implements Serializable
{
    /**
     * The id is generated from GhostMainActivity's class, not from this class.
     */
    private static final long serialVersionUID = SerialVersionUID.GENERATE(GhostMainActivity.class);

    protected static final String MY_LOCATION = "myLocation";
    protected ListWidget drawerList;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
	private IGhostTab tab_ = IGhostTab.OnLineMap;

    public LocationMainActivity()
    {
        // Tabs are fetched by position 0 up to the number of constants, so they are added in
        // position order. A tab whose position lies outside that range, is negative, or is
        // shadowed by an earlier tab with the same position is skipped. With the default values
        // the order is Ghosts, OnLineMap, OffLineMap, Reference, Trackers, HajjRules.
        for (int n = 0; n < IGhostTab.values().length; n++)
        {
            IGhostTab ghostTab = IGhostTab.get(n);
            if (ghostTab == null || !ghostTab.isValid()) continue;

            Class fragment = ghostTab.getFragmentClass();
            if (ghostTab == IGhostTab.Ghosts)
            {
                // For Ghosts, OffLineMap, OnLineMap and Trackers a built-in fragment is added only
                // when no class is set; a set class means no tab at all.
                if (fragment == null)
                    add(ghostTab.getString(), new FragmentGhostList());
            }
            else if (ghostTab == IGhostTab.OffLineMap)
            {
                if (fragment == null)
                    add(ghostTab.getString(), new MapsforgeViewerFragment());
            }
            else if (ghostTab == IGhostTab.OnLineMap)
            {
                if (fragment == null)
                    add(ghostTab.getString(), new FragmentGoogleMap());
            }
            else if (ghostTab == IGhostTab.Reference || ghostTab == IGhostTab.HajjRules)
            {
                if (fragment == null)
                    add(ghostTab.getString(), new ReferenceListFragment());
                else
                {
                    try
                    {
                        // The set class is instantiated by reflection, so it must be a Fragment
                        // with an accessible no-argument constructor; on failure an error dialog
                        // is shown and the tab is left out.
                        add(ghostTab.getString(), (Fragment) fragment.newInstance());
                    }
                    catch (Exception e)
                    {
                        Dialogs.openError(this, e.getLocalizedMessage());
                    }
                }
            }
            else if (ghostTab == IGhostTab.Trackers)
            {
                if (fragment == null)
                    add(ghostTab.getString(), new FragmentTrackerList());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Taken after super.onCreate, which is where PagerTabActivity is expected to provide these
        // widgets.
        drawerList = getSlidingMenu();
        drawerLayout = getDrawerLayout();
        drawerToggle = getDrawerToggle();

        AppRater.app_launched(this, getFragmentManager());
        setTabFont(null, Color.LTGRAY, 20, Typeface.NORMAL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // Inflate the menu; this adds items to the action bar if it is present.
		    getMenuInflater().inflate(R.menu.menu_location, menu);
            // The upgrade menu item calls doAction on this object, so it relies on this step
            // having run; if inflation throws, Global.MainMenu is not set here.
            Global.MainMenu = new MenuAction(this, menu);
        }
        catch (Exception e)
        {
            Dialogs.openError(this, e.getLocalizedMessage());
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        
        // Upgrade goes through MenuAction, the two language items call changeLocale, and every
        // other item goes to the superclass.
        if (item.getItemId() == R.id.menuSettingUpgrade) {
			Global.MainMenu.doAction(this, item.getItemId());
			handled = true;
		}
		else if (item.getItemId() == R.id.item_language_english) {
			changeLocale("en");
			handled = true;
		}
		else if (item.getItemId() == R.id.item_language_bengali) {
			changeLocale("bn");
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}

        return handled;
    }

    public void setDefaultTab(IGhostTab tab)
    {
    	tab_ = tab;
    }
    
	public IGhostTab getDefaultTab() {
		return tab_;
	}

	/**
	 * A null tab selects the stored default tab's position, e.g. 1 for the initial OnLineMap.
	 */
	public void select(IGhostTab tab) {
		if (tab == null) {
			select(tab_.getPosition());
		}
		else
			select(tab.getPosition());
	}


}
