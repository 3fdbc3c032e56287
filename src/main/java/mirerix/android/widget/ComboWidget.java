/*
 * A Spinner whose rows show an icon, key, value and status for each ComboItem, and which can
 * narrow its list as text is typed. Items live in contents_, while the adapter shows
 * filteredContents_, which starts as the very same list. Every add or remove edits contents_,
 * refills the shown list and notifies the adapter. A text field hooked up through attachFilter
 * rebuilds the shown list and the adapter on each edit. The adapter inflates one row layout for
 * both the closed spinner and its dropdown.
 */
package mirerix.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;

public class ComboWidget extends Spinner {
	
	private Context context_;
	
	private ArrayList<ComboItem> contents_ = new ArrayList<ComboItem>();
	/**
	 * Starts as the same object as contents_, so edits to contents_ show up directly until the
	 * text filter swaps in a separate list.
	 */
	private ArrayList<ComboItem> filteredContents_ = contents_;
	private ComboItemAdapter adapter_ = null;
	private OnItemClickListener onItemClickListeners_ = null;
	private OnCheckListener onCheckListener_ = null;
	boolean mouseDown = false;
	View selected_ = null;
	Drawable background_ = null;
	
	public ComboWidget(Context context) {
		super(context);
		this.context_ =  context;
		init();
	}
	
