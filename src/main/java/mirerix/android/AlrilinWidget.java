package mirerix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import alrilin.IAlrilin;
import alrilin.widget.ControlWidget;

import mirerix.MirerixException;
import mirerix.android.attendance.R;
import mirerix.android.widget.TableWidget;
import mirerix.database.Column;
import mirerix.database.DatabaseUtility;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.database.sqlite.SqliteTable;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.util.Util;

/**
 * A LinearLayout form that binds its declared fields to views by name and maps column names to
 * widgets or values, so that one row of a table can be loaded and saved.
 */
public class AlrilinWidget extends LinearLayout {

	private android.content.Context context_;

	private SqliteTable databaseTable_;

	/**
	 * Column name to widget or plain value. get, containsKey and remove first look for a stored
	 * key that matches ignoring case. put stores the key exactly as given, so keys that differ
	 * only in case can both exist.
	 */
	private Map<String, Object> association_ = new HashMap<String, Object>() {

		// case-insensitive lookup of an existing key
		private Object getActualKey(Object key) {
			for (Iterator<String> iterator = keySet().iterator(); iterator
					.hasNext();) {
				Object k = iterator.next();
				if (k.toString().equalsIgnoreCase(key.toString()))
					return k;
			}
			// When no stored key matches, the given key is used, so a miss behaves like a plain
			// HashMap lookup.
			return key;
		}

		public Object get(Object key) {
			return super.get(getActualKey(key));
		}

		public boolean containsKey(Object key) {
			return super.containsKey(getActualKey(key));
		}

		public Object remove(Object key) {
			return super.remove(getActualKey(key));
		};
	};

	private Button inactiveButton_;

	private boolean new_ = true;

	private ControlWidget aw_ = null;

	private Map<View, String> validity_ = new HashMap<View, String>();

	private HashSet<View> refresh_ = new HashSet<View>();

