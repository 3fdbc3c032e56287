package mirerix.android;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mirerix.android.attendance.R;
import mirerix.android.widget.ListWidget;
import mirerix.event.IFragment;

/**
 * Creates a Pager View Activity with the Action Bar on top. 
 *
 */
public class PagerTabActivity extends FragmentActivity implements ActionBar.TabListener {
	
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;
    private FontDesc font_ = new FontDesc();
    private static Typeface tf = null;
    private DrawerLayout mDrawerLayout;    
    
    /**
     * The toggle that ties the drawer to the action bar.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    
    /**
     * Set this flag if the drawer is to be shown or not.
     */	
    protected boolean enableDrawer_=true;
    private ArrayList<Entry> pages_ = new ArrayList<Entry>();
    private ListWidget slidingMenu = null;
    private Bundle bundle_ = new Bundle();  
    
    private boolean experimental=false;
    
    public PagerTabActivity() {
    	
    }

    public void add(String T, Fragment F) {
    	Entry E = new Entry();
    	E.F=F;
    	E.T=T;
    	pages_.add(E);
    }
    
    public void add(int id, Fragment F) {
    	Entry E = new Entry();
    	E.F=F;
    	E.resT=id;
    	pages_.add(E);    	
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!experimental) {
	        if(enableDrawer_)
	    		setContentView(R.layout.mirerix_pager_activity); /* add view layout for DrawerLayout */
	    	else
	    		setContentView(R.layout.mirerix_pager_activity_without_drawer);
        } else {
        	FrameLayout F = new FrameLayout(getApplicationContext());        	
        	mViewPager = new ViewPager(this);
        	F.addView(mViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	setContentView(mViewPager);
        }        
                
    	if(enableDrawer_) {    		
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {
		    	/** Called when a drawer has settled in a completely closed state. */
		        public void onDrawerClosed(View view) {
		            getActionBar().setTitle(Global.APP_TITLE_ID);
		            invalidateOptionsMenu();
		        }
		        
		        /** Called when a drawer has settled in a completely open state. */
		        public void onDrawerOpened(View drawerView) {
		            getActionBar().setTitle("[" + getString(Global.APP_TITLE_ID) + "]");
		            invalidateOptionsMenu();
		        }		        
		    };
		    
		    // Set the drawer toggle as the DrawerListener
		    mDrawerLayout.setDrawerListener(mDrawerToggle);		    
			slidingMenu = (ListWidget) findViewById(R.id.listWidgetSlidingMenu);			
			slidingMenu.removeAll();
		}
        
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        if(!experimental)
        	mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
        	String title = mAppSectionsPagerAdapter.getPageTitle(i).toString();
            
            ActionBar.Tab tab = actionBar.newTab();
            tab.setTabListener(this);
            actionBar.addTab(tab);
            tab.setText(title);
            
            if(enableDrawer_)
            	slidingMenu.add(title);
        }
        
