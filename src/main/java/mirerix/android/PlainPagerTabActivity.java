/*
 * Variant of PagerTabActivity that clears the inherited enableDrawer_ flag before delegating to
 * onCreate.
 */
package mirerix.android;

import android.os.Bundle;

public class PlainPagerTabActivity extends PagerTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		enableDrawer_ = false;
		super.onCreate(savedInstanceState);
	}
}
