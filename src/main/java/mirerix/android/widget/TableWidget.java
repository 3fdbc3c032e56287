/*
 * A GridView that shows GridItem records, each drawn by an inner ArrayAdapter into an inflated row
 * with key, description, info, value, status, icon and an optional checkbox. Items live in
 * contents_, and every mutation copies that list into filteredContents_, which the adapter and the
 * click handling index into. A text watcher attached to an AutoCompleteTextView can narrow
 * filteredContents_ by substring. Changes reach the screen only after refresh() builds a new
 * adapter. Taps go through an internal listener that borders the row, may open an inline value
 * editor, then forwards to the caller's listeners.
 */
package mirerix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;

public class TableWidget extends GridView {
	/**
	 * Shared by all instances: loaded by the first init() that finds it null and reused as the
	 * background of whichever row is selected.
	 */
	private static Drawable ROUND_BORDER = null;
	
	/**
	 * Plain mutable record for one cell; the text fields start as empty strings so filtering and
	 * rendering can call methods on them, while a null Check means no checkbox is shown.
	 */
	public static class GridItem {
		public boolean Selected = false;
		public boolean IsSelectable = true;
		/**
		 * Zero in Background, Align or Icon means no override: getView clears the row background
		 * and icon, and leaves the value's gravity as the view already had it.
		 */
		public int Background = 0;
		public int Align = 0;
		public int Icon = 0;
		public boolean IsEditable = false;
		public Typeface TypeFace = null;
		public String Key = "";
		public String Description = "";
		public String Info = "";
		public String Value		= "";
		public String Status	= "";
		/**
		 * Label of the row checkbox; null hides it and drops the item from both filters of
		 * getListItems.
		 */
		public String Check		= null;
		public boolean Checked	= false;
	}

	private Context context_;
	private ArrayList<GridItem> contents_ = new ArrayList<GridItem>();
	/**
	 * Starts as the same list object as contents_; each mutator and the text filter then replace
	 * it with a separate list, and adapter positions index into it.
	 */
	private ArrayList<GridItem> filteredContents_ = contents_;
	private LinearLayout header_ = null;
	private int fontSize_ = 15;
	private TableItemAdapter adapter_ = null;
	private OnItemClickListener onItemClickListeners_ = null;
	private OnItemLongClickListener onItemLongClickListeners_ = null;
	/**
	 * Position in filteredContents_ of the highlighted row, or -1 after any change to the contents
	 * or filter.
	 */
	private int selectedRow_ = -1;
	private OnCheckListener onCheckListener_ = null;
	/**
	 * Copy of the count passed to setNumColumns, used by the header builder and the row and column
	 * helpers; zero until set.
	 */
	private int columnCount_ = 0;
	/**
	 * Row view currently wearing ROUND_BORDER, and below it the background that row had before,
	 * put back when another row is chosen.
	 */
	View selected_ = null;
	Drawable background_ = null;
	/**
	 * EditText open for inline editing; its tag holds the TextView it replaced.
	 */
	private EditText edited_ = null;
	/**
	 * Installed on the superclass in init(); the public listener setters are overridden, so caller
	 * listeners run behind this one instead of replacing it.
	 */
	private ListWidgetListener listListener_ = new ListWidgetListener();

	/**
	 * Called from the row checkbox handler with the row view, adapter position and new state,
	 * after the item's Checked field has been updated.
	 */
	public abstract static class OnCheckListener {
		abstract void onCheck(View v, int position, boolean value);
	}

	public TableWidget(Context context) {
		super(context);
		context_ = context;
		init();
	}

