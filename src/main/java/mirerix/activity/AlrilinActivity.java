/*
 * Ties the views of an Android form to the columns of one SQLite table and moves data between
 * them. bind() walks the subclass's own fields by reflection, finds each field's layout view by
 * the field's name, and records column-to-view pairs in association_. saveFormData reads those
 * views into a row and merges it into the table. loadFormData runs a query and writes the first
 * row back into the same views. The new_ flag is shared by load, save, clear and the postNew hook;
 * it says whether the form holds a row not yet stored, and on save it picks CreateDate or
 * UpdateDate. bind uses findViewById, so it must run after the content view is set; it also sets
 * databaseTable_, so it must run before any save or load.
 */
package mirerix.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import alrilin.IAlrilin;
import alrilin.widget.ControlWidget;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.widget.DateTimeWidget;
import mirerix.android.widget.TableWidget;
import mirerix.database.Column;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.database.sqlite.SqliteTable;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

public abstract class AlrilinActivity extends Activity {

	/**
	 * The table this form reads and writes. checkTable sets it only on the first bind, so later
	 * binds keep it even when given another table name.
	 */
	private SqliteTable databaseTable_;
	/**
	 * getStringToId searches this resource class when turning "R.id.<field>" strings into view
	 * ids. A subclass may replace it.
	 */
	protected Class RClass_ = R.class;
	/**
	 * Set in onCreate. Touch callbacks are invoked reflectively on this object.
	 */
	protected Context context_ = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context_ = this;
	}

	/**
	 * Shows err in red 18-point text in a floating dialog. showInfo makes the same call and
	 * differs only in using blue text.
	 */
	protected void showError(String title, String err) {
		TextView tv = new TextView(this);
		tv.setText(err);
		tv.setTextSize(18);
		tv.setTextColor(Color.RED);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		QuickUtil.openFloatingDialog(this, title, tv, 5000, false, null);
	}

	protected void showInfo(String title, String info) {
		TextView tv = new TextView(this);
		tv.setText(info);
		tv.setTextSize(18);
		tv.setTextColor(Color.BLUE);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		QuickUtil.openFloatingDialog(this, title, tv, 5000, false, null);
	}

	/**
	 * The table is looked up only while none is set. The result is cast to SqliteTable, so a table
	 * of any other kind fails here with a ClassCastException.
	 */
	private void checkTable(String tableName) throws MirerixException {
		if (databaseTable_ == null) {
			databaseTable_ = (SqliteTable) IAlrilin.getTable(tableName);
		}
	}

	/**
	 * Resolves a string such as "R.id.c_Name_" to its int id through RClass_.
	 */
	public int getStringToId(String id) {
		return QuickUtil.getStringToId(id, RClass_);
	}

	/**
	 * Binds the declared view fields to their layout views by name prefix:
	 * c_ and c$ link a view to a table column, w_$ toggles a group with a
	 * check box, w_ sets up a widget, t_ calls the view's tag as a touch
	 * callback.
	 */
	protected void bind(String tableName, boolean columnCheck)
			throws MirerixException {
		// getDeclaredFields returns only the fields declared on the concrete subclass, not
		// inherited ones, and in no guaranteed order, so nothing may depend on binding order.
		Field[] ff = getClass().getDeclaredFields();

		// The table must be known before associate can check column names.
		checkTable(tableName);

		for (int i = 0; i < ff.length; i++) {
			Field f = ff[i];
			String name = f.getName();
			// The layout id always uses the whole field name, prefix included. For example, the
			// field c_Name_ is looked up as R.id.c_Name_.
			String idString = "R.id." + name;

			// The column name is the text after the prefix with one trailing underscore dropped,
			// so c_Name_ maps to column "Name".
			if (name.startsWith("c_")) {
				name = name.substring("c_".length());
				if (name.endsWith("_")) {
					name = name.substring(0, name.length() - 1);
				}

				try {
					int vid = getStringToId(idString);
					View v = findViewById(vid);
					if (v != null) {
						f.setAccessible(true);
						f.set(this, v);
						// When columnCheck is true, an unknown column throws a MirerixException
						// and aborts the rest of the bind.
						associate(name, v, columnCheck);
						Object text = QuickUtil.getText(v);
						if(text instanceof String){
							String value = (String) text;
							// A view whose layout text is the literal "$now" starts with the
							// current Date's string.
							if(value.equals("$now")){
								QuickUtil.setText(v, new Date().toString());
							}
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (name.startsWith("c$")) {
				// The one-element array lets filterProps return the property letters and also hand
				// back the stripped column name.
				String[] namep = {name};
				// For example, c$rv_Code_ gives props "rv_" and column "Code".
				String props = filterProps("c$", namep);
				name = namep[0];

				try {
					int vid = getStringToId(idString);
					View v = findViewById(vid);
					if (v != null) {
						f.setAccessible(true);
						f.set(this, v);
						associate(name, v, columnCheck);
						applyProperties(v, name, props);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (name.startsWith("w_$")) {
				// The view of a w_$ field shows or hides the view whose id is the text after the
				// prefix. For example, w_$extra toggles R.id.extra.
				final String groupName = name.substring("w_$".length());
				int vid = getStringToId(idString);
				final View v = findViewById(vid);
				if (v != null) {
					vid = getStringToId("R.id." + groupName);
					final View group = findViewById(vid);
					if (group != null) {
						v.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only CheckBox clicks change the group's visibility; for any
								// other view the listener does nothing.
								if(v instanceof CheckBox){
									CheckBox b = (CheckBox) v;
									if(b.isChecked()){
										group.setVisibility(View.VISIBLE);
									}else{
										group.setVisibility(View.GONE);
									}
								}
							}						
						});
						// Runs the listener once at bind time, so the group's visibility matches
						// the box's starting checked state.
						v.callOnClick();
					}
				}
			} else if (name.startsWith("w_")) {
				// w_ fields are not looked up in the layout; the field must already hold an
				// instance. A ControlWidget gets its buttons wired through setAction. Reflection
				// errors are printed, not thrown.
				try {
					f.setAccessible(true);
					Object instance = f.get(this);
					if (instance instanceof ControlWidget) {
						setAction((ControlWidget) instance);
					}else if (instance instanceof TableWidget){
						TableWidget widget = (TableWidget) instance;						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (name.startsWith("t_")) {
				name = name.substring("t_".length());
				if (name.endsWith("_")) {
					name = name.substring(0, name.length() - 1);
				}

				try {
					int vid = getStringToId(idString);
					View v = findViewById(vid);
					if (v != null) {
						f.setAccessible(true);
						f.set(this, v);
						v.setOnTouchListener(onTouchListener);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				// Any other field receives the view with its exact name when one exists. An
				// assignment failure is shown in an error dialog and does not stop the bind.
				int vid = getStringToId(idString);
				View v = findViewById(vid);
				if (v != null) {
					f.setAccessible(true);
					try {
						f.set(this, v);
					} catch (Exception e) {
						showError("Error", e.getLocalizedMessage());
					}
				}
			}
		}

		// A table with a Status column gets that column associated with the plain string "A"
		// instead of a view, without the column check. saveFormData later overwrites this value.
		if (databaseTable_.hasColumnName(IAlrilin.Status.name())) {
			associate(IAlrilin.Status.name(), "A", false);
		}

		// Clearing at the end fills the 'r' columns with freshly generated keys.
		clearFormData();
	}

	/**
	 * The returned props keep their underscore. For example, "c$rv_Code_" becomes "rv_Code_"; n is
	 * 2, so props is "rv_" and the name is "Code_", then "Code". namep[0] is rewritten only when
	 * an underscore exists.
	 */
	private String filterProps(String prefix, String[] namep) {
		String name = namep[0];
		name = name.substring(prefix.length());
		String props;
		int n = name.indexOf('_');
		if(n < 0){
			props = null;
		}else{
			props = name.substring(0, n+1);
			name = name.substring(props.length());

			if (name.endsWith("_")) {
				name = name.substring(0, name.length() - 1);
			}

			namep[0] = name;
		}
		return props;
	}

	protected void applyProperties(final View v, String name, String props) {
		// 'z': on any focus change while the view is GONE, its text and tag are cleared.
		if (props.indexOf('z') >= 0) {
			v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View vv, boolean hasFocus) {
					if (vv.getVisibility() == View.GONE) {
						QuickUtil.setText(v, "");
						v.setTag(null);
					}
				}
			});
		}
		// 'r': clearFormData gives this column a generated key.
		if (props.indexOf('r') >= 0) {
			randomValues_.add(name);
		}
		// 'v': each edit of an EditText re-runs setNonEmpty, which sets or clears the empty-field
		// error marker.
		if (props.indexOf('v') >= 0) {
			nonemptyValues_.add(name);
			if (v instanceof EditText) {
				((EditText) v).addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						setNonEmpty(v);	
					}
				});
			}
		}

		// 't' and 'd' select time and/or date input. With neither letter, both options are passed
		// as false.
		if (v instanceof DateTimeWidget) {
			boolean timeInput = props.indexOf('t') >= 0;
			boolean dateInput = props.indexOf('d') >= 0;
			DateTimeWidget dtw = (DateTimeWidget) v;
			dtw.setDateTimeOption(dateInput, timeInput);
		}
	}

	/**
	 * Calls getText and setError by reflection, so any view with those methods works. Returns true
	 * once setError runs, whether it set or cleared the error. Returns false when either call
	 * fails; a getText failure is swallowed silently.
	 */
	protected boolean setNonEmpty(View v) {
		try {
			Object text = Util.invoke(v, "getText", new Object[]{});
			if (text.toString().length() == 0) {
				try {
					Util.invoke(v, "setError", new Object[]{"This field cannot be empty!"});
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					Util.invoke(v, "setError", new Object[]{null});
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
		}
		return false;
	}

	/**
	 * Validation and database failures appear as a dialog rather than propagating.
	 */
	public void onSaveClick(View v) {
		try {
			saveFormData();
		} catch (MirerixException e) {
			showError("Error", e.getLocalizedMessage());
		}
	}

	/**
	 * When the form holds an unsaved entry (new_), only a message appears. Otherwise the task
	 * returns true, so postDelete and the info message run on the UI thread.
	 */
	public void onDeleteClick(View v) {
		if (new_) {
			showInfo("Delete", "This entry does not exist.");
		} else {
			new AsyncTask<Object, Integer, Boolean>() {

				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						postDelete();
						showInfo("Done", "Deletion Successfull");
					}
					super.onPostExecute(result);
				}

				@Override
				protected Boolean doInBackground(Object... arg0) {
					return true;
				}
			}.execute();
		}
	}

	/**
	 * True until a save or a successful load. It selects CreateDate or UpdateDate and makes
	 * onDeleteClick refuse.
	 */
	private boolean new_ = true;
	private ControlWidget aw_ = null;
	/**
	 * When this button is selected at save time, Status is stored as inactive.
	 */
	private Button inactiveButton_ = null;

	/**
	 * postNew sets new_ to true by default. An override must keep doing so, or the next save
	 * writes UpdateDate instead of CreateDate.
	 */
	public void onNewClick(View v) {
		try {
			clearFormData();
			postNew();
		} catch (MirerixException e) {
			showError("Error", e.getLocalizedMessage());
		}
	}

	/**
	 * Each primary-key column must have some association, matched by name ignoring case. Only the
	 * presence of the association is checked, not the view's text.
	 */
	private void checkPrimaryKeys() throws MirerixException {
		Column[] pk = databaseTable_.getPrimaryKeys();
		for (Column c : pk) {
			if (!association_.containsKey(c.getName())) {
				throw new MirerixException("Must provide primary key data: " + c);
			}
		}
	}

	/**
	 * Routes the widget's three buttons to the same handlers a layout's onClick attributes could
	 * call.
	 */
	protected void setAction(final ControlWidget aw) {
		aw_ = aw;
		aw_.getSaveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClick(v);
			}
		});

		aw_.getDeleteButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClick(v);
			}
		});

		aw_.getNewButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNewClick(v);
			}
		});
	}

	/**
	 * Column names collected from the 'r' and 'v' property letters.
	 */
	private HashSet<String> randomValues_ = new HashSet<String>();
	private HashSet<String> nonemptyValues_ = new HashSet<String>();

	/**
	 * The event goes to the view's own handling first. On ACTION_UP, the method named by a String
	 * tag is called on context_ with the view as its argument. The listener returns false only for
	 * a null tag on ACTION_UP; otherwise it consumes the event.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.onTouchEvent(event);

			switch (event.getAction()) {
			case (MotionEvent.ACTION_UP): {
				try {
					Object tag = v.getTag();
					if (tag == null)
						return false;
					if (tag instanceof String) {
						String callback = tag.toString().trim();
						if (callback.trim().length() > 0) {
							// For example, the tag " onPick " is trimmed and onPick(view) is
							// called on the activity.
							Util.invoke(context_, callback, new Object[]{v});
							return true;
						}
					}
				} catch (Exception e) {
					// A reflection failure is shown in a dialog, and the event is still consumed.
					showError("Error", e.getLocalizedMessage());
				}
				break;
			}
			default: {
				break;
			}
			}

			return true;
		}
	};

	// Column names are matched case-insensitively.
	private Map<String, Object> association_ = new HashMap<String, Object>() {
		// Scans the keys linearly and returns the stored key that matches ignoring case, else the
		// given key. put is not overridden, so keys are stored in the case they are given.
		private Object getActualKey(Object key){
			for(Object k : keySet()){
				if(k.toString().equalsIgnoreCase(key.toString())) return k;
			}
			return key;
		}
		
		@Override
		public Object get(Object key) {
			return super.get(getActualKey(key));
		}

		@Override
		public boolean containsKey(Object key) {
			return super.containsKey(getActualKey(key));
		}

		@Override
		public Object remove(Object key) {
			return super.remove(getActualKey(key));
		}

	};

	/**
	 * Maps a view to its restricted characters; checkFormData reads it.
	 */
	private Map<View, String> validity_ = new HashMap<View, String>();
	private HashSet<View> refresh_ = new HashSet<View>();

	/**
	 * Primary keys are checked first. Then, for each validity_ view tied to a column, the text
	 * length is checked against the column's type size and the restricted characters are checked
	 * through Util.isNameValid.
	 */
	private void checkFormData() throws MirerixException {
		checkPrimaryKeys();

		for (Iterator<View> iter = validity_.keySet().iterator(); iter.hasNext();) {
			View w = iter.next();
			String text = QuickUtil.getText(w);
			String columnName = getColumnName(w);
			String restrictions = validity_.get(w);

			if (columnName != null) {
				Column c = databaseTable_.getColumn(columnName);
				int size = c.getTypeSize();
				if (text.length() > size) {
					throw new MirerixException("Value must be limited to " + size
							+ " characters.");
				}

				if (restrictions != null && restrictions.trim().length() > 0) {
					if (!Util.isNameValid(text, restrictions)) {
						throw new MirerixException("The following "
								+ "characters may not be used: "
								+ restrictions);
					}
				}
			}

			throw new MirerixException(validity_.get(w));
		}
	}

	/**
	 * Reverse lookup by object identity, linear over all associations. Returns null when the
	 * widget is not associated.
	 */
	private String getColumnName(Object w) {
		for (Iterator<String> iter = association_.keySet().iterator(); iter
				.hasNext();) {
			Object columnName = iter.next();
			Object o = association_.get(columnName);
			if (o == w) {
				return columnName.toString();
			}
		}
		return null;
	}

	/**
	 * Without columnCheck, any name, even null, is stored. An existing entry is replaced only when
	 * the new name has the same case.
	 */
	protected void associate(String columnName, Object widget,
			boolean columnCheck) throws MirerixException {
		if (columnCheck && (columnName == null || !databaseTable_.hasColumnName(columnName))){
			throw new MirerixException("No column found with name: "
					+ columnName);
		}else{
			association_.put(columnName, widget);
		}
	}

	/**
	 * null means all associated columns, in key-set order. The list lines up index for index with
	 * columnNames, with null where a name has no association.
	 */
	private ArrayList<Object> getAssociatedObjects(String[] columnNames) {
		if (columnNames == null) {
			columnNames = association_.keySet().toArray(new String[0]);
		}

		ArrayList<Object> widgets = new ArrayList<Object>();
		for (int i = 0; i < columnNames.length; i++) {
			Object o = association_.get(columnNames[i]);
			widgets.add(o);
		}
		return widgets;
	}

	/**
	 * Steps in order: validate, set Status, read the widgets into a row, add timestamps and
	 * checksum, merge, clear new_, then postSave. Any exception is rethrown as a MirerixException
	 * carrying only its message.
	 */
	protected void saveFormData() throws MirerixException {
		if (association_.size() == 0) {
			throw new MirerixException("There is no data association.");
		}

		checkFormData();

		ContentValues rowValues = new ContentValues();
		try {
			if (association_.containsKey(IAlrilin.Status.name())) {
				// Status is replaced on every save: active, or inactive when inactiveButton_ is
				// selected.
				association_.put(IAlrilin.Status.name(), IAlrilin.Status_ACTIVE);
				if (inactiveButton_ != null) {
					if (inactiveButton_.isSelected()) {
						association_.put(IAlrilin.Status.name(), IAlrilin.Status_INACTIVE);
					}
				}
			}

			// Both arrays come from one key-set snapshot, so column i pairs with widget i.
			String[] associatedColumns = association_.keySet().toArray(new String[0]);
			Object[] widgets = getAssociatedObjects(associatedColumns).toArray(new Object[0]);
			
			QuickUtil.readWidgetIntoMemoryTable(rowValues, associatedColumns, widgets);
			
			// The CreateDate column decides both cases; UpdateDate is written on an update even
			// though its own presence is not checked.
			if (databaseTable_.hasColumnName(IAlrilin.CreateDate.name())) {
				if (new_) {
					rowValues.put(IAlrilin.CreateDate.name(), new Date().toString());
				} else {
					rowValues.put(IAlrilin.UpdateDate.name(), new Date().toString());
				}
			}

			if (databaseTable_.hasColumnName(IAlrilin.Checksum.name())){
				// The checksum column receives the current UTC time as a long.
				rowValues.put(IAlrilin.Checksum.name(), Long.valueOf(Date.currentUtcAsLong()));
			}

			SqliteUtil.merge(databaseTable_, rowValues);
			// Reached only when merge did not throw, so a failed save leaves the form marked new.
			new_ = false;

			postSave();
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	protected boolean postDelete() {
		return true;
	}

	protected boolean postSave() {
		return true;
	}

	protected boolean postNew() {
		new_ = true;
		return true;
	}

	/**
	 * When primaryKeys is null, the table's primary keys are used, with values taken from
	 * associated views' text or from stored objects. Otherwise values must have at least as many
	 * entries as primaryKeys.
	 */
	protected boolean loadFormData(String[] primaryKeys, Object[] values)
			throws MirerixException {
		try {
			// Only active rows are searched when the table has a Status column.
			String sql = "select * from " + databaseTable_.getTableName() + " where 1=1";
			// The active-only filter is added only when the table has a Status column.
			if (databaseTable_.hasColumnName(IAlrilin.Status.name())) {
				sql += " and " + IAlrilin.Status.name() + "='" + IAlrilin.Status_ACTIVE + "'";
			}

			if(primaryKeys == null){
				Column[] pk = databaseTable_.getPrimaryKeys();
				primaryKeys = new String[pk.length];
				values = new Object[pk.length];
				for(int i=0;i<pk.length;i++){
					primaryKeys[i] = pk[i].getName();
					Object o = association_.get(primaryKeys[i]);
					values[i] = (o instanceof View) ? QuickUtil.getText((View) o) : o;
				}
			}
			
			int count = 0;
			for (int i = 0; i < primaryKeys.length; i++) {
				// Null values add no condition. For example, keys {Id, Day} with values {"7",
				// null} give "... where 1=1 and Id='7'".
				if (values[i] == null)
					continue;
				// quotes in values are doubled so they stay inside the SQL literal
				sql += " and " + primaryKeys[i] + "='" + values[i].toString().replace("'", "''") + "'";
				count ++;
			}
			
			// Only the first row is used. With no row, the form is cleared, marked new and false
			// is returned.
			MemoryTable mt = SqliteUtil.fetchAll((SqliteDatabase) databaseTable_.getDatabase(), sql);
			if(mt == null || mt.rowCount() == 0){
				clearFormData();
				new_ = true;
				return false;
			}else{
				String[] associatedColumns = association_.keySet().toArray(new String[0]);
				Object[] row = mt.fetch(associatedColumns, 0);
				QuickUtil.readObjectIntoWidget(row, getAssociatedObjects(associatedColumns).toArray(new Object[0]));	
				new_ = false;
				return true;
			}
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Runs the caller's SQL unchanged. Only columns present both in the result and in the
	 * associations, ignoring case, are written; other views keep their values. For example, result
	 * {ID, Name, Extra} with associations {Id, Name} gives {ID, Name}, and the case-insensitive
	 * get finds Id for "ID".
	 */
	protected boolean loadFormData(String sql)
	throws MirerixException {
		try {			
			MemoryTable mt = SqliteUtil.fetchAll((SqliteDatabase) databaseTable_
					.getDatabase(), sql);
			if (mt == null || mt.rowCount() == 0) {
				clearFormData();
				new_ = true;
				return false;
			} else {
				String[] associatedColumns = association_.keySet().toArray(new String[0]);
				String[] mtColumns = mt.getColumnNames();
				ArrayList<String> com = new ArrayList<String>();
				for (int i = 0; i < mtColumns.length; i++) {
					String col1 = mtColumns[i];
					for (int j = 0; j < associatedColumns.length; j++) {
						if (col1.equalsIgnoreCase(associatedColumns[j])) {
							com.add(col1);
							break;
						}
					}
				}
				
				String[] common = com.toArray(new String[0]);
				Object[] row = mt.fetch(common, 0);				
				QuickUtil.readObjectIntoWidget(row, getAssociatedObjects(common)
						.toArray(new Object[0]));		
				new_ = false;
				return true;
			}
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Every associated View is set to "". Non-view associations such as the "A" status are left
	 * alone. Columns marked 'r' then get a new generated key.
	 */
	protected void clearFormData() throws MirerixException {
		ArrayList<Object> w = getAssociatedObjects(null);
		Object[] all = w.toArray(new Object[0]);
		View[] widgets = getWidgets(all);
		QuickUtil.clear("", widgets);

		for (String key : association_.keySet()) {
			Object o = association_.get(key);
			if (o instanceof View) {
				View v = (View) association_.get(key);
				if (randomValues_.contains(key)) {
					generateRandomKey(v);
				}
			}
		}
	}

	/**
	 * Keeps only the View entries, in their original order.
	 */
	private View[] getWidgets(Object[] all) {
		ArrayList<View> widgets = new ArrayList<View>();
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof View) {
				widgets.add((View) all[i]);
			}
		}
		return widgets.toArray(new View[0]);
	}

	protected void refresh() {
		for(View view : refresh_){

		}
	}

	protected void setInactiveButton(Button button){
		inactiveButton_ = button;
	}

	/**
	 * Each widget gets the current millisecond time in Util.toMirerixBase32 form, so widgets
	 * filled within the same millisecond get identical text.
	 */
	protected void generateRandomKey(View... widgets) {
		for(int i=0;i<widgets.length;i++){
			QuickUtil.setText(widgets[i], Util.toMirerixBase32(System.currentTimeMillis()));
		}
	}
}