	public ComboWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context_ =  context;
		init();
	}
	
	public ComboWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context_ =  context;
		init();
	}
	
	private void init(){
		// ROUND_BORDER is static, so the first instance loads the drawable and later instances
		// reuse it.
		if (ROUND_BORDER==null)
			ROUND_BORDER = QuickUtil.getDrawableFromResourceId(context_, R.drawable.mirerix_thin_border);
		
		// ArrayAdapter keeps the list it is given rather than copying it, which is why
		// resetFilteredContents refills that list in place instead of replacing it.
		adapter_ = new ComboItemAdapter(getContext(), R.layout.mirerix_combo_widget, filteredContents_);
		setAdapter(adapter_);
	}

	public void refresh(){
		adapter_.notifyDataSetChanged();
	}
	
	/**
	 * Refills the list the adapter holds with all of contents_, unless it is contents_ itself.
	 */
	private void resetFilteredContents(){
		if (filteredContents_ != contents_){
			filteredContents_.clear();
			filteredContents_.addAll(contents_);
		}
	}
	
	public void add(int i, String s){
		ComboItem ci = new ComboItem();
		ci.Value = s;
		contents_.add(i, ci);
		// Every add or remove refills filteredContents_ with all of contents_, which drops
		// any narrowing done by the text filter.
		resetFilteredContents();
		refresh();
	}

	public void add(ComboItem ci){
		contents_.add(ci);
		resetFilteredContents();
		refresh();
	}
	
	public void add(int i, ComboItem ci){
		contents_.add(i, ci);
		resetFilteredContents();
		refresh();
	}
	
	public void add(String s){
		ComboItem ci = new ComboItem();
		ci.Value = s;
		contents_.add(ci);
		resetFilteredContents();
		refresh();
	}
	
	public void remove(int i){
		contents_.remove(i);
		resetFilteredContents();
		refresh();
	}
	
	public void remove(ComboItem ci){
		contents_.remove(ci);
		resetFilteredContents();
		refresh();
	}
	
	public void removeAll(){
		// Removing every element of the list from itself leaves contents_ empty, and a shown list
		// that is a separate copy is then emptied by the refill.
		contents_.removeAll(contents_);
		resetFilteredContents();
		refresh();
	}
	
	public boolean contains(ComboItem itemFind){
		return contents_.contains(itemFind);
	}
	
	public void add(int icon, String key, String col2, String col3, String value, String status, String original){
		ComboItem ci = new ComboItem();
		contents_.add(setItem(ci, icon, key, value, status));
		resetFilteredContents();
		refresh();
	}
	
	public void add(int position, int icon, String key, String value, String status){
		ComboItem newItem = new ComboItem();
		contents_.add(position, setItem(newItem, icon, key, value, status));
		resetFilteredContents();
		refresh();
	}
	
	/**
	 * Null strings become empty ones, so search and the text filter can call toLowerCase on every
	 * field without a null check.
	 */
	private ComboItem setItem(ComboItem item, int icon, String key, String value, String status){
		item.Icon = icon;
		item.Key = key==null? "" : key;
		item.Value = value==null? "" : value;
		item.Status = status==null? "" : status;
		return item;
	}
	
	private int findPosition(View view){
		for (int i = 0; i < getCount(); i++){
			View v = getChildAt(i);
			if (view==v){
				return i;
			}
		}
		return -1;
	}

	private boolean hasValue(String text){
		return text != null && text.length() != 0;
	}

	/**
	 * Indexes contents_, not the filtered list the spinner shows, so after filtering, a spinner
	 * position may name a different item here.
	 */
	public ComboItem getItem(int index){
		return contents_.get(index);
	}

	/**
	 * Each non-empty argument is matched case-insensitively as a substring of its own field, and
	 * an item is added once for each field that matches. Searching key "ap" and value "ap" returns
	 * an item with key "Apple" and value "Grape" twice. Null or empty arguments are ignored, so
	 * all-empty arguments give an empty array.
	 */
	public ComboItem[] search(String key, String col2, String col3, String value, String status, String original){
		ArrayList<ComboItem> filteredSearch = new ArrayList<ComboItem>();
		for (int i = 0; i< contents_.size(); i++){
			ComboItem s = contents_.get(i);
			if (hasValue(key) && s.Key.toLowerCase().indexOf(key.toString().toLowerCase()) >= 0  ){
				filteredSearch.add(s);
			}
			if (hasValue(value) && s.Value.toLowerCase().indexOf(value.toString().toLowerCase()) >= 0  ){
				filteredSearch.add(s);
			}
			if (hasValue(status) && s.Status.toLowerCase().indexOf(status.toString().toLowerCase()) >= 0  ){
				filteredSearch.add(s);
			}
		}
		return filteredSearch.toArray(new ComboItem[]{});
	}
	
	// Narrows the shown items to those whose key, value or status contains the typed text
	TextWatcher tw = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Each change filters contents_, so going from "ab" back to "a" brings back items
			// that "ab" removed. Empty text restores the full list.
			String stringValue = s.toString().toLowerCase();
			if (stringValue.length()==0){
				// A copy rather than contents_ itself, so from here on resetFilteredContents
				// refills this list instead of skipping it.
				filteredContents_ = new ArrayList<ComboItem>(contents_);
			} else {
				ArrayList<ComboItem> f = new ArrayList<ComboItem>();
				for (int i = 0; i< contents_.size(); i++){
					ComboItem item = contents_.get(i);
					String key = item.Key;
					String value = item.Value;
					String status = item.Status;
					// With keys "Apple", "Grape" and "Kiwi", typing "AP" lowercases to "ap" and
					// keeps Apple and Grape, since each contains it somewhere.
					if (key.toLowerCase().indexOf(stringValue) >= 0 
							|| value.toLowerCase().indexOf(stringValue) >= 0 
							|| status.toLowerCase().indexOf(stringValue) >= 0 
							){
						f.add(item);
					}
				}
				filteredContents_ = f;
			}
			
			// A fresh adapter is needed because filteredContents_ now names a new list, which the
			// old adapter does not hold.
			adapter_ = new ComboItemAdapter(getContext(), R.layout.mirerix_combo_widget, filteredContents_);
			setAdapter(adapter_);
			refresh();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	/**
	 * Several fields may be attached. An edit in any of them rebuilds the list from contents_
	 * alone, so the latest edit decides what is shown.
	 */
	public void attachFilter(AutoCompleteTextView view){
		view.addTextChangedListener(tw);
	}

	/**
	 * Only one listener is held, and a later call replaces the earlier one.
	 */
	public void setCheckListener(OnCheckListener listener){
		onCheckListener_ = listener;
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	/**
	 * Reads rows straight from the list passed in, so getItem inside this class indexes the
	 * filtered list.
	 */
	private class ComboItemAdapter extends ArrayAdapter<ComboItem>implements SpinnerAdapter {

		public ComboItemAdapter(Context context, int textViewResourceId, List<ComboItem> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The closed spinner reuses the dropdown row, so both show the icon, key, value and
            // status.
            return getDropDownView(position, convertView, parent);
        }

		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered. A recycled row has its text
			// and image overwritten below, so values from the previous item don't linger.
			if (convertView == null) {
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context_);
					convertView = inflater.inflate(R.layout.mirerix_combo_widget, parent, false);
				}
			}
			
			TextView textKey = (TextView) convertView.findViewById(R.id.textViewKey);
			TextView textValue = (TextView) convertView.findViewById(R.id.textViewValue);
			TextView textStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewComboWidget);
			ComboItem item = getItem(position);
			
			textKey.setText(item.Key);
			textValue.setText(item.Value);
			// An Icon of 0 means no icon, and the image is cleared.
			if (item.Icon != 0){
				imageView.setImageResource(item.Icon);
			} else {
				imageView.setImageDrawable(null);
			}
			
			if (!hasValue(item.Key) && !hasValue(item.Value)) {
				RelativeLayout rel = (RelativeLayout) convertView.findViewById(R.id.rellayRow1);
			}
			
			textStatus.setText(item.Status);
			return convertView;
		}
	}
	
	/**
	 * Fields default to 0 and empty strings, so an item made with new ComboItem() can be
	 * lowercased and displayed without null checks.
	 */
	public static class ComboItem {
		public int Icon = 0;
		public String Key ="";
		public String Value ="";
		public String Status ="";
	}
	
	public abstract static class OnCheckListener {
		abstract void onCheck(View view, final int position, final boolean isChecked);
	};
	
	private static Drawable ROUND_BORDER = null;
}
