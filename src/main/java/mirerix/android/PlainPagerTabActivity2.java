/*
 * Shows PagerTabActivity2 without a drawer: enableDrawer_ is cleared before the parent onCreate
 * picks the drawer-less layout and skips drawer setup.
 */
package mirerix.android;

import android.os.Bundle;

public class PlainPagerTabActivity2 extends PagerTabActivity2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		enableDrawer_ = false;
		super.onCreate(savedInstanceState);
	}

}