	public AlrilinWidget(android.content.Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public AlrilinWidget(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public AlrilinWidget(android.content.Context context) {
		super(context);
		this.init(context);
	}

	private void init(android.content.Context context) {
		this.context_ = context;
	}

	/**
	 * Only the first call fetches the table. Later calls keep it even when a different name is
	 * passed.
	 */
	private void checkTable(String tableName) throws MirerixException {
		if (databaseTable_ == null)
			databaseTable_ = (SqliteTable) IAlrilin.getTable(tableName);
	}

	/**
	 * Resolve a resource reference such as "R.id.name" to its numeric id.
	 * 
	 * @param id
	 * @return the resource id, 0 for unsupported types, -1 on failure
	 */
	public static int getStringToId(String id) {
		// The name is the text after the last dot, e.g. "R.id.total" looks up "total". It stays -1
		// when the field lookup throws. "R.integer" and unknown prefixes give 0.
		int i = -1;
		try {
			String name = id.substring(id.lastIndexOf(".") + 1);

			if (id.startsWith("R.string")) {
				Field f = R.string.class.getField(name);
				i = f.getInt(new R.string());
			} else if (id.startsWith("R.drawable")) {
				Field f = R.drawable.class.getField(name);
				i = f.getInt(new R.drawable());
			} else if (id.startsWith("R.integer")) {
				i = 0;
			} else if (id.startsWith("R.id")) {
				Field f = R.id.class.getField(name);
				i = f.getInt(new R.id());
			} else {
				i = 0;
			}
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Fields named c_x are set to view R.id.c_x and associated with column "x". Fields named w_$g
	 * make their view show or hide view R.id.g. Other w_ fields that hold a ControlWidget supply
	 * the action buttons.
	 */
	protected void bind(String tableName, boolean columnCheck)
			throws MirerixException {
		checkTable(tableName);

		// Bind declared fields to views and build the database relationship
		Field[] ff = this.getClass().getDeclaredFields();
		for (int i = 0; i < ff.length; i++) {
			Field f = ff[i];
			String name = f.getName();
			String idString = "R.id." + name;

			if (name.startsWith("c_")) {
				name = name.substring("c_".length());
				// A single trailing underscore is dropped, e.g. "c_Name_" associates column
				// "Name".
				if (name.endsWith("_"))
					name = name.substring(0, name.length() - 1);
				try {
					int vid = getStringToId(idString);
					View v = this.findViewById(vid);
					// Fields whose view is not in this layout stay unset and get no association.
					if (v != null) {
						// Assign reference to the control
						f.setAccessible(true);
						f.set(this, v);
						// A MirerixException from the column check is not caught here, so binding
						// stops at the first unknown column.
						associate(name, v, columnCheck);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (name.startsWith("w_$")) {
				int vid = getStringToId(idString);
				View v = this.findViewById(vid);
				if (v != null) {
					// find the group layout
					final String groupName = name.substring("w_$".length());
					vid = getStringToId("R.id." + groupName);
					final View group = this.findViewById(vid);
					if (group != null) {
						// Assign refresh layout to the show/hide button
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v instanceof CheckBox) {
									CheckBox b = (CheckBox) v;
									if (b.isChecked())
										group.setVisibility(VISIBLE);
									else
										group.setVisibility(GONE);
								}
							}
						});

						// call onclick to refresh layout
						v.callOnClick();
					}
				}
			} else if (name.startsWith("w_")) {
				try {
					// Set the action for the table
					f.setAccessible(true);
					// The current field value is read, so a w_ field must already hold its widget
					// before bind. A null field is skipped.
					Object instance = f.get(this);
					if (instance instanceof ControlWidget)
						setAction((ControlWidget) instance);
					else if (instance instanceof TableWidget) {
						TableWidget widget = (TableWidget) instance;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// associate the active status only if the table has the column
		if (databaseTable_.hasColumnName(IAlrilin.Status.name()))
			associate(IAlrilin.Status.name(), "A", false);
	}

	/**
	 * Only the presence of each primary key name is checked, ignoring case. A key associated with
	 * a null value passes.
	 */
	private void checkPrimaryKeys() throws MirerixException {
		Column[] pk = databaseTable_.getPrimaryKeys();
		for (Column c : pk) {
			if (!association_.containsKey(c.getName()))
				throw new MirerixException("Must provide primary key data: " + c);
		}
	}

	protected void setAction(final ControlWidget aw) {
		aw_ = aw;

		setDeleteButton(aw_.getDeleteButton());
		setNewButton(aw_.getNewButton());
		setSaveButton(aw_.getSaveButton());
	}

	private void checkFormData() throws MirerixException {
		checkPrimaryKeys();

		Iterator<View> iterator = validity_.keySet().iterator();
		if (iterator.hasNext()) {
			View w = iterator.next();
			String text = QuickUtil.getText(w);
			String columnName = getColumnName(w);
			String restrictions = validity_.get(w);

			if (columnName != null) {
				Column c = databaseTable_.getColumn(columnName);
				int size = c.getTypeSize();
				if (text.length() > size)
					throw new MirerixException("Value must be limited to " + size
							+ " characters.");

				if (restrictions != null && restrictions.trim().length() > 0) {
					if (!Util.isNameValid(text, restrictions))
						throw new MirerixException(
								"The following characters may not be used: "
										+ restrictions);
				}
			}
			throw new MirerixException(validity_.get(w));
		}
	}

	/**
	 * Reverse lookup by identity (==), not equals. Returns the first key holding this exact
	 * object, or null if it is not associated.
	 */
	private String getColumnName(Object w) {
		for (Iterator<String> iterator = association_.keySet().iterator(); iterator
				.hasNext();) {
			Object columnName = iterator.next();
			Object o = association_.get(columnName);
			if (o == w)
				return columnName.toString();
		}
		return null;
	}

	protected void associate(String columnName, Object widget,
			boolean columnCheck) throws MirerixException {

		if (columnCheck)
			if (columnName == null || !databaseTable_.hasColumnName(columnName))
				throw new MirerixException("No column found with name: "
						+ columnName);

		association_.put(columnName, widget);
	}

	/**
	 * A null argument means all associated columns. The result follows the order of the names and
	 * holds null for names with no association.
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
	 * Steps run in this order: association check, validation, status, read widgets, stamp dates
	 * and checksum, merge, then mark as not new and call onSave. Any failure is rethrown as a
	 * MirerixException carrying only its message.
	 */
	protected void saveFormData() throws MirerixException {
		if (association_.size() == 0)
			throw new MirerixException(
					"There is no data association.");

		checkFormData();

		try {
			MemoryTable mt;
			// Set the status value, inactive if the inactive button is selected
			if (this.association_.containsKey(IAlrilin.Status.name())) {
				// Status is reset to active on every save and switched to inactive only when the
				// inactive button is selected.
				this.association_.put(IAlrilin.Status.name(),
						IAlrilin.Status_ACTIVE);
				if (inactiveButton_ != null)
					if (inactiveButton_.isSelected()) {
						this.association_.put(IAlrilin.Status.name(),
								IAlrilin.Status_INACTIVE);
					}
			}

			mt = DatabaseUtility.getMemoryTable(databaseTable_);

			String[] associatedColumns = this.association_.keySet().toArray(
					new String[0]);
			Object[] widgets = this.getAssociatedObjects(associatedColumns)
					.toArray(new Object[0]);

			// Prepare the widget to read into memory table
			QuickUtil.readWidgetIntoMemoryTable(mt, associatedColumns, widgets);

			// create date and update date if they exist
			if (databaseTable_.hasColumnName(IAlrilin.CreateDate.name())) {
				// CreateDate is stamped on the first save and UpdateDate afterwards. Only the
				// CreateDate column's presence is checked before the UpdateDate column is used.
				if (new_)
					mt.update(0, mt.getColumnIndex(IAlrilin.CreateDate.name()),
							new Date().toString());
				else
					mt.update(0, mt.getColumnIndex(IAlrilin.UpdateDate.name()),
							new Date().toString());
			}

			// The checksum column receives the current UTC time as a long.
			if (databaseTable_.hasColumnName(IAlrilin.Checksum.name()))
					mt.update(0, mt.getColumnIndex(IAlrilin.Checksum.name()),
							Long.valueOf(Date.currentUtcAsLong()));
			
			// Insert data (new or replace)
			SqliteUtil.merge(databaseTable_, mt);
			// This is cleared only after a successful merge, so a failed first save still stamps
			// CreateDate on the next try.
			new_ = false;
			onSave();
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	protected void onDelete() {
		refresh();
	}

	protected void onSave() {
		refresh();
	}

	protected void onNew() {
		new_ = true;
	}

	/**
	 * return true if loaded, else false if not loaded or new data created
	 * 
	 * @param primaryKeys
	 * @throws MirerixException
	 */
	protected boolean loadFormData(String[] primaryKeys, Object[] values)
			throws MirerixException {
		// Only active rows are queried when the table has a status column. With null primaryKeys,
		// the key names come from the table
		// and the values from the current associations. Keys whose value is null are left out of
		// the where clause, and row 0 of the result is loaded.
		try {
			String sql = "select * from " + databaseTable_.getTableName()
					+ " where 1=1";
			if (databaseTable_.hasColumnName(IAlrilin.Status.name()))
				sql += " and " + IAlrilin.Status.name() + "='"
						+ IAlrilin.Status_ACTIVE + "'";

			if (primaryKeys == null) {
				Column[] pk = databaseTable_.getPrimaryKeys();
				primaryKeys = new String[pk.length];
				values = new Object[pk.length];
				for (int i = 0; i < pk.length; i++) {
					primaryKeys[i] = pk[i].getName();
					Object o = this.association_.get(primaryKeys[i]);
					values[i] = o instanceof View ? QuickUtil.getText((View) o) : o;
				}
			}

			int count = 0;
			for (int i = 0; i < primaryKeys.length; i++) {
				if (values[i] != null) {
					count++;
					// escape quotes in the value literal
					sql += " and " + primaryKeys[i] + "='"
							+ values[i].toString().replace("'", "''") + "'";
				}
			}

			MemoryTable mt = SqliteUtil.fetchAll(
					(SqliteDatabase) this.databaseTable_.getDatabase(), sql);
			// When no row matches, the form is cleared and set back to new mode.
			if (mt == null || mt.rowCount() == 0) {
				clearFormData();
				return false;
			}

			// load all available information
			String[] associatedColumns = this.association_.keySet().toArray(
					new String[0]);
			Object[] row = mt.fetch(associatedColumns, 0);
			QuickUtil.readObjectIntoWidget(row,
					this.getAssociatedObjects(associatedColumns).toArray(
							new Object[0]));

			new_ = false;

			return true;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Only columns present in both the result and the associations are loaded, matched ignoring
	 * case and named as spelled in the result. Row 0 is used.
	 */
	protected boolean loadFormData(String sql) throws MirerixException {
		try {
			MemoryTable mt = SqliteUtil.fetchAll(
					(SqliteDatabase) this.databaseTable_.getDatabase(), sql);
			if (mt == null || mt.rowCount() == 0) {
				clearFormData();
				return false;
			}

			// load all available information
			String[] associatedColumns = this.association_.keySet().toArray(
					new String[0]);
			String[] mtColumns = mt.getColumnNames();
			ArrayList<String> com = new ArrayList<String>();
			for (int i = 0; i < mtColumns.length; i++) {
				String mtColumn = mtColumns[i];
				for (int j = 0; j < associatedColumns.length; j++) {
					if (mtColumn.equalsIgnoreCase(associatedColumns[j])) {
						com.add(mtColumn);
						break;
					}
				}
			}
			String[] common = com.toArray(new String[0]);

			Object[] row = mt.fetch(common, 0);
			QuickUtil.readObjectIntoWidget(row,
					this.getAssociatedObjects(common).toArray(new Object[0]));
			new_ = false;

			return true;
		} catch (Exception e) {
			throw new MirerixException(e.getLocalizedMessage());
		}
	}

	/**
	 * Non-View associations such as the status string are skipped. onNew then puts the form in new
	 * mode.
	 */
	protected void clearFormData() throws MirerixException {
		ArrayList<Object> w = this.getAssociatedObjects(null);
		Object[] all = w.toArray(new Object[0]);
		View[] widgets = this.getWidgets(all);

		QuickUtil.clear("", widgets);

		// force onNew
		onNew();
	}

	private View[] getWidgets(Object[] all) {
		ArrayList<View> widgets = new ArrayList<View>();
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof View)
				widgets.add((View) all[i]);
		}
		return widgets.toArray(new View[0]);
	}

	protected ControlWidget getControlWidget() {
		return aw_;
	}

	protected void refresh() {
		for (Iterator<View> iterator = refresh_.iterator(); iterator.hasNext();) {
			View view = iterator.next();
		}
	}

	/*
	 * Set the widgets for click actions
	 */

	protected void setDeleteButton(Button button) {
	}

	protected void setInactiveButton(Button button) {
		inactiveButton_ = button;
	}

	protected void setNewButton(Button button) {
	}

	protected void setSaveButton(Button button) {
	}

	/**
	 * Each widget gets the current time in milliseconds encoded by Util.toMirerixBase32. Widgets
	 * set within the same millisecond get equal values.
	 */
	protected void generateRandomKey(View... widgets) {
		for (int i = 0; i < widgets.length; i++) {
			QuickUtil.setText(widgets[i],
					Util.toMirerixBase32(System.currentTimeMillis()));
		}
	}
}