	public TableWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		context_ = context;
		init();
	}

	public TableWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context_ = context;
		init();
	}

	/**
	 * Restores the saved background on the previous row, remembers v's current background, then
	 * applies the border; choosing the view that is already selected does nothing.
	 */
	private void setSelection(View v, int position) {
		if (v != selected_) {
			if (selected_ != null) {
				QuickUtil.setBackground(selected_, background_);
			}
			
			background_ = v.getBackground();
			
			QuickUtil.setBackground(v, ROUND_BORDER);
			selected_ = v;
			selectedRow_ = position;
		}
	}
	
	/**
	 * Rebuilds the header with one bold label per column in alternating gray and light gray, each
	 * a column's share of the header's current width; a 600-pixel header with 3 columns gives
	 * 200-pixel labels. setNumColumns must come first, since a zero columnCount_ leaves the header
	 * empty. A fontSize of zero or less keeps the previous size.
	 */
	@SuppressLint("NewApi") public void setHeader(LinearLayout header, int fontSize) {
		header_ = header;

		if (fontSize > 0) {
			fontSize_ = fontSize;
		}

		header.removeAllViewsInLayout();

		int N = columnCount_;
		if (N != 0) {
			for (int i = 0; i < N; i++) {
				TextView tv = new TextView(header.getContext());
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(p);
				tv.setWidth(header.getWidth() / N);
				if (i % 2 == 0) {
					tv.setBackgroundColor(Color.GRAY);
				} else {
					tv.setBackgroundColor(Color.LTGRAY);
				}
				tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tv.setTextSize(fontSize_);

				header.addView(tv);
			}
		}
	}

	@Override public void setNumColumns(int numColumns) {
		columnCount_ = numColumns;
		super.setNumColumns(numColumns);
	}

	public void showHeaders(boolean show) {
		if (header_ != null) {
			header_.setVisibility(show ? VISIBLE : GONE);
		}
	}

	/**
	 * The column must be the index of a label created by setHeader.
	 */
	public void setHeaderText(int column, String text) {
		if (header_ != null) {
			TextView tv = (TextView) header_.getChildAt(column);
			tv.setText(text);
		}
	}

	/**
	 * Only rows on screen can be selected: the position becomes a child index relative to the
	 * first visible row, so a row above or below that range yields no child and is ignored. A
	 * found row is highlighted and sent through the same path as a tap, with a null parent, so
	 * caller listeners fire too.
	 */
	@Override public void setSelection(int position) {
		int first = getFirstVisiblePosition();
		getLastVisiblePosition();

		int i = position - first;

		if (i >= 0) {
			View v = getChildAt(i);

			if (v != null) {
				setSelection(v, position);
				listListener_.onItemClick(null, v, position, 0);
				super.setSelection(position);
			}
		}
	}

	private void init() {
		if (ROUND_BORDER == null) {
			ROUND_BORDER = QuickUtil.getDrawableFromResourceId(context_, R.drawable.mirerix_item_selected);
		}
		
		this.setChoiceMode(CHOICE_MODE_SINGLE);
		// The superclass setters are called directly because this class's overrides only store the
		// caller's listener.
		super.setOnItemClickListener(listListener_);
		super.setOnItemLongClickListener(listListener_);
	}

	/**
	 * Builds a fresh adapter over the current filteredContents_, so additions, removals and filter
	 * changes appear only after this call.
	 */
	public void refresh() {
		selected_ = null;
		adapter_ = new TableItemAdapter(getContext(), R.layout.mirerix_list_widget, filteredContents_);
		setAdapter(adapter_);
	}

	/**
	 * Each mutator edits contents_, then rebuilds filteredContents_ as an unfiltered copy,
	 * dropping any text filter and clearing the selected row.
	 */
	public void add(GridItem item) {
		contents_.add(item);
		filteredContents_ = new ArrayList<GridItem>(contents_);
		selectedRow_ = -1;
	}

	public void add(int i, GridItem item) {
		contents_.add(i, item);
		filteredContents_ = new ArrayList<GridItem>(contents_);
		selectedRow_ = -1;
	}

	public void add(String text) {
		GridItem item = new GridItem();
		item.Value = text;

		contents_.add(item);
		filteredContents_ = new ArrayList<GridItem>(contents_);
		selectedRow_ = -1;
	}

	public void update(int row, int col, GridItem item) {
		int columns = this.getNumColumns();
		// Row-major mapping: with 3 columns, row 2 column 1 is index 7; set replaces, so that
		// index must already exist.
		int index = columns * row + col;

		contents_.set(index, item);
		filteredContents_ = new ArrayList<GridItem>(contents_);
		selectedRow_ = -1;
	}

	public void remove(int i) {
		contents_.remove(i);
		filteredContents_ = new ArrayList<GridItem>(contents_);
		selectedRow_ = -1;
	}

	public void remove(GridItem item) {
		contents_.remove(item);
		filteredContents_ = new ArrayList<GridItem>(contents_);
		selectedRow_ = -1;
	}

	public void removeAll() {
		contents_.removeAll(contents_);
		filteredContents_ = new ArrayList<GridItem>(contents_);
		selectedRow_ = -1;
	}

	public boolean contains(GridItem item) {
		return contents_.contains(item);
	}

	/**
	 * Fills the text fields, turning null into an empty string; Checked is written only when a
	 * check label is given, so a null check keeps the old Checked value.
	 */
	private GridItem setItem(GridItem item, String key, String desc, String info, String value, String status, String check, boolean isChecked) {
		item.Key			= (key == null) ? "" : key;
		item.Description	= (desc == null) ? "" : desc;
		item.Info			= (info == null) ? "" : info;
		item.Value			= (value == null) ? "" : value;
		item.Status			= (status == null) ? "" : status;

		if (check == null) {
			item.Check = null;
		} else {
			item.Check = check;
			item.Checked = isChecked;
		}

		return item;
	}

	@SuppressWarnings("unchecked")
	public GridItem[] getListItems(boolean bchecked, boolean bUnchecked) {
		// Works on a clone of contents_, ignoring any text filter, so removing from it leaves the
		// stored list intact.
		ArrayList<GridItem> items = (ArrayList<GridItem>) contents_.clone();

		// Both flags, or neither, return every item. The checked filter keeps items with a
		// checkbox that is ticked, and the unchecked filter those with one that is not.
		if (bchecked && bUnchecked) {
			return items.toArray(new GridItem[0]);
		} else {
			if (bchecked) {
				for (int i = 0; i < items.size(); i++) {
					GridItem item = items.get(i);
					if (item.Check != null && item.Checked) {
						// keep
					} else {
						// Stepping i back after a removal keeps the next element from being
						// skipped.
						items.remove(i); i--;
					}
				}
			} else if (bUnchecked) {
				for (int i = 0; i < items.size(); i++) {
					GridItem item = items.get(i);
					if (item.Check != null && !item.Checked) {
						// keep
					} else {
						items.remove(i); i--;
					}
				}
			}
		}

		return items.toArray(new GridItem[0]);
	}

	/**
	 * Compares against on-screen children, so the returned index is relative to the first visible
	 * row; -1 when the view is not among them.
	 */
	private int findPosition(View view) {
		for (int i = 0; i < getCount(); i++) {
			View v = getChildAt(i);
			if (view == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans contents_ and adds an item once for each non-empty criterion it matches by
	 * case-insensitive substring; check needs a whole case-insensitive match instead. An item
	 * matching two criteria is added twice. An item with a null Check throws on the comparison,
	 * which the empty catch passes over.
	 */
	public GridItem[] search(String key, String desc, String info, String value, String status, String check) {
		ArrayList<GridItem> items = new ArrayList<GridItem>();

		for ( int i = 0; i < contents_.size(); i++ ) {
			GridItem item = contents_.get(i);
			if (QuickUtil.hasValue(key)) {
				if (item.Key.toLowerCase().indexOf(key.toString().toLowerCase()) >= 0) {
					items.add(item);
				}
			}

			if (QuickUtil.hasValue(desc)) {
				if ( item.Description.toLowerCase().indexOf(desc.toString().toLowerCase()) >= 0 ) {
					items.add(item);
				}
			}
			
			if (QuickUtil.hasValue(value)) {
				if ( item.Value.toLowerCase().indexOf(value.toString().toLowerCase()) >= 0 ) {
					items.add(item);
				}
			}
			
			if (QuickUtil.hasValue(status)) {
				if ( item.Status.toLowerCase().indexOf(status.toString().toLowerCase()) >= 0 ) {
					items.add(item);
				}
			}
			
			if (QuickUtil.hasValue(info)) {
				if ( item.Info.toLowerCase().indexOf(info.toString().toLowerCase()) >= 0 ) {
					items.add(item);
				}
			}

			try {
				if (QuickUtil.hasValue(check) && item.Check.equalsIgnoreCase(check)) {
					items.add(item);
				}
			} catch (Exception e) { }
		}

		return items.toArray(new GridItem[0]);
	}

	/**
	 * Narrows filteredContents_ to items where any of the five text fields contains the typed
	 * text, ignoring case.
	 */
	TextWatcher tw = new TextWatcher() {
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			// do nothing
		}

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override public void afterTextChanged(Editable s) {
			// An empty field restores the full list
			String string = s.toString().toLowerCase();
			if (string.length() != 0) {

				ArrayList<GridItem> filtered = new ArrayList<GridItem>();

				// Filters the current filteredContents_ rather than contents_, so typing "a" then
				// "ab" refines the "a" matches, and deleting a character keeps the narrower set
				// until the field is emptied. The adapter is not rebuilt here; the result shows
				// after refresh().
				for (int i = 0; i < filteredContents_.size(); i++) {
					GridItem item = filteredContents_.get(i);
					String key = item.Key;
					String value = item.Value;
					String desc = item.Description;
					String info = item.Info;
					String status = item.Status;

					if (
							((key != null) &&  (key.toLowerCase().indexOf(string) >= 0)) ||
							((value != null) &&  (value.toLowerCase().indexOf(string) >= 0)) ||
							((desc != null) &&  (desc.toLowerCase().indexOf(string) >= 0)) ||
							((info != null) &&  (info.toLowerCase().indexOf(string) >= 0)) ||
							((status != null) &&  (status.toLowerCase().indexOf(string) >= 0))
							) {
						filtered.add(item);
					}
				}

				filteredContents_ = filtered;
				selectedRow_ = -1;
			} else {
				filteredContents_ = new ArrayList<GridItem>(contents_);
				selectedRow_ = -1;
			}
		}
	};

	/**
	 * The watcher is one shared object, so every field attached this way drives the same filter.
	 */
	public void attachFilter(AutoCompleteTextView actv) {
		actv.addTextChangedListener(tw);
	}

	/**
	 * Stored for ListWidgetListener to forward to, leaving the internal listener installed.
	 */
	@Override public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListeners_ = listener;
	}

	@Override public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListeners_ = listener;
	}

	@ViewDebug.CapturedViewProperty
	@Override public int getSelectedItemPosition() {
		return (selectedRow_ >= 0) ? selectedRow_ : -1;
	}

	public void setCheckListener(OnCheckListener listener) {
		onCheckListener_ = listener;
	}

	@Override public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * Uses the tracked row when one is set, otherwise the GridView's own selection.
	 */
	@Override public Object getSelectedItem() {
		return (selectedRow_ >= 0) ? filteredContents_.get(selectedRow_) : super.getSelectedItem();
	}

	/**
	 * Position within filteredContents_, so an item hidden by the text filter gives -1.
	 */
	public int getItemPosition(GridItem item) {
		if (filteredContents_.contains(item)) {
			for (int i = 0; i < filteredContents_.size(); i++) {
				if (filteredContents_.get(i).equals(item)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Has an effect only when that item's row is on screen, as setSelection(int) requires.
	 */
	public void setSelection(GridItem item) {
		int position = getItemPosition(item);
		if (position >= 0) {
			setSelection(position);
		}
	}

	private class TableItemAdapter extends ArrayAdapter<GridItem> {
		public TableItemAdapter(Context context, int textViewResourceId, List<GridItem> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * convertView may be a recycled row, so each field set for one item must be reset for
		 * items that lack it; each of the two lines of the row is hidden when all of its fields
		 * are empty.
		 */
		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			// first check to see if the view is null. if so, we have to inflate it.
			// to inflate it basically means to render, or show, the view.
			if ( convertView == null ) {
				LayoutInflater inflater = LayoutInflater.from(context_);
				convertView = inflater.inflate(R.layout.mirerix_list_widget, parent, false);
			}

			TextView key = (TextView)convertView.findViewById(R.id.textViewKey);
			TextView desc = (TextView)convertView.findViewById(R.id.textViewDescription);
			TextView info = (TextView)convertView.findViewById(R.id.textViewInfo);
			TextView value = (TextView)convertView.findViewById(R.id.textViewValue);
			TextView status = (TextView)convertView.findViewById(R.id.textViewStatus);
			ImageView icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			final CheckBox check = (CheckBox)convertView.findViewById(R.id.checkBoxCheck);

			final GridItem item = getItem(position);

			// First line holds key, description and info.
			if (!QuickUtil.hasValue(item.Key) && !QuickUtil.hasValue(item.Description) && !QuickUtil.hasValue(item.Info)) {
				RelativeLayout rellay = (RelativeLayout)convertView.findViewById(R.id.rellayRow1);
				rellay.setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.rellayRow1).setVisibility(View.VISIBLE);
				key.setText(item.Key);
				desc.setText(item.Description);
				info.setText(item.Info);
			}

			// Second line holds value, status and the checkbox.
			if (!QuickUtil.hasValue(item.Value) && !QuickUtil.hasValue(item.Status) && !QuickUtil.hasValue(item.Check)) {
				RelativeLayout rellay = (RelativeLayout)convertView.findViewById(R.id.rellayRow2);
				rellay.setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.rellayRow2).setVisibility(View.VISIBLE);
				final View rowview = convertView;

				// The listener is replaced before setChecked below, so when a recycled box's state
				// differs, restoring it calls this for the new item: Checked is rewritten with its
				// own value and onCheckListener_ is notified.
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						item.Checked = isChecked;

						if (onCheckListener_ != null) {
							onCheckListener_.onCheck(rowview, position, isChecked);
						}
					}
				});

				status.setText(item.Status);
				value.setText(item.Value);

				if (item.Check != null) {
					check.setVisibility(View.VISIBLE);
					check.setText(item.Check);
					if (item.Checked) {
						check.setChecked(true);
					} else {
						check.setChecked(false);
					}
				} else {
					check.setVisibility(View.INVISIBLE);
				}
			}

			if ( item.Icon != 0 ) {
				icon.setBackgroundResource( item.Icon );
			} else {
				icon.setBackgroundResource(0);
			}

			// With Align zero the value keeps whatever gravity the recycled view had.
			if ( item.Align != 0 ) {
				value.setGravity(item.Align);
			}
			
			if (item.Background != 0) {
				convertView.setBackgroundColor(item.Background);
			} else {
				convertView.setBackgroundResource(0);
			}
			
			if (item.TypeFace != null) {
				value.setTypeface(item.TypeFace);
			}
			
			// set tag
			convertView.setTag(item);

			return convertView;
		}
	}

	private class ListWidgetListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		/**
		 * Highlights selectable rows like a tap; reports handled only when a caller listener
		 * exists, so without one the grid's own long-press handling goes on.
		 */
		@Override public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			GridItem item = filteredContents_.get(position);
			boolean handled = false;
			if (item.IsSelectable)
			{
				item.Selected = true;
				TableWidget.this.setSelection(v, position);
			}
				if (onItemLongClickListeners_ != null) {
					onItemLongClickListeners_.onItemLongClick(parent, v, position, id);
					handled = true;
				}
			return handled;
		}

		/**
		 * Selectable rows are highlighted, and editable ones swap their value text for the row's
		 * editTextValue field; an editor open in another row is closed first, its text copied into
		 * the TextView in its tag. The caller's listener runs afterwards for every row, selectable
		 * or not.
		 */
		@Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			GridItem item = filteredContents_.get(position);
			if (item.IsSelectable)
			{
				item.Selected = true;
				TableWidget.this.setSelection(v, position);

				if (item.IsEditable) {
					// Needs the row layout's root to be a LinearLayout.
					LinearLayout linlay = (LinearLayout)v;

					RelativeLayout rellay = (RelativeLayout)linlay.findViewById(R.id.rellayRow2);
					
					if (edited_ != null) {
						EditText edit = edited_;
						edit.setVisibility(View.GONE);
						TextView tv = (TextView)edit.getTag();
						tv.setText(edit.getText().toString());
						tv.setVisibility(View.VISIBLE);
						edit.setTag(null);
					}

					edited_ = (EditText)rellay.findViewById(R.id.editTextValue);
					
					TextView tv = (TextView)rellay.findViewById(R.id.textViewValue);
					edited_.setText(tv.getText().toString());
					tv.setVisibility(View.GONE);
					edited_.setFocusable(true);
					edited_.setVisibility(View.VISIBLE);
					edited_.requestFocus();
					edited_.setTag(tv);

					// Losing focus hides the editor and copies its text to the displayed TextView
					// only; the GridItem's Value is not changed.
					edited_.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus == false) {
								EditText edit = (EditText)v;
								edit.setVisibility(View.GONE);
								TextView tv = (TextView)edit.getTag();
								tv.setText(edit.getText().toString());
								tv.setVisibility(View.VISIBLE);
								tv.setTag(null);
							}
						}
					});
				}

			}
			if (onItemClickListeners_ != null) {
				onItemClickListeners_.onItemClick(parent, v, position, id);
			}
		}

	}

	/**
	 * Parcel state with an optional serialized item list, written only when non-null.
	 */
	static class SavedState extends BaseSavedState {
		ArrayList<GridItem> items = null;

		SavedState(Parcelable superState) {
			super(superState); 
		}

		/**
		 * Constructor called from {@link #CREATOR} */
		@SuppressWarnings("unchecked")
		private SavedState(Parcel in) {
			super(in);
			 if(in != null) { 
				items = (ArrayList<GridItem>)in.readSerializable(); 
			 }
		}

		@Override public void writeToParcel (Parcel out, int flags) {
			super.writeToParcel(out, flags);
			
			if (items != null) {
				out.writeSerializable(items); 
			}
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Row-major mapping from an adapter position: with 4 columns, position 9 is row 2, column 1.
	 * Both helpers return -1 before setNumColumns.
	 */
	public int getRowIndex(int position) {
		return (columnCount_ == 0) ? -1 : position/columnCount_;
	}

	public int getColumnIndex(int position) {
		return (columnCount_ == 0) ? -1 : position%columnCount_;
	}

}
