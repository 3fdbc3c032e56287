/*
 * Hosts a list of titled fragments in a ViewPager with a PagerTabStrip header and, unless
 * enableDrawer_ is cleared first, a navigation drawer whose ListWidget menu repeats the page
 * titles. Pages must be registered with add before onCreate runs, because onCreate builds the
 * adapter and fills the drawer menu from pages_ once. Swiping and drawer picks (through select)
 * reach onPageSelected, which calls the onTabChanged hook and then onTabSelected on fragments
 * implementing IFragment; the ActionBar.TabListener callbacks forward in the same way. Tab label
 * styling comes from font_ or the shared static tf and is applied by refreshTab.
 */
package mirerix.android;

import android.app.ActionBar;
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
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mirerix.android.attendance.R;
import mirerix.android.widget.ListWidget;
import mirerix.event.IFragment;

public class PagerTabActivity2 extends FragmentActivity implements ActionBar.TabListener {
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	/**
	 * Pairs a page fragment with its title; an entry's index in pages_ is its page position for
	 * the adapter, the drawer rows and the listeners.
	 */
	private class Entry {
		Fragment fragment;
		String title;
	};
	private ArrayList<Entry> pages_ = new ArrayList<Entry>();
	/**
	 * The adapter reads pages_ live, but the drawer menu is filled only in onCreate, so pages
	 * added later get no drawer row.
	 */
	public void add(String title, Fragment fragment) {
		Entry entry = new Entry();
		entry.fragment = fragment;
		entry.title = title;
		pages_.add(entry);
	};
	ViewPager mViewPager;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private PagerTabStrip pagerTabStrip;
	private ListWidget slidingMenu = null;
	private Bundle bundle_ = new Bundle();
	/**
	 * Default tab label font, used by refreshTab whenever no shared typeface has been set;
	 * setTabFont overwrites all four values.
	 */
	private class FontDesc {
		public String family = "sans-serif-condensed";
		public int face = Typeface.NORMAL;
		public int size = 30;
		public int color = Color.LTGRAY;
	}
	private FontDesc font_ = new FontDesc();
	/**
	 * Static, so one call to setTypeface affects every instance; when set it replaces only family
	 * and face, while color and size still come from font_.
	 */
	private static Typeface tf = null;
	private boolean experimental = false;
	protected boolean enableDrawer_ = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The drawer layout must provide drawer_layout and listWidgetSlidingMenu; both layouts are
		// later searched for PagerTab, pager and footerView.
		if (!experimental) {
			if (enableDrawer_) {
				setContentView(R.layout.mirerix_pager_activity2);
			} else {
				setContentView(R.layout.mirerix_pager_activity_without_drawer2);
			}
		} else {
			FrameLayout frame = new FrameLayout(getApplicationContext());
			mViewPager = new ViewPager(this);
			frame.addView(mViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(mViewPager);
		}

		// The toggle brackets the app title while the drawer is open and restores it on close,
		// invalidating the options menu each time.
		if (enableDrawer_) {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.ic_drawer, 0, 0) {
				@Override
				public void onDrawerClosed(View view) {
					getActionBar().setTitle(Global.APP_TITLE_ID);
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					getActionBar().setTitle("[" + getString(Global.APP_TITLE_ID) + "]");
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}
			};
		}
		// Runs before the adapter is attached, so it styles whichever TextView children the strip
		// has at this point.
		refreshTab();
		if (enableDrawer_) {
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			slidingMenu = (ListWidget) findViewById(R.id.listWidgetSlidingMenu);
			// Emptied first so the menu holds only the page titles added below.
			slidingMenu.removeAll();
		}
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// In the experimental branch mViewPager was already created in code and must not be
		// replaced by a lookup.
		if (!experimental)
			mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						onTabChanged(position);
						Entry entry = pages_.get(position);
						Fragment fragment = entry.fragment;
						if (fragment instanceof IFragment) {
							((IFragment) fragment).onTabSelected(position);
						}

					}
				});

		if (enableDrawer_) {
			// One row per page in page order, so a row's position equals its page index.
			for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
				String title = mAppSectionsPagerAdapter.getPageTitle(i).toString();
				slidingMenu.add(title);
			}
			slidingMenu.refresh();

			slidingMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Clicks on rows beyond the page count are ignored, but the drawer closes
					// either way.
					if (position < pages_.size())
						select(position);
					mDrawerLayout.closeDrawer(slidingMenu);
				}
			});
		}
		showFooter(true);
	}

	public Fragment getFragment(int tab) {
		return pages_.get(tab).fragment;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (enableDrawer_) {
			// Called after state restore so the drawer indicator matches whether the drawer is
			// open.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (!enableDrawer_)
			return super.onOptionsItemSelected(item);

		// The toggle consumes the home button press to open or close the drawer; anything else
		// goes to the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (enableDrawer_)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Hands out the exact fragment instances stored by add rather than creating new ones.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Entry entry = pages_.get(i);
			return entry.fragment;
		}

		@Override
		public int getCount() {
			return pages_.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pages_.get(position).title;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Entry entry = pages_.get(tab.getPosition());
		Fragment fragment = entry.fragment;
		if (fragment instanceof IFragment) {
			((IFragment) fragment).onTabUnSelected(tab.getPosition());
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// setCurrentItem also reaches onPageSelected when the position actually changes, so the
		// hook and the fragment can be notified through both paths.
		mViewPager.setCurrentItem(tab.getPosition());
		onTabChanged(tab.getPosition());
		Entry entry = pages_.get(tab.getPosition());
		Fragment fragment = entry.fragment;

		if (fragment instanceof IFragment) {
			((IFragment) fragment).onTabSelected(tab.getPosition());
		}
	}

	/**
	 * Empty hook for subclasses, run on every page change before the fragment is told.
	 */
	public void onTabChanged(int position) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public ListWidget getSlidingMenu() {
		return slidingMenu;
	}
	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}
	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}

	public void setTabBackgroundColor(int color) {
		// pagerTabStrip is assigned by refreshTab, which onCreate runs, so this works only after
		// onCreate.
		pagerTabStrip.setBackgroundColor(color);
	}

	public void setTabFont(String family, int color, int size, int face) {
		font_.color = color;
		font_.face = face;
		font_.family = family;
		font_.size = size;
		refreshTab();
	}

	public static final void setTypeface(Typeface tf1) {
		tf = tf1;
	}

	public void setTabIndicatorColor(int color) {
		pagerTabStrip.setTabIndicatorColor(color);
	}

	/**
	 * Resets the indicator to white on every call, so a color from setTabIndicatorColor is lost
	 * when setTabFont is called afterwards.
	 */
	public void refreshTab() {
		pagerTabStrip = (PagerTabStrip) findViewById(R.id.PagerTab);
		pagerTabStrip.setDrawFullUnderline(true);
		pagerTabStrip.setTabIndicatorColor(Color.WHITE);
		for (int i = 0; i < pagerTabStrip.getChildCount(); ++i) {
			View nextChild = pagerTabStrip.getChildAt(i);
			if (nextChild instanceof TextView) {
				TextView textViewToConvert = (TextView) nextChild;
				if (tf != null)
					textViewToConvert.setTypeface(tf);
				else
					textViewToConvert.setTypeface(Typeface.create(font_.family, font_.face)); 
				textViewToConvert.setTextColor(font_.color);
				// The size is in scaled pixels, so the default 30 gives 30sp labels.
				textViewToConvert.setTextSize(font_.size);
			}
		}

	}

	/**
	 * Only negative indexes are rejected here; any other value is passed straight to the pager.
	 */
	public boolean select(int tab) {
		if (tab < 0)
			return false;
		mViewPager.setCurrentItem(tab);
		return true;
	}

	public void showFooter(boolean yes) {
		View v = getFooter();
		// GONE also frees the footer's layout space, unlike INVISIBLE.
		v.setVisibility(yes?View.VISIBLE:View.GONE);
	}

	public View getFooter() {
		return findViewById(R.id.footerView);
	}


}