        if(enableDrawer_) {
	        slidingMenu.refresh();
	        
	        slidingMenu.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position < pages_.size()) {
						select(position);
					}
					mDrawerLayout.closeDrawer(slidingMenu);
				}
	        });
        }
    }
    
    /**
     * The method show the footerview if yes is true, otherwise it hides the view.
     * @param yes
     */
    public void showFooter(boolean yes) {
    	View v = findViewById(R.id.footerView);
		v.setVisibility(yes?View.VISIBLE:View.GONE);
    }
    
    public View getFooter() {
    	return findViewById(R.id.footerView);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(enableDrawer_)
        	mDrawerToggle.syncState();        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
    	return enableDrawer_ ? mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item):false;        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        if(enableDrawer_)
        	mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Entry E = pages_.get(i);
            return E.F;
        }

        @Override
        public int getCount() {
            return pages_.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Entry E = pages_.get(position);
            return E.T == null ? getString(E.resT) : E.T;
        }
    }
    
    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    	Entry E = pages_.get(tab.getPosition());
    	Fragment F = E.F;
    	if(F instanceof IFragment)
    		((IFragment)F).onTabUnSelected(tab.getPosition());
    }

    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {        
    	mViewPager.setCurrentItem(tab.getPosition());
    	onTabChanged(tab.getPosition());
    	
    	Entry E = pages_.get(tab.getPosition());
    	Fragment F = E.F;
    	if(F instanceof IFragment)
    		((IFragment)F).onTabSelected(tab.getPosition());
    	
    }
    
    /**
     * Return the tab fragment
     * @param tab the fragment tab
     * @return
     */
    public Fragment getFragment(int tab) {
    	return pages_.get(tab).F;
    }

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
        
    }
        
    /**
     * Move the pager to the given tab position.
     */
    public boolean select(int tab) {
    	boolean R=false;
    	if(tab >=0) {
    		try {
    			mViewPager.setCurrentItem(tab);
    			R=true;
    		} catch(Exception X) {
    		}
    	}
    	return R;
    }
    
    /**
     * To set the header title from a string resource. Call refreshTab afterwards
     * to redraw the tab headers with the new title.
     * @param tab the tab id
     * @param id string id
     */
    public void setTitle(int tab, int id) {
    	Entry E = pages_.get(tab);
    	E.T = getString(id);
    }
    
    /**
     * This is the callback method that can be used if a tab changes. Subclass should override this
     * method. This method is called in onTabSelected.
     * @param tab the selected tab
     */
    public void onTabChanged(int tab) {
    }
    
    /**
     * This method returns the list view widget
     * @return
     */
    public ListWidget getSlidingMenu() {
    	return slidingMenu;
    }
    
    /**
     * This is the method that returns the drawer layout so that it may be used 
     * @return
     */
    public DrawerLayout getDrawerLayout() {
    	return mDrawerLayout;
    }
    
    /**
     * Return the drawer toggle so it can be manipulated.
     * @return
     */
    public ActionBarDrawerToggle getDrawerToggle() {
    	return this.mDrawerToggle;
    }
    
    public void setTabBackgroundColor(int c) {
    	mViewPager.setBackgroundColor(c);
    }
    
    @SuppressWarnings("unchecked")
	private class Entry {
    	Fragment F = null;
    	String T = null;
    	int resT = -1;
    }
    
    private class FontDesc {
    	public String family="sans-serif-condensed";
    	public int style= Typeface.NORMAL;
    	public int size=30;
    	public int color=Color.LTGRAY;
    }
    
    public void setTabFont(String name, int color, int size, int style) {
    	if(color != -1) font_.color=color;
    	if(style != -1) this.font_.style=style;
    	if(name!= null && name.trim().length()>0) this.font_.family=name;
    	if(size > 0) font_.size=size;
    	refreshTab();
    }
    
    public static final void setTypeface(Typeface T) {
    	tf = T;
    }
    
    public void refreshTab() {    	
    	ActionBar ab = getActionBar();
    	for(int i=0; i< ab.getTabCount(); i++) {
    		ActionBar.Tab v = ab.getTabAt(i);
    		View cv = v.getCustomView();
    		if(cv == null) {
    			cv = new TextView(ab.getThemedContext());
    			v.setCustomView(cv);
    		}
    		((TextView)cv).setText(mAppSectionsPagerAdapter.getPageTitle(i));
    		if(cv instanceof TextView) {
    			TextView tv = (TextView)cv;
    			if(tf != null)
    				tv.setTypeface(tf); 
    			else
    				tv.setTypeface(Typeface.create(font_.family, font_.style));
    			tv.setTextColor(font_.color);
    			tv.setTextSize(font_.size);
    		}
    	}
    }
    
    public void setTabIndicatorColor(int color) {
    	// Not implemented.
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    public int getPosition() {
    	return mViewPager.getCurrentItem();    	
    }
    
    /**
     * This method applies the locale, refreshes the header tabs and reloads all pages.
     * This method does not reinitialize the tabs.
     * @param locale
     */
    public void changeLocale(String locale) {    	
    	QuickUtil.changeLocale(this, locale);
    	refreshTab();
    	reloadTab();
    }
    
    /**
     * This method is responsible for calling reloadFragment of all pages in the pager tabs.
     * Subclass that want each page to do its own reloading, must override this method.
     */
    public void reloadTab() {    	
    	for(int i=0; i<pages_.size(); i++) {
    		Fragment f = getFragment(i);
    		// A page the pager has not attached yet builds its view in the new locale anyway.
    		if (f.isAdded())
    			QuickUtil.reloadFragment(f);
    	}
    }
}
