package mirerix.apps.tracker;

import android.content.Context;

/**
 * The tracker's trial restrictions: those of the library, as they are.
 */
public class Trial extends mirerix.android.Trial {
	public Trial(Context context) {
		super(context);
	}
}
