/*
 * Static helpers for an Android app: they fill and select spinners, lists and combo widgets, copy
 * values between views and table rows or ContentValues, and open dialogs whose results come back
 * through AsyncTask or Runnable callbacks or a shared one-element array. Settings objects are
 * mapped to SharedPreferences through their public fields, and whole objects are stored as Base64
 * text of Java serialization. Full-screen handling spans three types: setFullScreenAfterDelay
 * keeps one static Timer, whose FullScreenTimerTask starts a FullScreenTask that calls
 * setFullScreen and hideNavigationBar back on the UI thread. Other helpers convert units, sizes,
 * positions and time intervals, and launch intents for mail, settings and app stores.
 */
package mirerix.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

import org.kobjects.base64.Base64;

import mirerix.MirerixException;
import mirerix.android.attendance.R;
import mirerix.android.widget.ComboWidget;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.file.FileSystem;
import mirerix.util.Date;
import mirerix.util.DateException;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

@SuppressLint("NewApi")
public final class QuickUtil 
{
	
	
	/**
	 * Resolves the app's private internal files directory through the application context, so the
	 * path is the same whichever activity or service passes the context.
	 */
	public static final String getAppDir(Context context)
	{
		ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
		File f = cw.getFilesDir();
		return f.getAbsolutePath();
	}
	
	/**
	 * filename is relative to getAppDir; returns false when the file does not exist or cannot be
	 * deleted, without throwing.
	 */
	public static final boolean deleteAppFile(Context context, String filename) {
		String appdir = getAppDir(context);
		File file = new File(appdir + "/" + filename);
		return file.delete();
	}

	/**
	 * Copies the array into a new list before wrapping it, so later changes to values do not reach
	 * the adapter; a null array throws before the adapter is replaced.
	 */
	public static final void qLoadSpinner(Spinner spinner, String[] values) 
	{
		ArrayList<String> arrayList_ = new ArrayList<String>();
		for (int i = 0; i < values.length; i++) 
			arrayList_.add(values[i]);
		
		spinner.setAdapter(new ArrayAdapter(spinner.getContext(),android.R.layout.simple_spinner_item, arrayList_));
	}

	/**
	 * Same as qLoadSpinner but with the single-line list item layout for a ListView.
	 */
	public static final void quickLoadList(ListView listView, String[] values) 
	{
		ArrayList<String> arrayList_ = new ArrayList<String>();
		for (int i = 0; i < values.length; i++) 
			arrayList_.add(values[i]);
		
		listView.setAdapter(new ArrayAdapter(listView.getContext(), android.R.layout.simple_list_item_1, arrayList_));
	}

