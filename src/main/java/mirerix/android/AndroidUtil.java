/*
 * Returns the absolute path of the app's private files directory, read through the application
 * context.
 */
package mirerix.android;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

public final class AndroidUtil
{
    public static final String getAppDir(Context context)
    {
    	ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
    	File f = cw.getFilesDir();
    	return f.getAbsolutePath();
    }	
}
