/*
 * Base activity that hosts a single fragment as its entire content. A subclass returns either a
 * framework fragment or a support-library fragment from getFragment. onCreate places it into
 * android.R.id.content through the matching fragment manager. A null or any other type leaves the
 * content empty.
 */
package mirerix.activity;

import android.support.v4.app.FragmentActivity;
import android.app.Fragment;
import android.os.Bundle;

public abstract class FragmentAsActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Object f = this.getFragment();
		
		if (f == null) return;

		// The framework and support fragment types are separate classes, so each needs its own
		// manager. The instanceof checks choose between them.
		if (f instanceof Fragment) {
			this.getFragmentManager().beginTransaction().replace(android.R.id.content, (Fragment)this.getFragment()).commit();
		} else if (f instanceof android.support.v4.app.Fragment) {
			android.support.v4.app.Fragment frag = (android.support.v4.app.Fragment)f;
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, frag).commit();
		}
	}

	/**
	 * Declared as Object so that either fragment kind can be returned. Returning null means no
	 * fragment is added.
	 */
	protected abstract Object getFragment();
}