	/**
	 * Linear search by equals() over the adapter's items: the first match is selected and its
	 * index returned, while a null target or no match returns -1 and leaves the selection
	 * unchanged.
	 */
	public static final int qSelectSpinner(Spinner spinner, Object itemToFind) 
	{
		if (itemToFind != null) {
			Adapter adapter = spinner.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) 
			{
				Object item = adapter.getItem(i);
				if (item.equals(itemToFind)) 
				{
					spinner.setSelection(i);
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Matches on each item's Key, not its display text, with the same -1 rules as qSelectSpinner;
	 * a combo with keys "A" and "B" searched for "B" selects and returns 1.
	 */
	public static final int selectCombo(ComboWidget combo, String key)
	{
		if (key != null) 
		{
			for (int i = 0; i < combo.getCount(); i++) 
			{
				ComboWidget.ComboItem item = combo.getItem(i);
				if (item.Key.equals(key)) 
				{
					combo.setSelection(i);
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	
	/**
	 * Tries exact equals() first and, when the target is a String, a case-insensitive match on
	 * each item's toString(), so "yes" finds an item "Yes"; the first item passing either test
	 * wins.
	 */
	public static final int quickSelectList(ListView listView, Object itemToFind) 
	{
		if (itemToFind != null) {
			Adapter adapter = listView.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) 
			{
				Object item = adapter.getItem(i);
				if (item.equals(itemToFind)) 
				{
					listView.setSelection(i);
					return i;
				}
				else if (itemToFind instanceof String && item.toString().equalsIgnoreCase(itemToFind.toString()))
				{
					listView.setSelection(i);
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Each id is looked up inside view's hierarchy; an id not found there gives a null view, and
	 * the NullPointerException stops the loop with later ids untouched.
	 */
	public static final void setVisibility(View view, int visibility,
			int... resourceId) {
		for (int i = 0; i < resourceId.length; i++) {
			int id = resourceId[i];
			View v = view.findViewById(id);
			v.setVisibility(visibility);
		}
	}

	/**
	 * Same lookup as setVisibility above, applied to the enabled state.
	 */
	public static final void setEnabled(View view, boolean enabled, int... resourceId) {
		for (int i = 0; i < resourceId.length; i++) {
			int id = resourceId[i];
			View v = view.findViewById(id);
			v.setEnabled(enabled);
		}
	}

	/**
	 * Each entry must be a View; a setVisibility failure, such as a null entry, makes the result
	 * false but the remaining entries are still processed.
	 */
	public static final boolean setVisibility(int visibility, Object... views) {
		boolean success = true;
		for (int i = 0; i < views.length; i++) {
			View v = (View) views[i];
			try {
				v.setVisibility(visibility);
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Applies visibility and enabled state to every view and, when clear is set, empties its text:
	 * TextView and its subclasses directly, other views through a reflective setText call whose
	 * failure is ignored, so views without such a method are left as they are.
	 */
	public static final void qChangeState(int visibility, boolean enable, boolean clear, View... view)
	{
		for (int i = 0; i < view.length; i++) 
		{
			view[i].setVisibility(visibility);
			view[i].setEnabled(enable);
			
			if (clear) 
			{
				if (view[i] instanceof TextView)
					((TextView) view[i]).setText("");
				else 
				{
					try 
					{
						CharSequence s = "";
						Util.invoke(view[i], "setText", new Object[] { s });
					}
					catch (Exception e) 
					{}
				}
			}
		}
	}
	
	/**
	 * With a null root the layout's own root view is returned unattached, and its layout_
	 * attributes only take effect once it is added to a parent.
	 */
	public static final View inflate(Context context, int layout) 
	{
		return LayoutInflater.from(context).inflate(layout,null);
	}
	
	/**
	 * TextView and its subclasses get value; a Spinner is pointed at an item equal to "" if it has
	 * one, otherwise its selection stays; other views are skipped.
	 */
	public static final void clear(String value, View... widgets)
	{
		for (int i = 0; i < widgets.length; i++) 
		{
			View w = widgets[i];
			if (w instanceof TextView)
				((TextView) w).setText(value);
			else if (w instanceof Spinner)
				QuickUtil.qSelectSpinner((Spinner)w, "");
			else if (w instanceof EditText)
				((EditText)w).setText("");
		}
	}
	
	/**
	 * Only CheckBox instances change; every other view is ignored.
	 */
	public static final void setCheck(boolean value, View... widgets)
	{
		for (int i = 0; i < widgets.length; i++) 
		{
			View w = widgets[i];
			if (w instanceof CheckBox)
				((CheckBox)w).setChecked(value);
		}
	}
	
	/**
	 * Reads a view as a boolean: checked state for CheckBox and ToggleButton, otherwise whether
	 * the text or selected item equals "true" ignoring case. The two button types are tested
	 * before TextView because both extend it; any other view, such as an ImageView, yields false.
	 */
	public static final boolean valueOf(View v)
	{
		return v instanceof CheckBox ? ((CheckBox)v).isChecked() :
			   v instanceof ToggleButton ? ((ToggleButton)v).isChecked() :
			   v instanceof TextView ? ((TextView)v).getText().toString().equalsIgnoreCase("true"):
		       v instanceof EditText ? ((EditText)v).getText().toString().equalsIgnoreCase("true"):
			   v instanceof Spinner ? ((Spinner)v).getSelectedItem().toString().equalsIgnoreCase("true") : false;
	}
	
	/**
	 * Builds a dialog around view with OK and an optional Cancel; OK runs action, Cancel only
	 * closes. With timeout above 0 (milliseconds) the dialog closes by itself, unless the user
	 * touched view first, which sets stop[0] and keeps it open.
	 */
	public static final void openFloatingDialog(Context context, String title, final View view, int timeout, boolean cancelButton, final AsyncTask action) 
	{
		// One-element array so the touch listener and the handler, both anonymous classes, can
		// share a mutable flag.
		final boolean[] stop = new boolean[1];
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		if (view != null)
		{
			// A view can belong to only one parent; detaching it lets a view reused from an
			// earlier dialog be set again instead of failing when the dialog adds it.
			View v = (ViewGroup)view.getParent();
			if (v != null && v instanceof ViewGroup)
				((ViewGroup)v).removeView(view);
			builder.setView(view);
		}
		
		if (cancelButton) 
		{
			// A null listener makes the Cancel button only dismiss the dialog.
			android.content.DialogInterface.OnClickListener onClickListener = null;
			builder.setNegativeButton(context.getString(android.R.string.cancel), onClickListener);
		}
		
		android.content.DialogInterface.OnClickListener okButtonListener = new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// action must be a fresh task for each dialog, because an AsyncTask instance can
				// be executed only once.
				if (action != null)
					action.execute();
			}
		};
		builder.setPositiveButton(context.getString(android.R.string.ok), okButtonListener);
		
		if (view != null)
		{
			View.OnTouchListener touchListener = new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Returning false lets the view still handle the touch normally; the flag only
					// cancels the pending auto-close.
					stop[0] = true;
					return false;
				}
			};

			view.setOnTouchListener(touchListener );
		}
		
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
		
		if (timeout > 0) 
		{
			// The Handler binds to the calling thread's Looper, so this method must run on a
			// thread that has one, normally the UI thread.
			Handler mHandler = new Handler()
			{
				public void handleMessage(android.os.Message msg) 
				{
					if(!stop[0])
					{
						switch (msg.what) 
						{
							
						    case 1:
						    	if (mAlertDialog != null && mAlertDialog.isShowing()) 
									mAlertDialog.dismiss();
						    	break;
						    	
						    default:
						    break;
						  }
					}
				}
			};
			// Message code 1 is the only one handled; timeout is the delay in milliseconds.
			mHandler.sendEmptyMessageDelayed(1, timeout);
		}		
	}
	
	
	/**
	 * labelRes is 0 when the label is not a string resource, and then null is returned instead of
	 * the label text.
	 */
	public static String getApplicationName(Activity activity)
	{		
		int stringId = activity.getApplication().getApplicationInfo().labelRes;
		return stringId == 0 ? null : activity.getString(stringId);
	}
	
	/**
	 * Null-safe toString: toString(null, "-") gives "-".
	 */
	public static String toString(Object z, String defaultValue)
	{
		return z != null ? z.toString() : defaultValue;
	}

	/**
	 * dp scales by densityDpi/160: at 320 dpi, 10 dp gives 20 px; at 160 dpi both values are
	 * equal.
	 */
	public static float convertDpToPixel(float dp,Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160.0f);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	/**
	 * With null keys the same ContentValues instance is returned unfiltered; otherwise a new one
	 * holds only the listed keys present in values, copied through SqliteUtil.setContentValue, and
	 * keys absent from values are skipped rather than stored as null.
	 */
	public static final ContentValues filterValues(ContentValues values, String[] keys) throws MirerixException
	{
		if (keys != null)
		{
			ContentValues filteredValues = new ContentValues();
			for (int i = 0; i < keys.length; i++) 
			{
				if (values.containsKey(keys[i]))
				{
					Object o = values.get(keys[i]);
					SqliteUtil.setContentValue(filteredValues, keys[i], o);
				}
			}
			return filteredValues;
		}
		else
			return values;
	}

	/**
	 * No attachment or one attachment uses ACTION_SEND, several use ACTION_SEND_MULTIPLE;
	 * attachments are passed as file URIs.
	 */
	public static final void sendEmail(Context context, String[] to, String[] bcc, String subject, String body, File[] attachments)
	{
		
		Intent emailIntent;
		int filecount = 0;
		
		if (attachments != null)
			filecount = attachments.length;
		
		if (filecount <= 1)
			emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		else
			emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		
		emailIntent.setType("text/html");
		// The second setType replaces the first, so the intent's type is message/rfc822.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		
		if (bcc != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bcc);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		
		// A single attachment goes into EXTRA_STREAM as one Uri; several go in as a list, the
		// shape ACTION_SEND_MULTIPLE expects.
		if (filecount == 1)
		{
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(attachments[0]));
		}
		else if (filecount > 1)
		{
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File file : attachments)
			{
				uris.add(Uri.fromFile(file));
			}
			emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
		}
		// startActivity throws ActivityNotFoundException when no installed app handles the intent.
		context.startActivity(emailIntent);
	}
	
	
	/**
	 * Shows items as a checkable single-choice list with selectionIndex pre-checked (-1 for none);
	 * tapping an item runs okAction with the tapped index as its argument and closes the dialog,
	 * so there is no OK button.
	 */
	public static final void openFloatingList(Context context, String title, String[] items, int selectionIndex, final AsyncTask okAction)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Placeholder only: the dialog's title is replaced by title after create().
		builder.setTitle("Make your selection");
		
		// Holder lets the click listener reach the dialog, which exists only after create().
		final AlertDialog[] alert = new AlertDialog[1];
		
		ListAdapter adapter = new ArrayAdapter<String>(context, 
				android.R.layout.simple_list_item_checked, 
				android.R.id.text1,
				items);
		builder.setSingleChoiceItems(adapter, selectionIndex, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int itemIndex)
		    {
		    	if (okAction != null)
		    		okAction.execute(itemIndex);
		        
		        alert[0].cancel();
		    }
		});
		
		
		alert[0] = builder.create();
		alert[0].setTitle(title);
		alert[0].show();
	}
	
	/**
	 * Same flow as openFloatingList, but rows use the plain one-line layout without check marks,
	 * so the list reads as a menu.
	 */
	public static final void openFloatingListMenu(Context context, String title, String[] items, int selectionIndex, final AsyncTask okAction)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Make your selection");
		
		final AlertDialog[] alert = new AlertDialog[1];
		
		ListAdapter adapter = new ArrayAdapter<String>(context, 
				android.R.layout.simple_list_item_1, 
				android.R.id.text1,
				items);
		builder.setSingleChoiceItems(adapter, selectionIndex, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int itemIndex)
		    {
		    	
		    	if (okAction != null)
		    		okAction.execute(itemIndex);
		        
		        alert[0].cancel();
		    }
		});
		
		
		alert[0] = builder.create();
		alert[0].setTitle(title);
		alert[0].show();
	}
	/**
	 * Multi-choice variant: selectionIndex lists the pre-checked indexes, each of which must lie
	 * inside items or the setup throws ArrayIndexOutOfBoundsException. The positive button passes
	 * the current checked array to okAction as its single parameter.
	 */
	public static final void openFloatingMultiList(Context context, String title, String[] items, int[] selectionIndex, String positiveText, final AsyncTask okAction)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_make_selection));
		
		final AlertDialog[] alert = new AlertDialog[1];
		
		ListAdapter adapter = new ArrayAdapter<String>(context, 
				android.R.layout.simple_list_item_checked, 
				android.R.id.text1,
				items);
		
		// Shared state: the builder takes it as the initial checks and the listener updates it, so
		// on OK it reflects every toggle; items {a,b,c} with selectionIndex {0}, after tapping c,
		// yields {true,false,true}.
		final boolean[] checkedItems = new boolean[items.length];
		
		for (int i = 0; i < selectionIndex.length; i++) 
			checkedItems[selectionIndex[i]] = true;
		
		DialogInterface.OnMultiChoiceClickListener multiListener = new DialogInterface.OnMultiChoiceClickListener() {
		    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		        checkedItems[which] = isChecked;
		     
		    }

		};
		
		builder.setMultiChoiceItems(items, checkedItems, multiListener);
		
		DialogInterface.OnClickListener okBtnListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (okAction != null)
		    		okAction.execute(new Object[]{checkedItems});
		        
		        alert[0].cancel();
				
			}
		};
		
		builder.setPositiveButton(positiveText, okBtnListener);
		
		alert[0] = builder.create();
		alert[0].setTitle(title);
		alert[0].show();
	}
	
	/**
	 * Resolves without a theme; an unknown id throws Resources.NotFoundException.
	 */
	public static Drawable getDrawableFromResourceId(Context context, int id)
	{
		return context.getResources().getDrawable(id);
	}
	/**
	 * Given a bitmap and the maximum length of its longest edge, return a bitmap scaled to fit that limit
	 * @param bm
	 * @param maxEdge
	 * @return a new bitmap that fits within the limits specified
	 */
	public static final Bitmap getResizedBitmap(Bitmap bm, int maxEdge) 
	{
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float factor;
	    
	    // factor scales the longer edge to maxEdge and keeps the aspect ratio: 400x200 with
	    // maxEdge 100 gives factor 0.25 and 100x50; a source smaller than maxEdge is scaled up.
	    if(height > width) {
	        factor = maxEdge / (float) height;
	    } else {
	        factor = maxEdge / (float) width;
	    }
	    
	    // Casts truncate: 300x199 with maxEdge 100 gives factor 1/3 and a height of 66.33, stored
	    // as 66.
	    int scaleWidth = (int) (width * factor);
	    int scaleHeight = (int) (height * factor);
	    
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, 
	                                                     scaleWidth, 
	                                                     scaleHeight, 
	                                                     true); 
	    return resizedBitmap;
	}
	
	/**
	 * createBitmap puts the rotated content in a new bitmap sized to its bounds, so 90 degrees
	 * turns 400x200 into 200x400; filtering smooths angles that are not multiples of 90.
	 */
	public static final Bitmap rotateBitmap(Bitmap bm, float degrees)
	{
		int width = bm.getWidth();
	    int height = bm.getHeight();
	    Matrix matrix = new Matrix();
	    // rotate the bit map
	    matrix.postRotate(degrees);
	    // recreate the new Bitmap
	    Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 
	                                                     0, 
	                                                     0, 
	                                                     width, 
	                                                     height, 
	                                                     matrix, 
	                                                     true); 
	    return rotatedBitmap;
	}
	
	/**
	 * Resolves a name such as "R.string.app_name" by taking the text after the last dot as the
	 * field name and reading that static field from the matching nested class of the imported R.
	 * "R.integer" and unknown prefixes give 0; a missing field or other reflection failure leaves
	 * -1.
	 */
	public static int getStringToId(String fullName)
	{
		int id = -1;
		try 
		{
			// For "R.drawable.icon" the name is "icon"; the prefix tests below choose the class.
			String name = fullName.substring(fullName.lastIndexOf(".")+1);
	        if (fullName.startsWith("R.string"))
	        {
	        	Field f = R.string.class.getField(name);
	        	// R fields are static, so the instance passed to get() is ignored.
	        	Integer value = (Integer) f.get(new R.string());
	        	id = value;
	        }
	        else  if (fullName.startsWith("R.drawable"))
	        {
	        	Field f = R.drawable.class.getField(name);
	        	Integer value = (Integer) f.get(new R.drawable());
	        	id = value;
	        }
	        else  if (fullName.startsWith("R.integer"))
	        {
	        	id = 0;
	        }
	        else  if (fullName.startsWith("R.id"))
	        {
	        	Field f = R.id.class.getField(name);
	        	Integer value = (Integer) f.get(new R.id());
	        	id = value;
	        }
	        else
	        {
	        	id = 0;
	        }
		} 
		catch (Exception e) 
		{
			
		}
		return id;
	}

	/**
	 * @param id the resource name, e.g. "R.id.name"
	 * @param RClass
	 * @return the integer representation of the resource
	 */
	public static int getStringToId(String id, Class RClass)
	{
		// Stays -1 when getRValue throws or returns null, since unboxing a null Integer throws
		// inside the try as well.
		int i = -1;
		try 
		{
			i = (Integer)getRValue(id, RClass);
		}
		catch(Exception e){};
		return i;
	}
	
	/**
	 * Searches only the classes declared directly in clazz for that simple name and returns the
	 * first match or null, so "string" with R.class finds R.string.
	 */
	public static Class getClassInClass(String className, Class clazz)
	{
		Class rClass = null;
		Class[] declaredClasses = clazz.getDeclaredClasses();
		for (int i = 0; i < declaredClasses.length; i++) 
    	{
			if (declaredClasses[i].getSimpleName().equals(className))
    		{
				rClass = declaredClasses[i];
    			break;
    		}
		}
		return rClass;
	}
	
	/**
	 * Splits an id such as "R.id.name" on dots into the R prefix, the nested class and the field,
	 * instantiates staticClass, finds the nested class by name and reads the declared field from
	 * it. An id with fewer than three parts fails with ArrayIndexOutOfBoundsException; an unknown
	 * nested class returns null.
	 */
	public static Object getRValue(String fullyQualifiedFieldId, Class staticClass) throws Exception
	{
		Object v = null;
		
		if (staticClass.getName().equals("R"))
    		throw new Exception("Invalid class name (" + staticClass.getName() + "): R class name expected.");
    	
		// The dot is escaped because split takes a regular expression.
		String[] split = fullyQualifiedFieldId.split("\\.");
		
		if (split.length == 0)
			throw new Exception("No R class with " + fullyQualifiedFieldId + " found.");
		
		if (!split[0].equals("R"))
			throw new Exception("Field name must start with R. But found " + split[0] + ".");
		
		Object rClassInst = staticClass.newInstance();
    	Class rClass = getClassInClass(split[1], rClassInst.getClass());
    	
    	if (rClass != null)
    	{
			rClassInst = rClass.newInstance();
	    	// getDeclaredField throws NoSuchFieldException for a missing field, so that case
	    	// reaches the caller as an exception.
	    	Field fld = rClass.getDeclaredField(split[2]);
	    	
	    	if (fld != null)
	    		v = fld.get(rClassInst);
    	}
		return v;
	}
	
	/**
	 * Get the app version
	 * @return
	 */
	public static final String getAppVersion(Context context) 
	{
		try 
		{
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName;
		}
		catch(PackageManager.NameNotFoundException e) 
		{
			// On lookup failure the exception's message is returned where a version would be, so
			// the result is a String either way.
			return e.getLocalizedMessage();
		}
	}
	
	/**
	 * Get the version code from AndroidManifest.xml
	 * @param context
	 * @return e.g. (101 is build 101)
	 */
	public static final int getAppBuild(Context context) 
	{
		// versionCode from the manifest; -1 when this package cannot be looked up.
		int build = -1;
		try 
		{
			build = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			return build;
		}
		catch(PackageManager.NameNotFoundException e) 
		{
			return build;
		}
	}
	
	/**
	 * This will construct a version string e.g. "v 1.0 build 101"
	 * @param context
	 * @param verPrefix e.g. "ver. "
	 * @param buildPrefix e.g. " build#"
	 * @return e.g. v 1.0 build 101
	 */
	public static final String getAppVersionBuild(Context context, String verPrefix, String buildPrefix)
	{
		// Each part appears only when its prefix is non-null: both null gives "", and only
		// verPrefix gives e.g. "v 1.0" with no build.
		String version = "";
		if (verPrefix != null)
			version = verPrefix + QuickUtil.getAppVersion(context);
		if (buildPrefix != null)
			version += buildPrefix + QuickUtil.getAppBuild(context);
		return version;
	}
	
	/**
	 * When pkg is installed its launch intent is returned for the caller to start; otherwise, with
	 * search given, a store search is started here and null returned. With both null nothing
	 * happens and null is returned.
	 */
	public static final Intent launchExternalApp(Activity activity, String search, String pkg) throws ActivityNotFoundException
	{
		if (pkg != null)
		{
			Intent candidate = new Intent(Intent.ACTION_MAIN);
			PackageManager mPackageManager = activity.getPackageManager();
			Intent launchIntent = mPackageManager.getLaunchIntentForPackage(pkg);
			if (launchIntent != null) 
			{
			    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			    return launchIntent;
			}
		}
		
		if (search != null)
		{
		    String url = "market://search?q=" + search.replaceAll("\\ ", "%20");
		    Uri marketUri = Uri.parse(url);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		    // An Activity starts this, so no NEW_TASK flag is set; without a handler for market
		    // URIs this throws ActivityNotFoundException.
		    activity.startActivity(marketIntent);
		}
		 
		 return null;
	}
	
	/**
	 * Check if an activity is the top activity of the running task
	 * @param context
	 * @param activityName the short class name of the activity
	 */
	public static boolean isActivityRunning(Context context, String activityName) 
    {
        
		// getRunningTasks(1) returns at most the most recent task; newer platforms limit it to the
		// caller's own tasks.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        
        // getShortClassName keeps a leading dot when the class is inside the app package, e.g.
        // ".MainActivity", so activityName must use the same form.
        return componentInfo.getShortClassName().equals(activityName);
    }
	
	/**
	 * isodate is in and out: its first element seeds the pickers, or the current time if it does
	 * not parse, and on OK is overwritten with "year-month-day hour:minute:00.0" from the pickers
	 * before runnable runs. With showTime false the time part keeps the parsed hour and minute.
	 */
	public static final void openDateTimePicker(Context context, String title, final String[] isodate, String startdate, boolean showTime, final Runnable runnable)
	{
		Date date = null;
		try 
		{
			date = new Date(isodate[0]);
		} 
		catch (DateException e1) 
		{
			date = new Date();
		}
		
		final int day = date.getDay();
		final int month = date.getMonth();
		final int year = date.getYear();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		ViewGroup.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);  
		
		final boolean[] displayCalendar = new boolean[1];
		
		final DatePicker picker = new DatePicker(context);
		final TimePicker[] timepicker = new TimePicker[1];
		// Holds the hour and minute; the listener keeps it current, and OK reads the time only
		// from this array.
		final int[] time={date.getHour(),date.getMinute()};
		
		// Date months are 1-based and DatePicker months 0-based, hence the -1 here and the +1 when
		// reading back.
		picker.updateDate( year, month-1, day);
		if (showTime)
		{
			timepicker[0] = new  TimePicker(context);
			picker.setLayoutParams (p);  
			
			timepicker[0].setLayoutParams (p);  
			timepicker[0].setCurrentHour(date.getHour());
			timepicker[0].setCurrentMinute(date.getMinute());
			timepicker[0].setOnTimeChangedListener(new  TimePicker.OnTimeChangedListener()
			{
	            @Override
	            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	            {
	                time[0] = hourOfDay;
	                time[1] = minute;
	            }
	            
	        });

		}
		
		if (startdate != null)
		{
			try 
			{
				Date sd = new Date(startdate);
				sd.addHours(-1);
			}
			catch (DateException e) 
			{
				
			}
		}

		picker.setCalendarViewShown(false);
		picker.setSpinnersShown(true);
		
		builder.setTitle(title == null ? context.getString(R.string.title_date)  : title);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams (p);  
		layout.setOrientation(QuickUtil.isDeviceLandscape(context) ? LinearLayout.HORIZONTAL  : LinearLayout.VERTICAL);
		layout.addView(picker);
		
		if (showTime)
		{
			layout.addView(timepicker[0]);
		}
		builder.setView(layout);
		final AlertDialog[] alert = new AlertDialog[1];
		
		// A null listener here, replaced after show(), because getButton returns the button only
		// once the dialog is shown, and a View.OnClickListener lets the button switch views
		// without dismissing the dialog.
		builder.setNeutralButton(context.getString(R.string.title_calendar), null);
		
		builder.setPositiveButton(context.getString(android.R.string.ok), 
		new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	            // Parts are not zero-padded, so month 3 and minute 7 appear as "3" and "7".
	            isodate[0] =  picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth() + " " + time[0] + ":" + time[1] + ":00.0";
	            if (runnable != null)
	            	runnable.run();
	        }
	    });
		alert[0] = builder.create();
		alert[0].show();
		
		
		final Button neutralButton = alert[0].getButton(AlertDialog.BUTTON_NEUTRAL);
		neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	// The label names the mode the next tap switches to: while the spinners show, a
            	// tap shows the calendar and relabels the button "Picker".
            	neutralButton.setText(displayCalendar[0] ? "Calendar" : "Picker");
            	
            	if (!displayCalendar[0])
				{
					picker.setCalendarViewShown(true);
					picker.setSpinnersShown(false);
				}
				else
				{
					picker.setCalendarViewShown(false);
					picker.setSpinnersShown(true);
				}
            	
            	displayCalendar[0] = !displayCalendar[0];
            }
        });
	}
	
	/**
	 * Time-only variant of openDateTimePicker: on OK isotime[0] becomes "hour:minute:00.0" with no
	 * date and no padding, e.g. "9:5:00.0", then runnable runs; an unparsable input seeds the
	 * picker with the current time.
	 */
	public static final void openTimePicker(Context context, String title, final String[] isotime,  final Runnable runnable)
	{
		Date date = null;
		try 
		{
			date = new Date(isotime[0]);
		} 
		catch (DateException e1) 
		{
			date = new Date();
		}		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		ViewGroup.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);  
		
		TimePicker[] timepicker = new TimePicker[1];
		final int[] time = {date.getHour(),date.getMinute()};
		
		timepicker[0] = new TimePicker(context);
		timepicker[0].setLayoutParams (p);  
		timepicker[0].setCurrentHour(date.getHour());
		timepicker[0].setCurrentMinute(date.getMinute());
		timepicker[0].setOnTimeChangedListener(new  TimePicker.OnTimeChangedListener()
		{
	        @Override
	        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	        {
	            time[0] = hourOfDay;
	            time[1] = minute;
	        }
	            
	    });

		builder.setTitle(title == null ? context.getString(R.string.title_date)  : title);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams (p);  
		layout.setOrientation(QuickUtil.isDeviceLandscape(context) ? LinearLayout.HORIZONTAL  : LinearLayout.VERTICAL);
		layout.addView(timepicker[0]);
		
		
		builder.setView(layout);
		final AlertDialog[] alert = new AlertDialog[1];
		
		builder.setPositiveButton(context.getString(android.R.string.ok), 
		new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	            isotime[0] =  time[0] + ":" + time[1] + ":00.0";
	            if (runnable != null)
	            	runnable.run();
	        }
	    });
		alert[0] = builder.create();
		alert[0].show();
	}
	
	/**
	 * Reads a DatePickerDialog's date into a Date with the month shifted to 1-based; a null dialog
	 * gives null, and a date that Date rejects is printed and also gives null.
	 */
	public static final Date getDate(DatePickerDialog dpd)
	{
		Date date = null;
		try {
			date = dpd == null ? null : new Date(dpd.getDatePicker().getYear(), dpd.getDatePicker().getMonth() + 1, dpd.getDatePicker().getDayOfMonth());
		} catch (DateException e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * Rotation is relative to the display's natural orientation, so 90 or 270 means landscape only
	 * on devices whose natural orientation is portrait.
	 */
	public static final boolean isDeviceLandscape(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int rotation = display.getRotation();
		return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
	}
	
	/**
	 * The view's tag holds its Date, or now if unset, and seeds the picker. After OK the result is
	 * parsed (the current time if it does not parse), stored as the new tag and shown formatted in
	 * a TextView, with any error mark cleared; if the rebuilt string fails, tag and text stay as
	 * they were.
	 */
	public static final void setDatePickerDate(Context context, String title, String startdate, boolean showTime, final View text)
	{
		Date dt = (Date) text.getTag();
		if (dt == null)
			dt = new Date();
		final String[] isodate = new String[]{dt.toString()};
		
		QuickUtil.openDateTimePicker(context, title, isodate, startdate, showTime, 
				new Runnable()
				{
					@Override
					public void run() 
					{
						Date date = new Date();
						try 
						{
							date = new Date(isodate[0]);
						} 
						catch (DateException e) 
						{
							
						}
						
						int year = date.getYear();
						int monthOfYear = date.getMonth();
						int dayOfMonth = date.getDay();
						int hour = date.getHour();
						int minute = date.getMinute();
						
						try 
						{
							// Rebuilds the value from its components with seconds set to 0, so a
							// pick of 14:30 ends in "14:30:0".
							Date dt = new Date(year + "-" + monthOfYear  + "-" + dayOfMonth + " " + hour + ":" + minute + ":0");
							
							text.setTag(dt);
						    
						    if (text instanceof TextView)
						    {
						    	((TextView) text).setText(dt.toFormatedDate(true, true, false));
						    	((TextView) text).setError(null);
						    }
						    else if (text instanceof EditText)
						    {
						    	((EditText) text).setText(dt.toFormatedDate(true, true, false));
						    	((EditText) text).setError(null);
						    }
						} 
						catch (DateException e) 
						{
							
						}
					}
		});
	}
	
	/**
	 * Same flow through openTimePicker, whose result holds only a time; the date parts below come
	 * from parsing that string, or from the current time when it does not parse.
	 */
	public static final void setTimePickerTime(Context context, String title, final View text)
	{
		Date dt = (Date) text.getTag();
		if (dt == null)
			dt = new Date();
		final String[] isodate = new String[]{dt.toString()};
		
		QuickUtil.openTimePicker(context, title, isodate, 
				new Runnable()
				{
					@Override
					public void run() 
					{
						Date date = new Date();
						try 
						{
							date = new Date(isodate[0]);
						} 
						catch (DateException e) 
						{
							
						}
						
						int year = date.getYear();
						int monthOfYear = date.getMonth();
						int dayOfMonth = date.getDay();
						int hour = date.getHour();
						int minute = date.getMinute();
						
						try 
						{
							Date dt = new Date(year + "-" + monthOfYear  + "-" + dayOfMonth + " " + hour + ":" + minute + ":0");
							
							text.setTag(dt);
						    
						    if (text instanceof TextView)
						    {
						    	((TextView) text).setText(dt.toFormatedDate(true, true, false));
						    	((TextView) text).setError(null);
						    }
						    else if (text instanceof EditText)
						    {
						    	((EditText) text).setText(dt.toFormatedDate(true, true, false));
						    	((EditText) text).setError(null);
						    }
						} 
						catch (DateException e) 
						{
							
						}
					}
		});
	}

	/**
	 * Type codes accepted by getOutputMediaFileUri; any other value yields null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * null when the directory cannot be created or the type is neither code.
	 */
	public static Uri getOutputMediaFileUri(int type)
	{
	      File mediaFile = getOutputMediaFile(type);
	      return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }
	 
	private static File getOutputMediaFile(int type)
	{
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_PICTURES), "MyCameraApp");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.
		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists())
		{
			if (! mediaStorageDir.mkdirs())
			{
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
        }
	 
        // Create a media file name
        String timeStamp = new Date().toStringCompact();
        File mediaFile;
        // The file is only named here, not created; callers such as a camera intent write to it.
        if (type == MEDIA_TYPE_IMAGE)
        {
        	mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO)
        {
        	mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else 
        {
        	return null;
        }
        return mediaFile;
    }
    
    /**
     * Instance method, unlike the rest of the class, that builds a plain View and copies the
     * source's View state into it. Subclass state such as a TextView's text is not copied, and
     * layout params, background, tag, focus listener, touch delegate and animation are the
     * source's own objects, not copies. The result has no parent.
     */
    public View viewCopy(Context parent, View source)
    {
    	View target = new View(parent);

    	target.setActivated(source.isActivated());
    	target.setAlpha(source.getAlpha());
    	target.setAnimation(source.getAnimation());
    	// Goes through setBackground below so platforms without View.setBackground are handled
    	// too.
    	setBackground(target, source.getBackground());
    	target.setBottom(source.getBottom());
    	target.setClickable(source.isClickable());
    	target.setContentDescription(source.getContentDescription());
    	target.setDrawingCacheBackgroundColor(source.getDrawingCacheBackgroundColor());
    	target.setDrawingCacheEnabled(source.isDrawingCacheEnabled());
    	target.setDrawingCacheQuality(source.getDrawingCacheQuality());
    	target.setDuplicateParentStateEnabled(source.isDuplicateParentStateEnabled());
    	target.setEnabled(source.isEnabled());
    	target.setFilterTouchesWhenObscured(source.getFilterTouchesWhenObscured());
    	target.setFocusable(source.isFocusable());
    	target.setFocusableInTouchMode(source.isFocusableInTouchMode());
    	target.setHorizontalFadingEdgeEnabled(source.isHorizontalFadingEdgeEnabled());
    	target.setHorizontalScrollBarEnabled(source.isHorizontalScrollBarEnabled());
    	target.setHovered(source.isHovered());
    	target.setId(source.getId());
    	target.setKeepScreenOn(source.getKeepScreenOn());
    	target.setLayoutParams(source.getLayoutParams());
    	target.setLeft(source.getLeft());
    	target.setLongClickable(source.isLongClickable());
    	target.setNextFocusDownId(source.getNextFocusDownId());
    	target.setNextFocusForwardId(source.getNextFocusForwardId());
    	target.setNextFocusLeftId(source.getNextFocusLeftId());
    	target.setNextFocusRightId(source.getNextFocusRightId());
    	target.setNextFocusUpId(source.getNextFocusUpId());
    	target.setOnFocusChangeListener(source.getOnFocusChangeListener());
    	target.setPadding(source.getPaddingLeft(), source.getPaddingTop(), source.getPaddingRight(), source.getPaddingBottom());
    	target.setPivotX(source.getPivotX());
    	target.setPivotY(source.getPivotY());
    	target.setPressed(source.isPressed());
    	target.setRight(source.getRight());
    	target.setRotation(source.getRotation());
    	target.setRotationX(source.getRotationX());
    	target.setRotationY(source.getRotationY());
    	target.setSaveEnabled(source.isSaveEnabled());
    	target.setSaveFromParentEnabled(source.isSaveFromParentEnabled());
    	target.setScaleX(source.getScaleX());
    	target.setScaleY(source.getScaleY());
    	target.setSelected(source.isSelected());
    	target.setSoundEffectsEnabled(source.isSoundEffectsEnabled());
    	target.setSystemUiVisibility(source.getSystemUiVisibility());
    	target.setTag(source.getTag());
    	target.setTop(source.getTop());
    	target.setTouchDelegate(source.getTouchDelegate());
    	target.setTranslationX(source.getTranslationX());
    	target.setTranslationY(source.getTranslationY());
    	target.setVerticalFadingEdgeEnabled(source.isVerticalFadingEdgeEnabled());
    	target.setVerticalScrollBarEnabled(source.isVerticalScrollBarEnabled());
    	target.setVerticalScrollbarPosition(source.getVerticalScrollbarPosition());
    	target.setVisibility(source.getVisibility());
    	target.setWillNotCacheDrawing(source.willNotCacheDrawing());
    	target.setWillNotDraw(source.willNotDraw());
    	target.setX(source.getX());
    	target.setY(source.getY());
		
    	return target;
    }

    /**
     * Makes the view with that id open an info dialog showing help when tapped, replacing any
     * click listener it had; returns false and changes nothing when the view is missing or help is
     * null or blank.
     */
    public static final boolean showHelp(final View parent, int id, final String help)
    {
    	boolean shown = false;
    	
    	View view = parent.findViewById(id);
    	
    	if (view != null && help != null && help.trim().length() != 0)
    	{
    		view.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					Dialogs.openInfo(parent.getContext(), help);
				}
    		});
    		
    		shown = true;
    	}
    	
    	return shown;
    }
    
    /**
     * Like qSelectSpinner but only reports the index of the first item equal to obj, without
     * selecting it; null items are skipped.
     */
    public static final int getItemIndex(Spinner spinner, Object obj)
    {
    	SpinnerAdapter adapter = spinner.getAdapter();
    	for (int i = 0; i < adapter.getCount(); i++) 
    	{
    		Object o = adapter.getItem(i);
    		if (o != null && o.equals(obj))
    			return i;
		}
    	return -1;
    }

	/**
	 * Loads preferences into the public fields of settings, matching keys to field names; a null
	 * prefName uses DEFAULT_PREF_NAME. Only fields whose key is stored change, so the rest keep
	 * their current values. int, String, boolean, float and long are read by type; any other field
	 * is tried as a string set and left unchanged on failure.
	 */
	public static final void getPreferences(Object settings, Context context, String prefName) throws Exception
	{
		SharedPreferences preferences = context.getSharedPreferences(prefName == null ? DEFAULT_PREF_NAME : prefName, Context.MODE_PRIVATE);
		Class cls = settings.getClass();
		// getFields returns only public fields, including inherited and static ones.
		Field[] fields = cls.getFields();
		for (int i = 0; i < fields.length; i++) 
		{
			Field field = fields[i];
			int modifiers = field.getModifiers();
			if (Modifier.isPublic(modifiers))
			{
				Class type = field.getType();
				String name = field.getName();
				if (type == int.class)
				{
					// The contains() check keeps the field's current value instead of overwriting
					// it with getInt's fallback of 0.
					if (preferences.contains(name))
					{
						int value = preferences.getInt(name, 0);
						field = cls.getField(name);
						field.setInt(settings, value);
					}
				}
				else if (type == String.class)
				{
					if (preferences.contains(name))
					{
						String value = preferences.getString(name, null);
						field = cls.getField(name);
						field.set(settings, value);
					}
				}
				else if (type == boolean.class)
				{
					if (preferences.contains(name))
					{
						boolean value = preferences.getBoolean(name, false);
						field = cls.getField(name);
						field.setBoolean(settings, value);
					}
				}
				else if (type == float.class)
				{
					if (preferences.contains(name))
					{
						float value = preferences.getFloat(name, 0);
						field = cls.getField(name);
						field.setFloat(settings, value);
					}
				}
				else if (type == long.class)
				{
					if (preferences.contains(name))
					{
						long value = preferences.getLong(name, 0);
						field = cls.getField(name);
						field.setLong(settings, value);
					}
				}
				else
				{
					if (preferences.contains(name))
					{
						// A key stored with another type makes getStringSet throw, and the catch
						// leaves the field as it was.
						try
						{
							Set<String> value = preferences.getStringSet(name, null);
							
							field = cls.getField(name);
							field.set(settings, value);
						}
						catch(Exception e){}
					}
				}
			}
		}
	}
	
	/**
	 * Stores the whole object as Base64 of its Java serialization under the key "serialized" in
	 * prefName, so a preference file holds one such object and a later call replaces it. The
	 * object must be Serializable.
	 */
	public static final void setObjectToPreferences(Object object, Context context, String prefName) throws Exception
	{
		byte[] serialized = QuickUtil.serialize(object);
		SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		String data = Base64.encode(serialized);
		editor.putString("serialized", data);
		// commit writes synchronously, so the data is on disk when this returns.
		editor.commit();
	}
	
	/**
	 * Reverse of setObjectToPreferences: null when nothing is stored or the bytes do not
	 * deserialize; the caller casts to the stored type.
	 */
	public static final Object  getObjectFromPreferences(Context context, String prefName) throws Exception
	{
		Object o = null;
		
		SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		String data = preferences.getString("serialized", null);
		
		if (data != null)
		{
			byte[] d = Base64.decode(data);
			o = deserialize(d);
		}
		return o;
	}
	
	/**
	 * Writes every public field of settings under its own name, the mirror of getPreferences, so a
	 * settings object round-trips through the two; a null prefName uses DEFAULT_PREF_NAME.
	 */
	public static final void setPreferences(Object settings, Context context, String prefName) throws Exception
	{
		SharedPreferences preferences = context.getSharedPreferences(prefName == null ? DEFAULT_PREF_NAME : prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Class cls = settings.getClass();
		Field[] fields = cls.getFields();
		for (int i = 0; i < fields.length; i++) 
		{
			Field field = fields[i];
			int modifiers = field.getModifiers();
			if (Modifier.isPublic(modifiers))
			{
				Class type = field.getType();
				String name = field.getName();
				if (type == int.class)
				{
					int value = cls.getField(name).getInt(settings);
					editor.putInt(name, value);
				}
				else if (type == String.class)
				{
					Object v = cls.getField(name).get(settings);
					// Storing null for a String field removes its key, so getPreferences later
					// keeps that field's current value.
					editor.putString(name, v == null ? null : v.toString());
				}
				else if (type == boolean.class)
				{
					boolean value = cls.getField(name).getBoolean(settings);
					editor.putBoolean(name, value);
				}
				else if (type == float.class)
				{
					float value = cls.getField(name).getFloat(settings);
					editor.putFloat(name, value);
				}
				else if (type == long.class)
				{
					long value = cls.getField(name).getLong(settings);
					editor.putLong(name, value);
				}
				else
				{
					// Other types are treated as string sets; a field of any other type fails the
					// cast or the put and is skipped.
					try
					{
						Set value = (Set)cls.getField(name).get(settings);
						editor.putStringSet(name, value);
					}
					catch(Exception e){}
				}
			}
		}
		editor.commit();
	}
	
	/**
	 * Opens play store to display the app page, so that the user can install it
	 * @param context
	 * @param appPkgName: The application package name, eg. com.attendance  
	 */
	public static final void openPlayStore(Context context, String appPkgName)
	{
		// NEW_TASK lets a non-activity context such as a service or the application start the
		// store page.
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + appPkgName));
        context.startActivity(intent);
	}

	/**
	 * Returns the previous background so callers can restore it. View.setBackground exists only
	 * from API 16; older platforms raise NoSuchMethodError, an Error, which is why Error is caught
	 * as well and setBackgroundDrawable is used instead.
	 */
	public static final Drawable setBackground(View v, Drawable d)
	{
		Drawable b = v.getBackground();
		try
		{
			v.setBackground(d);
		}
		catch(Error | Exception e)
		{
			v.setBackgroundDrawable(d);
		}
		return b;
	}

	
	/**
	 * True only when at least one value is given and every value is non-null and non-empty:
	 * ("a","b") is true, ("a","") false, () false; whitespace counts as a value.
	 */
	public static final boolean hasValue(String... values)
	{
		boolean result = false;
		if (values != null && values.length != 0)
		{
			for (int i = 0; i < values.length; i++) 
			{
				String value = values[i];
				if (value == null || value.length() == 0)
				{
					return result;
				}
			}
		}
		else
			return result;
		return true;
	}
	
	/**
	 * The one Timer used by setFullScreenAfterDelay, so a new touch-up can cancel the previous
	 * pending full-screen switch.
	 */
	private static Timer timer_;
	
	/**
	 * Opens a 12-hour time picker at the given start; on set, task receives the hour (0 to 23) and
	 * minute as boxed Integers. The negative button and cancelability let the user close it
	 * without calling task.
	 */
	public static final void openTimePicker(Context context,int mHour, int mMinute, final ICallable task)
	{
		//Launch Time Picker Dialog
		TimePickerDialog tpd = new TimePickerDialog(context,
		        new TimePickerDialog.OnTimeSetListener() 
		    	{

		            
		            public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		            {

		            	task.onCall(new Integer(hourOfDay), new Integer(minute));
		            }

		        }, mHour, mMinute, false);
		
		tpd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel).toString(), (DialogInterface.OnClickListener) null);
			
						 
		 tpd.setCancelable(true);
		
		
		tpd.show();
	}
	
	/**
	 * Replaces every occurrence of each key in turn; Hashtable order is unspecified, so text
	 * produced by one replacement may or may not be matched by a later key: {"a"->"b", "b"->"c"}
	 * on "a" gives "c" or "b".
	 */
	public static String replace(String base, Hashtable<String, String> replaceWith)
	{
		StringBuffer buffer = new StringBuffer(base);
		for (String key : replaceWith.keySet()) 
		{
			int n = 0;
			int len = key.length();
			// With key "x" mapped to "yx", "x-x" becomes "yx-x", n moves from 0 to 2, the next
			// match is at 3, and the result is "yx-yx".
			while((n = buffer.indexOf(key, n)) >=0)
			{
				String with = replaceWith.get(key);
				buffer.replace(n, n+len, with);
				// continue after the inserted text so a replacement containing the key is not matched again
				n += with.length();
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Starts the contacts picker; the chosen contact's URI arrives in the activity's
	 * onActivityResult under reqCode.
	 */
	public static final void getContact(Activity activity, int reqCode)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(intent, reqCode);
	}
	
	/**
	 * Reads the AndroidDevice status flags as they stand; a feature counts as off when it is
	 * supported but not enabled. Off telephony and network show an info dialog, off GPS and NFC a
	 * settings prompt, each only when its own parameter requests the check.
	 */
	public static void checkHardwareStatus(Context context, boolean telephony, boolean gps, boolean nfc, boolean net)
	{
		boolean tel = AndroidDevice._IsTelSupported && !AndroidDevice._IsTelEnabled ? true : false;
		boolean GPS = AndroidDevice._IsGpsSupported && !AndroidDevice._IsGpsEnabled ? true : false;
		boolean NFC = AndroidDevice.IsNfcSupported && !AndroidDevice.IsNfcEnabled ? true : false;
		boolean NET = AndroidDevice._IsNetSupported && !AndroidDevice._IsNetEnabled ? true : false;
		
		String telMsg = context.getString(R.string.alert_telephony_off);
		String gpsMsg = context.getString(R.string.alert_gps_off);
		String nfcMsg = context.getString(R.string.alert_nfc_off);
		String netMsg = context.getString(R.string.alert_internet_off);
		
		// msg accumulates across checks, so a later info dialog repeats earlier texts: with
		// telephony, GPS and network off and all requested, the network dialog shows the
		// telephony, GPS and network texts together.
		String msg = "";
		
		if (telephony && tel)
		{
			msg += telMsg; 
			Dialogs.openInfo(context, msg);
		}
		if (gps && GPS)
		{
			msg += gpsMsg;
			// showSettings chooses its dialog from the letters of this localized title.
			showSettings(context, context.getString(R.string.title_gps));
		}
		if (net && NET)
		{
			msg += netMsg; 
			Dialogs.openInfo(context, msg);
		}
		if (nfc && NFC)
		{
			msg += nfcMsg; 
			showSettings(context, context.getString(R.string.title_nfc));
		}
	}
	
	/**
	 * Package name of the app the context belongs to, read from its ApplicationInfo.
	 */
	public static final String getAppPackageName(Context context)
	{
		PackageManager pm = context.getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try 
		{
			ai = pm.getApplicationInfo( context.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) {}
		
		return ai.packageName;
	}

	/**
	 * Chooses a dialog by the first of 'g', 'n', 'w' found in the lower-cased action, tested in
	 * that order: "GPS" opens location settings and "wifi" Wi-Fi settings, while a text with both
	 * n and w, such as "network", opens NFC settings. Any exception is swallowed.
	 */
	public static final void showSettings(final Context context, String action)
	{
		try
		{
			String title; 
			String message;
			final String settings;
			
			if (action.toLowerCase().indexOf('g') >= 0)
			{
				title = context.getString(R.string.title_gps_settings);
				message = context.getString(R.string.alert_gps_disabled);
				settings = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
			}
			else if (action.toLowerCase().indexOf('n') >= 0)
			{
				title = context.getString(R.string.title_nfc_settings);
				message = context.getString(R.string.alert_nfc_disabled);
				settings = Settings.ACTION_NFC_SETTINGS;
			}
			else if (action.toLowerCase().indexOf('w') >= 0)
			{
				title = context.getString(R.string.title_wifi_settings);
				message = context.getString(R.string.alert_wifi_disabled);
				settings = Settings.ACTION_WIFI_SETTINGS;
			}
			else
			{
				// Text matching none of the letters shows an error dialog instead of a prompt.
				Dialogs.openError(context, action + " - " + context.getString(R.string.alert_not_understood));
				return;
			}
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	      
			// Setting Dialog Title
	        alertDialog.setTitle(title);
	  
	        // Setting Dialog Message
	        alertDialog.setMessage(message);
	  
	        // On pressing Ok, open the settings screen
	        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog,int which) 
	            {
	            	// Closes the prompt, then opens the settings screen; NEW_TASK because context
	            	// may not be an activity.
	            	dialog.cancel();
	                Intent intent = new Intent(settings);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(intent);
	            }
	        });
	  
	        // on pressing cancel button
	        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	        {
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
	        	    dialog.cancel();
	            }
	        });
	  
	        // Showing Alert Message
	        alertDialog.show();
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}
	
	/**
	 * Inclusive test with y growing upward, as latitude does, so top is the larger bound: left 0,
	 * right 10, top 5, bottom 0 contains (10, 0) but not (5, 6).
	 */
	public static final boolean boundingBoxContains(double x, double y, double left, double right, double top, double bottom)
	{
		boolean xok = false;
		boolean yok = false;
			
		if (x >= left && x <= right)
			xok = true;
		
		if (y <= top && y >= bottom)
			yok = true;
		
		return xok && yok;
	}
	
	public  static final String toMirerixBase32(double value)
	{
		// Scales degrees to whole nanodegrees, truncating toward zero, before Util encodes them:
		// 12.5 becomes 12,500,000,000.
		BigInteger nanodegrees = BigInteger.valueOf((long)(1e9 * value));
		return Util.toMirerixBase32(nanodegrees);
	}
	
	/**
	 * Inverse of toMirerixBase32, back to degrees.
	 */
	public static final double fromMirerixBase32(String value)
	{
		return Util.fromMirerixBase32(value) / 1e9;
	}
	
	/**
	 * Latitude and longitude joined by "|", the form fromPositionString parses.
	 */
	public static final String toPositionString(double lat, double lon)
	{
		return toMirerixBase32(lat) + "|" + toMirerixBase32(lon);
	}
	
	public static double[] fromPositionString(String position)
	{
		// The pipe is escaped because split takes a regular expression; only exactly two parts
		// within plus or minus 90 and 180 give {lat, lon}, any other input null.
		String[] split = position.split("\\|");
        if (split.length == 2)
        {
        	double lat = fromMirerixBase32(split[0]);
        	double lng = fromMirerixBase32(split[1]);
        	if (lat > 90 || lat < -90 || lng > 180 || lng < -180)
        		return null;
        	
        	return new double[]{lat, lng};
        }
        return null;
	}
	

	/**
	 * Short toast that does nothing for a null context or message.
	 */
	public static final void toastS(Context context, String msg)
	{
		if (context == null || msg == null)
			return;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Long toast; unlike toastS, null arguments are passed straight to Toast.
	 */
	public static final void toastL(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Centered toast with bold text, red for errors and blue otherwise. millis uses two scales: 0
	 * and 1 are the LENGTH_SHORT and LENGTH_LONG codes, while larger values are milliseconds,
	 * shown as a long toast and cancelled after millis, so 1500 ends a long toast after 1.5
	 * seconds.
	 */
	public static final void toast(Context context, String msg, int millis, boolean error)
	{
		LinearLayout ll = new LinearLayout(context);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		
		TextView tv = new TextView(context); 
		
		tv.setText(msg);
		tv.setTextColor(error ? Color.RED : Color.BLUE);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		
		ll.addView(tv);
		
		
	    
	    final Toast toast = new Toast(context.getApplicationContext());
	    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    toast.setDuration(millis > Toast.LENGTH_LONG ? Toast.LENGTH_LONG : millis);
	    toast.setView(ll);
	    
	    toast.show();
	    if (millis > Toast.LENGTH_LONG)
	    {
	    	new Handler().postDelayed(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			toast.cancel();
	    		}
	    	}, millis);
	    }
	}

	/**
	 * This is useful when we want to add a set of items to a collection
	 * @param list
	 * @param objects
	 */
	public static final void setArray(ArrayList list, Object[] objects)
	{
		// Appends in array order; null or empty input leaves list unchanged.
		if (objects == null || list == null || objects.length == 0)
			return;
		for (int i = 0; i < objects.length; i++) 
		{
			list.add(objects[i]);
		}
		
	}
	
	/**
	 * Picks the largest unit that reaches 1, in steps of 1024: 1023 gives "1023B", 1536 gives
	 * "1KB" since kilobytes are truncated, and 5,000,000 gives " 4.77MB", the %5.2f width adding a
	 * leading space. Megabytes start from whole kilobytes, so leftover bytes are dropped, and the
	 * decimal separator follows the default locale.
	 */
	public static final String toFormattedSize(long size)
	{
		String format = size + "B";
		
		long kb = size / 1024;
		if (kb < 1)
			return format;
		
		format = kb + "KB";
		
		float mb = kb / 1024.0f;
		
		if (mb < 1)
			return format;
		
		format = String.format("%5.2f", mb) + "MB";
		
		float gb = mb / 1024.0f;
		
		if (gb < 1)
			return format;
		
		format = String.format("%4.2f", gb) + "GB";
		
		return format;
	}
	/**
	 * Preference file used by getPreferences and setPreferences when prefName is null.
	 */
	public static final String DEFAULT_PREF_NAME = "settings";
	
	 /**
	  * Opens the system language settings; the app gets no result back.
	  */
	 public static void openLanguagePicker(Context context)
	 {
		 Intent i = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
		 context.startActivity(i);
	 }
	 
	 /**
	  * Sets both the JVM default locale and the context's resource configuration from a language
	  * code such as "fr"; text already set on existing views keeps the old language until they are
	  * rebuilt.
	  */
	 public static void changeLocale(Context context, String twoDigitLocale)
	 {
		 Locale locale = new Locale(twoDigitLocale);
		 Locale.setDefault(locale);
		 Configuration config = new Configuration();
		 config.locale = locale;
		 context.getResources().updateConfiguration(config, null);
	 }
	 
	 /**
	  * Detaching and reattaching in one transaction destroys and recreates the fragment's view
	  * without a new instance; f must be attached to an activity.
	  */
	 public static void reloadFragment(Fragment f) 
	 {
		 FragmentTransaction fragTransaction = (f.getActivity()).getSupportFragmentManager().beginTransaction();
		 fragTransaction.detach(f);
		 fragTransaction.attach(f);
		 fragTransaction.commit();
	}
	 
	/**
	 * Returns a horizontal progress dialog, already showing, with range 0 to max, for the caller
	 * to update and close; cancelButton adds a Cancel button that cancels it.
	 */
	public static final ProgressDialog openFloatingProgress(Context context, String title, int max, boolean cancelButton)
	{
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle(title);
		pd.setMax(max);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		if (cancelButton) 
		{
			pd.setCancelable(true);
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    	pd.cancel();
			    }
			};
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", onClickListener);
		}
		
		pd.show();
		
		return pd;
	}
	

	/**
	 * Copies an asset to a file on a background thread while a progress dialog shows the
	 * percentage, then runs successAction or shows an error dialog. Returns at once with the copy
	 * still running; an existing output is left alone unless overwrite is set. Setup failures such
	 * as a missing asset are rethrown as MirerixException.
	 */
	public static void copyFileAsset(final Context context, String title, String message, String assetFullPath, String outputFullPath, boolean overwrite, final AsyncTask successAction) throws MirerixException
	{
		AssetManager am = context.getAssets();
		
		try
		{
			if (FileSystem.fileExists(outputFullPath) && !overwrite) 
				return;
			
			
			// Asset paths are relative to the assets root, so every leading slash is stripped:
			// "//db/data.db" becomes "db/data.db".
			while(true)
			{
				if (assetFullPath.startsWith("/"))
					assetFullPath = assetFullPath.substring(1);
				else
					break;
			}
			
			// The whole asset is read through once here to learn its length for the percentage.
			final long length = getAssetFileSize(context, assetFullPath);
			final InputStream is = am.open(assetFullPath);
			final OutputStream os;
			try
			{
				os = new FileOutputStream(outputFullPath);
			}
			catch(IOException e)
			{
				// The output could not be opened, so the input is closed before rethrowing to
				// avoid leaking it.
				try 
				{
					is.close();
				} 
				catch(IOException e2) {}
				throw e;
			}
			final BufferedOutputStream bos = new BufferedOutputStream(os);
			
			final byte[] buffer = new byte[65536];
			
			// Max is 100 because progress is published as a percentage.
			final ProgressDialog pd = openFloatingProgress(context, title, 100, false);
			pd.setMessage(message);
			
			new AsyncTask()
			{

				String err_ = null;
				
				@Override
				protected void onProgressUpdate(Object... values) 
				{
					// The percentage arrives as a Double and is truncated: 49.9 shows 49.
					int progress = ((Double) values[0]).intValue();
					pd.setProgress(progress);
					super.onProgressUpdate(values);
				}
				
				@Override
				protected Object doInBackground(Object... params) 
				{
					try
					{
						int n = 0;
						int size = 0;
						while ((n = is.read(buffer)) > 0) 
						{
							bos.write(buffer, 0, n);
							size+=n;
							// After 131072 of 262144 bytes this publishes 50.0.
							publishProgress((double) size / (double) length * 100d);
						}
					}
					catch(IOException e)
					{
						err_ = e.getLocalizedMessage();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) 
				{
					// Runs on the UI thread after the loop ends or fails; closing bos flushes the
					// last buffered bytes, so the file is complete only after this.
					try 
					{
						is.close();
					} 
					catch(IOException e) {}
					
					try 
					{
						bos.close();
					} 
					catch(IOException e) {}
					
					// A read or write failure shows its message; otherwise successAction runs; the
					// progress dialog closes either way.
					if (err_ != null)
						Dialogs.openError(context, err_);
					else
						successAction.execute();
					pd.cancel();
					super.onPostExecute(result);
				}
			}.execute();
			

		}
		catch(IOException e)
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	
	/**
	 * openFd works only for assets stored uncompressed in the package; compressed ones fail with
	 * an IOException, rethrown as MirerixException.
	 */
	public static AssetFileDescriptor getAssetFileDescriptor(Context context, String assetFilePath) throws MirerixException
	 {
		 try 
		 {
			AssetManager am = context.getAssets();
			AssetFileDescriptor afd = am.openFd(assetFilePath);
			return afd;
		}
		catch (IOException e) 
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	 }
	 
	
	/**
	 * Measures size by skipping up to 1 GiB per call and summing what each call skipped, since one
	 * call may skip less than asked, until skip returns 0; no data is copied.
	 */
	public static long getAssetFileSize(Context context, String assetFilePath) throws MirerixException
	{
		 try 
		 {
			AssetManager am = context.getAssets();
			InputStream in = am.open(assetFilePath);
			
			long size = 0L;
			while (true)
			{
				long n = in.skip(1024 * 1024 * 1024);
				if (n <= 0)
					break;
				size += n; 
			}
			
			in.close();
			
			return size;
		}
		catch (IOException e) 
		{
			throw new MirerixException(e.getLocalizedMessage());
		}
	 }
	
	/**
	 * Dialog fragment that opens a time picker at the current time, in 24-hour form when the
	 * device uses it.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener 
	{
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			// Use the current time as the default values for the picker
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
	
	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}
	
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	    {
	    }
	}
	
	/**
	 * Starts the given activity class with an explicit intent.
	 */
	public static void startActivity(Context parent, Class<?> activity)
	{
		Intent intent = new Intent(parent, activity);  
		parent.startActivity(intent);
	}

	/**
	 * Builds one row from widgets by position and inserts it: with columnNames only those columns,
	 * otherwise the table's column count, and widgets must have at least that many entries.
	 * Buttons, including CheckBox, store "Y" or "N" from their selected state, other views their
	 * text via getText, other objects themselves, and null widgets a null cell.
	 */
	public static void readWidgetIntoMemoryTable(MemoryTable mt, String[] columnNames, Object... widgets)
	{
		int N;
		if (columnNames != null)
			N = columnNames.length;
		else
			N = mt.columnCount();
		
		Object[] row = new Object[N];
		for (int i = 0; i < N; i++) 
		{
			Object o = widgets[i];
			
			if (o != null)
			{
				// Button is tested before View because every Button is a View.
				if (o instanceof Button)
				{
					Button b = (Button)o;
					row[i] = b.isSelected() ? "Y" : "N";
				}
				else if (o instanceof View)
				{
					View w = (View) o;
					row[i] = getText(w);
				}
				else
				{
					row[i] = o;
				}
			}
			
		}
		
		if (columnNames != null)
			mt.insert(columnNames, row);
		else
			mt.insert(row);
	}
	
	/**
	 * ContentValues variant: columnNames is required and every value is a string; a null widget
	 * leaves its column out rather than storing null.
	 */
	public static void readWidgetIntoMemoryTable(ContentValues cv, String[] columnNames, Object... widgets)
	{
		int N = columnNames.length;
		
		
		for (int i = 0; i < N; i++) 
		{
			Object o = widgets[i];
			
			if (o != null)
			{
				String value = null;
				if (o instanceof Button)
				{
					Button b = (Button)o;
					value = b.isSelected() ? "Y" : "N";
				}
				else if (o instanceof View)
				{
					View w = (View) o;
					value = getText(w);
				}
				else
				{
					value = o.toString();
				}
				
				cv.put(columnNames[i], value);
				
					
			}
			
		}
	}

	/**
	 * TextView and its subclasses give trimmed text, a Spinner its selected item's toString (which
	 * throws with nothing selected), any other view null.
	 */
	public static final String getText(View w)
	{
		return w instanceof TextView ? ((TextView)w).getText().toString().trim() :
			w instanceof Spinner ? ((Spinner)w).getSelectedItem().toString() :
			w instanceof EditText ? ((EditText)w).getText().toString().trim() :
			null;
	}
	
	/**
	 * Writes row values into widgets by position up to the shorter array: buttons become selected
	 * when the value is "Y" in any case, other views get the trimmed text through setText, null
	 * values count as "", and null widgets or non-view objects are skipped.
	 */
	public static void readObjectIntoWidget(Object[] row, Object... widgets)
	{
		int N;
		if (row.length > widgets.length)
			N = widgets.length;
		else
			N = row.length;
		
		
		for (int i = 0; i < N; i++) 
		{
			Object v = row[i];
			Object o = widgets[i];
			
			if (o != null)
			{
				if (o instanceof Button)
				{
					Button b = (Button)o;
					String text = "";
					if (v != null)
						text = v.toString(); 
					b.setSelected(text.equalsIgnoreCase("Y"));
				}
				else if (o instanceof View)
				{
					View w = (View) o;
					String text = "";
					if (v != null)
						text = v.toString();
					text = text.trim();
					setText(w, text);
				}
			}
		}
	}
	
	/**
	 * Writes text into a view by type and reports whether the type was handled. CheckBox is tested
	 * before TextView because it extends it, and is selected, not checked, for "Y", "T" or "true"
	 * in any case. A Spinner selects an equal item if present. Pickers use now for empty text, and
	 * unparsable text also sets now but returns false; other views return false.
	 */
	public static final boolean setText(View w, String text)
	{
		boolean handled = true;
		
		if (w instanceof CheckBox)
		{
			if (text != null && (text.equalsIgnoreCase("Y")  || text.equalsIgnoreCase("T") || text.equalsIgnoreCase("true")))
				((CheckBox)w).setSelected(true);
			else
				((CheckBox)w).setSelected(false);
		}
		else if (w instanceof TextView)
		{
			((TextView)w).setText(text);
		}
		else if (w instanceof Spinner)
		{
			QuickUtil.qSelectSpinner((Spinner)w, text);
		}
		else if (w instanceof EditText)
		{
			((EditText)w).setText(text);
		}
		else if (w instanceof DatePicker)
		{
			DatePicker datetime = (DatePicker)w;

			
			try
			{
				Date date = null;
				if (text != null && !text.trim().isEmpty())
					date = new Date(text);
				if (date == null)
					date = new Date();
				// Date months are 1-based, DatePicker months 0-based.
				datetime.updateDate(date.getYear(), date.getMonth()-1, date.getDay());
			}
			catch(DateException ex)
			{
				Date dt = new Date();
				datetime.updateDate(dt.getYear(), dt.getMonth()-1, dt.getDay());
				handled = false;
			}
		}
		else if (w instanceof TimePicker)
		{
			TimePicker datetime = (TimePicker)w;
		
			
			try
			{
				Date date = null;
				if (text != null && !text.trim().isEmpty())
					date = new Date(text);
									
				if (date == null)
					date = new Date();
				datetime.setCurrentHour(date.getHour());
				datetime.setCurrentMinute(date.getMinute());
			}
			catch(DateException ex)
			{
				Date dt = new Date();
				datetime.setCurrentHour(dt.getHour());
				datetime.setCurrentMinute(dt.getMinute());
				handled = false;
			}
		}
		else
			handled = false;
		
		return handled;
	}
	
	/**
	 * Applies only above API 16; the system clears this flag on the next user interaction, so the
	 * bar returns once the screen is touched.
	 */
	public static final void hideNavigationBar(Activity activity)
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	/**
	 * Above API 16 sets the full-screen system UI flags and hides or shows the action bar, which
	 * must exist; on every version it swaps FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN. Leaving
	 * full screen does not reset the system UI flags here.
	 */
	public static final void setFullScreen(Activity activity, boolean fullscreen)
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			View decorView = activity.getWindow().getDecorView();
			int uiOptions =   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
					| View.SYSTEM_UI_FLAG_FULLSCREEN 
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // hide nav bar and status bar
			if (fullscreen)
				decorView.setSystemUiVisibility(uiOptions);
			
			ActionBar actionBar = activity.getActionBar();
			if (fullscreen)
				actionBar.hide();
			else
				actionBar.show();
		}
		
		if (fullscreen)
		{
			// The force flag overrides FLAG_FULLSCREEN while set, so it is cleared first; the else
			// branch mirrors this.
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	
	/**
	 * Keeps the display awake only while this window is visible.
	 */
	public static final void setScreenAlwaysOn(Activity activity, boolean on)
	{
		if (on)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * A touch-down leaves full screen at once and a touch-up schedules a return after delay
	 * milliseconds. Each touch-up cancels the previous timer, so only the last lift counts: lifts
	 * at 0 s and 2 s with delay 3000 switch at 5 s.
	 */
	public static final void setFullScreenAfterDelay(final Activity a, MotionEvent ev, int delay)
	{
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP)
		{
			if (timer_ != null)
				timer_.cancel();
		
			// A cancelled Timer cannot schedule again, so a new one is made each time.
			timer_ = new Timer();
			timer_.schedule(new FullScreenTimerTask(a), delay);
		}
		else if (action == MotionEvent.ACTION_DOWN)
		{
			setFullScreen(a, false);
		}
	}
	
	/**
	 * True only when key is non-null and equals the string resource id in the context's current
	 * locale.
	 */
	public static final boolean isEqual(Context context, String key, int id)
	{
		boolean equal = false;
		if (key != null)
		{
			String key2 = context.getString(id);
			if (key2 != null)
			{
				equal = key.equals(key2);
			}
		}
		return equal;
	}
	/**
	 * This method will compute the date difference based on the format. For example if format 'd:h:m' will be passed, the returned
	 * values could be 0,4,45 -> that is, 0 days 4 hours 45 minutes.
	 * @param millis
	 * @param format: 'd:h:m:s:f' Can be either in lower or upper case, except 'm' which must be lower case.
	 * @return
	 * @throws DateException
	 */
	public static final Integer[] getDateDifference(long millis, String format) throws DateException
	{
		// Splits millis into days, then the remainder into hours, minutes, seconds and
		// milliseconds, so each unit is a remainder, not a total: 1 day 1 hour 1 minute with
		// format "h:m" gives [1, 1], not [25, 61]. Negative millis give negative parts.
		long diff = millis;

		long day = diff / Date.MILLIS_PER_DAY;
		diff %= Date.MILLIS_PER_DAY;

		long hours = diff / Date.MILLIS_PER_HOUR;
		diff %= Date.MILLIS_PER_HOUR;

		long minute = diff / Date.MILLIS_PER_MINUTE;
		diff %= Date.MILLIS_PER_MINUTE;

		long second = diff / Date.MILLIS_PER_SECOND;
		diff %= Date.MILLIS_PER_SECOND;

		long fraction = diff;

		ArrayList<Integer> values = new ArrayList<Integer>();

		boolean dayAdded = false; 
		boolean hourAdded = false; 
		boolean minuteAdded = false; 
		boolean secondAdded = false; 
		boolean fractionAdded = false; 
		
		// Values come in the order their letters appear, each unit once: "m:h:m" gives [minutes,
		// hours]; any other character, 'M' included, is a separator.
		for (int i = 0; i < format.length(); i++) 
		{
			char c = format.charAt(i);

			if (c == 'd' || c == 'D')
			{
				if (!dayAdded)
					values.add((int) day);
				dayAdded = true;
			}
			else if (c == 'h' || c == 'H')
			{
				if (!hourAdded)
					values.add((int) hours);
				hourAdded = true;
			}
			else if (c == 'm')
			{
				if (!minuteAdded)
					values.add((int) minute);
				minuteAdded = true;
			}
			else if (c == 's' || c == 'S')
			{
				if (!secondAdded)
					values.add((int) second);
				secondAdded = true;
			}
			else if (c == 'f' || c == 'F')
			{
				if (!fractionAdded)
					values.add((int) fraction);
				fractionAdded = true;
			}
		}

		return values.toArray(new Integer[]{});
	}

	/**
	 * This method will compute the date difference based on the format. For example if format 'd:h:m' will be passed, the returned
	 * values could be 0,4,45 -> that is, 0 days 4 hours 45 minutes.
	 * @param date1
	 * @param date2
	 * @param format: 'd:h:m:s:f' Can be either in lower or upper case, except 'm' which must be lower case.
	 * @return
	 * @throws DateException
	 */
	public static final Integer[] getDateDifference(String date1, String date2, String format) throws DateException
	{
	    // Either string null gives null; strings Date rejects throw DateException; the difference
	    // from d2.deltaMillis(d1) is split by the long version.
	    if (date1 == null || date2 == null)
	    	return null;
		Date d1 = new Date(date1);
		Date d2 = new Date(date2);

		long diff = d2.deltaMillis(d1);

		return getDateDifference(diff, format);
	}
	
	public static void setScreenBrightness(Activity context, int brightness)
	{
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
	    // brightness is a percentage mapped to the window's 0.0 to 1.0 range, 75 giving 0.75; it
	    // affects this window only.
	    params.screenBrightness = brightness / 100.0f ;
	    context.getWindow().setAttributes(params);
	}
	
	public static byte[] serialize(Object o)
	{
		// Returns null on IOException, which includes an object graph holding something not
		// Serializable.
		byte[] bs = null;
		try
		{

			ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(o);
			// Closing the object stream before toByteArray flushes its buffered data; reading the
			// bytes first could return an incomplete stream.
			out.close();
			fileOut.close();
			
			bs  = fileOut.toByteArray();
		}
		catch(IOException i)
		{
		}   
		return bs;
	}
	
	/**
	 * This method creates a class instance from the byte array provided. This instance relies on raw object data and therefore
	 * needs to cast the returned Object to the desired type.
	 * @param data
	 * @return
	 */
	public static Object deserialize(byte[] data)
	{
		// Returns null on any failure, including null data, corrupt bytes or a class that cannot
		// be found.
		Object o = null; 
		try
	    {
	         ByteArrayInputStream fileIn = new ByteArrayInputStream(data);
	         ObjectInputStream in = new ObjectInputStream(fileIn);
	         o = in.readObject();
	         in.close();
	         fileIn.close();
	      }catch(Exception i)
	      {
	         o = null;
	      }
		
		return o;
	}

	
}
