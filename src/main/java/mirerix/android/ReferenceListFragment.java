/*
 * Shows reference entries in an expandable list, where each title string becomes a group node
 * holding one child row that shows a looked-up value and its meaning. The three string-resource id
 * arrays come from setListItems, and refresh rebuilds the whole list from them on every onResume.
 * The IFragment tab callbacks and the item-selection callbacks do nothing here.
 */
package mirerix.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import mirerix.android.attendance.R;
import mirerix.android.widget.ExpandableListWidget;
import mirerix.android.widget.ListWidget;
import mirerix.event.IFragment;

import welronia.visualization.Dialogs;

public class ReferenceListFragment extends Fragment implements IFragment, AdapterView.OnItemSelectedListener {
	private Activity activity_;
	/**
	 * Parallel arrays: index i of each describes one entry, so LOOKUP and MEANING need at least as
	 * many elements as TITLES; the empty defaults yield an empty list.
	 */
	protected int REFERENCE_TITLES[] = new int[0];
	protected int REFERENCE_LOOKUP[] = new int[0];
	protected int REFERENCE_MEANING[] = new int[0];

	/**
	 * Stores the array references only; the list shows them at the next refresh.
	 */
	public void setListItems(int[] strings, int[] descriptors, int[] meanings) {
		REFERENCE_TITLES = strings;
		REFERENCE_LOOKUP = descriptors;
		REFERENCE_MEANING = meanings;

	}

	protected ExpandableListWidget listViewEvents_;
	private View view_;
	/**
	 * Whatever layout is used must contain an ExpandableListWidget with id listWidgetActiveUsers,
	 * or the cast and setup below fail.
	 */
	protected int layout_ = R.layout.mirerix_reference_list_fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view_ = inflater.inflate(layout_, container, false);
		// Kept for the error dialog in refresh.
		this.activity_ = getActivity();
		this.listViewEvents_ = (ExpandableListWidget) this.view_.findViewById(R.id.listWidgetActiveUsers);
		this.listViewEvents_.setGroupOption(ExpandableListWidget.VIEW_OPTIONS.NORMAL);

		AutoCompleteTextView editTextUserID = (AutoCompleteTextView) view_.findViewById(R.id.autoCompleteTextViewUser);

		listViewEvents_.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
				ListWidget.ListItem item = (ListWidget.ListItem) listViewEvents_.getItemAtPosition(position);
				// Returns false, so the long press is left unconsumed.
				return false;
			}
		});
		listViewEvents_.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ListWidget.ListItem item = (ListWidget.ListItem) listViewEvents_.getItemAtPosition(position);
			}

		});
		QuickUtil.showHelp(view_, R.id.imageViewHelp, "Long press to view event details. Select an item then choose one of the action buttons.");
		return this.view_;
	}

	private CompoundButton.OnCheckedChangeListener OnCheckedChangeListener() {
		return null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onResume() {
		// The list must exist, so onCreateView has to have run before this.
		refresh();
		super.onResume();

	}

	public Activity getParentActivity() {
		return this.activity_;
	}

	public void refresh() {
		try {
			// Cleared first so repeated resumes do not duplicate rows.
			this.listViewEvents_.clear();
			for (int i = 0;i<REFERENCE_TITLES.length;i++) {
				int stringId = REFERENCE_TITLES[i];
				ListWidget.ListItem node = new ListWidget.ListItem();
				node.Value = getString(stringId);
				node.Check = "";
				
				ListWidget.ListItem item = new ListWidget.ListItem();
				item.BackgroundDescription = Color.CYAN;
				item.BackgroundValue = Color.YELLOW;
				item.Value = getString(REFERENCE_LOOKUP[i]);
				item.Description = getString(REFERENCE_MEANING[i]);
				item.Check = null;

				listViewEvents_.addNode(node);
				listViewEvents_.addItem(node, item);
			}
			listViewEvents_.refresh();
		} catch (Exception e) {
			Dialogs.openError(this.activity_, e.getLocalizedMessage());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}

	@Override
	public void onTabSelected(int position) {

	}

	@Override
	public void onTabUnSelected(int position) {
	}

	@Override
	public void onChangeLocale() {

	}

}
