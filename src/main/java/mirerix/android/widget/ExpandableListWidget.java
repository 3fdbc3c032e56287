/*
 * Shows a two-level checkable list. Each group is a Parent that holds one ListWidget.ListItem node
 * and its list of child items, and all groups are kept in arrayParents_. Callers add groups with
 * addNode and children with addItem, then call refresh or clear to bind a new MyCustomAdapter over
 * that same list. The adapter inflates the rows and hands each one to updateView, which fills in
 * the text, checkbox, icon and colors from the item. Groups and children can be sorted by a public
 * ListItem field named through sort. Check and status taps go out through the two listener fields,
 * and savePreferences/loadPreferences store and restore the group list.
 */
package mirerix.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;

public class ExpandableListWidget extends ExpandableListView {
	/**
	 * Chooses the group row layout in getGroupView; only group views inflated after setGroupOption
	 * pick up a new value.
	 */
	public static enum VIEW_OPTIONS {
		NORMAL, UNDERLINED
	};

	private ArrayList<Parent> arrayParents_ = new ArrayList<Parent>();
	/**
	 * Starts at -1, and getSelectedText returns null while it is negative.
	 */
	private int selected_ = -1;
	private boolean refresh_ = false;
	private MyCustomAdapter adapter_ = null;
	private OnExpandableCheckListener onCheckListener_ = null;
	/**
	 * Null means no sorting; otherwise it names a public ListItem field, matched ignoring case in
	 * sortParent.
	 */
	private String sortOn_ = null;
	private VIEW_OPTIONS option_ = VIEW_OPTIONS.UNDERLINED;
	private OnExpandableStatusListener statusListener_ = null;

	public ExpandableListWidget(Context context) {
		super(context);
	}

	public ExpandableListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final int getSelected() {
		return selected_;
	}

	public final String getSelectedText() {
		// The item is turned into text by string concatenation, so a null item becomes "null"
		// rather than null.
		return selected_ >= 0 ? "" + this.getItemAtPosition(selected_) : null;
	}

	public final void clear() {
		arrayParents_.clear();
		// A new adapter is bound over the emptied list so the view drops every group row.
		adapter_ = new MyCustomAdapter(getContext(), arrayParents_);
		this.setAdapter(adapter_);
	}

	/**
	 * The group is appended at the end of arrayParents_ and then sortParent may move it.
	 */
	public void addNode(int index, ListWidget.ListItem item) {
		Parent parent = new Parent(item);
		arrayParents_.add(parent);
		ArrayList<ListWidget.ListItem> arrayChildren = parent.getArrayChildren();
		// A new Parent starts with no child list, so one is created here; addItem and
		// getChildrenCount both call methods on it.
		if (arrayChildren == null) {
			arrayChildren = new ArrayList<ListWidget.ListItem>();
			parent.setArrayChildren(arrayChildren);
		}
		sortParent();
	}

	private void sortParent() {
		if (sortOn_ != null) {
			// Arrays.sort on objects is stable, so groups whose field values compare equal keep
			// their insertion order.
			Parent[] parents = arrayParents_.toArray(new Parent[] {});
			// sort
			Field[] f = ListWidget.ListItem.class.getFields();
			// getFields returns only public fields; when no name matches, index stays -1 and the
			// groups keep their order.
			int index = -1;
			for (int i = 0; i < f.length; i++) {
				if (f[i].getName().equalsIgnoreCase(sortOn_)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				final Field F = f[index];
				Arrays.sort(parents, new Comparator<Object>() {
					@Override
					public int compare(Object lhs, Object rhs) {
						// The pair compares as equal when the field cannot be read or its value is
						// not Comparable, because those exceptions are caught here.
						int result = 0;
						ListWidget.ListItem item0 = ((Parent) lhs).getNode();
						ListWidget.ListItem item1 = ((Parent) rhs).getNode();

						try {
							Object o0 = F.get(item0);
							Object o1 = F.get(item1);
							if (o0 == null || o1 == null) {
								// Null sorts before any value: a null lhs against "A" gives -1,
								// and two nulls give 0.
								result = o0 == null ? (o1 == null ? 0 : -1) : 1;
							} else if (o0 instanceof Comparable<?>) {
								@SuppressWarnings("unchecked")
								Comparable<Object> c0 = (Comparable<Object>) o0;
								result = c0.compareTo((Comparable<Object>) o1);
							} else {
								throw new IllegalArgumentException("The objects are not of comparable type.");
							}
						} catch (IllegalArgumentException iae) {
						} catch (IllegalAccessException iae) {
						}
						return result;
					}
				});
				// refill
				arrayParents_.clear();
				// The list is cleared and refilled in place rather than replaced, so the adapter,
				// which holds the same list object as mParent, sees the new order.
				QuickUtil.setArray(arrayParents_, parents);
			}
		}
	}

	/**
	 * sort on some field name
	 * 
	 * @param variableName
	 */
	public void sort(String variableName) {
		// Only stores the name; existing groups are re-sorted at the next addNode, and a group's
		// children at the next addItem into that group.
		sortOn_ = variableName;
	}

	/**
	 * adds an option to list
	 * 
	 * @param item
	 */
	public void addNode(ListWidget.ListItem item) {
		addNode(-1, item);
	}

	/**
	 * adds an item to the parent at position
	 * 
	 * @param index
	 * @param item
	 */
	public void addItem(int index, ListWidget.ListItem item) {
		// The index is a position in arrayParents_; a value outside it makes ArrayList.get throw
		// IndexOutOfBoundsException.
		Parent parent = arrayParents_.get(index);
		parent.getArrayChildren().add(item);
		ListWidget.sort(parent.getArrayChildren(), sortOn_);
	}

	private Parent getParent(ListWidget.ListItem node) {
		for (int i = 0; i < arrayParents_.size(); i++) {
			Parent parent = arrayParents_.get(i);
			// Matches by identity, so a distinct but equal ListItem is not found; child items
			// never match, which is how isParent tells groups from children.
			if (parent.getNode() == node) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * adds an item to the parent at position
	 * 
	 * @param node
	 *            the parent
	 * @param item
	 */
	public void addItem(ListWidget.ListItem node, ListWidget.ListItem item) {
		// A node that is not a group node is ignored, and the item is not added.
		Parent parent = getParent(node);
		if (parent != null) {
			parent.getArrayChildren().add(item);
			ListWidget.sort(parent.getArrayChildren(), sortOn_);
		}
	}

	public void expand(ListWidget.ListItem node) {
		Parent parent = getParent(node);
		if (parent != null) {
			// The adapter reports groups in arrayParents_ order, so this list position is the
			// group position that expandGroup expects.
			int index = arrayParents_.indexOf(parent);
			if (index >= 0) {
				expandGroup(index);
			}
		}
	}

	/**
	 * gets the entire list
	 * 
	 * @return
	 */
	public ArrayList<ListWidget.ListItem> getAll() {
		// Flattens in display order, each group node followed by its children: groups A(a1, a2)
		// and B() give A, a1, a2, B.
		ArrayList<ListWidget.ListItem> items = new ArrayList<ListWidget.ListItem>();
		for (int i = 0; i < arrayParents_.size(); i++) {
			Parent parent = arrayParents_.get(i);
			items.add(parent.getNode());

			ArrayList<ListWidget.ListItem> children = parent.getArrayChildren();
			for (int j = 0; j < children.size(); j++) {
				ListWidget.ListItem item = children.get(j);
				items.add(item);
			}
		}
		return items;
	}

	public void refresh() {
		// A new adapter is needed after loadPreferences replaces arrayParents_ with another list
		// object, because an old adapter still points at the previous list.
		adapter_ = new MyCustomAdapter(getContext(), arrayParents_);
		this.setAdapter(adapter_);
	}

	private void updateView(final View view, final ListWidget.ListItem item) {
		TextView key = (TextView) view.findViewById(R.id.textViewKey);
		TextView desc = (TextView) view.findViewById(R.id.textViewDescription);
		TextView info = (TextView) view.findViewById(R.id.textViewInfo);
		TextView value = (TextView) view.findViewById(R.id.textViewValue);
		TextView status = (TextView) view.findViewById(R.id.textViewStatus);
		ImageView icon = (ImageView) view.findViewById(R.id.imageViewIcon);
		CheckBox check = (CheckBox) view.findViewById(R.id.checkBoxCheck);
		key.setText(item.Key);
		desc.setText(item.Description);
		info.setText(item.Info);
		// The tag links the row back to its item; update(item) finds rows by this tag.
		view.setTag(item);

		final View rowview = view;

		// This listener is attached after setChecked below, so rebinding a reused row does not
		// call it. A change by the user for a group also rewrites its children.
		final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked is written before notifyDataSetChanged, so the rebound rows show the new
				// state.
				item.Checked = isChecked;
				// set children to checked
				Parent parent = getParent(item);
				if (parent != null) {
					for (int i = 0; i < parent.getArrayChildren().size(); i++) {
						ListWidget.ListItem entry = parent.getArrayChildren().get(i);
						entry.Checked = isChecked;
					}
					adapter_.notifyDataSetChanged();
				}
				if (onCheckListener_ != null) {
					onCheckListener_.onCheck(rowview, item, isChecked);
				}
			}
		};
		// Without this, setChecked below would fire the listener left from the row's previous
		// binding and write this state onto the previous item and its children.
		check.setOnCheckedChangeListener(null);
		RelativeLayout rellay = (RelativeLayout) view.findViewById(R.id.rellayRow1);
		// Row 1 is hidden only when ListWidget.hasValue is false for all three of key, description
		// and info.
		if (!ListWidget.hasValue(item.Key) && !ListWidget.hasValue(item.Description) && !ListWidget.hasValue(item.Info)) {
			// hide row 1
			rellay.setVisibility(View.GONE);
		} else {
			rellay.setVisibility(View.VISIBLE);
		}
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
			// INVISIBLE rather than GONE, so the checkbox still takes its space in the layout.
			check.setVisibility(View.INVISIBLE);
		}
		check.setOnCheckedChangeListener(checkListener);
		// Zero means "not set" for the icon, text size and every color below, so a color value of
		// 0 cannot be applied through these fields; the row's default comes back, as the row may be
		// reused.
		if (item.Icon != 0) {
			icon.setBackgroundResource(item.Icon);
		} else {
			icon.setBackgroundResource(0);
		}
		if (item.SizeValue != 0) {
			value.setTextSize(item.SizeValue);
		} else {
			// getTextSize returns pixels, hence COMPLEX_UNIT_PX, so without a size the value text
			// matches the key's size.
			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, key.getTextSize());
		}

		if (item.BackgroundKey != 0) {
			key.setBackgroundColor(item.BackgroundKey);
		} else {
			key.setBackgroundResource(0);
		}
		if (item.BackgroundDescription != 0) {
			desc.setBackgroundColor(item.BackgroundDescription);
		} else {
			desc.setBackgroundResource(0);
		}
		if (item.BackgroundInfo != 0) {
			info.setBackgroundColor(item.BackgroundInfo);
		} else {
			info.setBackgroundResource(0);
		}
		if (item.BackgroundValue != 0) {
			value.setBackgroundColor(item.BackgroundValue);
		} else {
			value.setBackgroundResource(0);
		}
		if (item.BackgroundStatus != 0) {
			status.setBackgroundColor(item.BackgroundStatus);
		} else {
			status.setBackgroundResource(0);
		}
		if (item.BackgroundCheck != 0) {
			check.setBackgroundColor(item.BackgroundCheck);
		} else if (check.getBackground() instanceof ColorDrawable) {
			check.setBackgroundResource(0);
		}

		if (item.ForegroundStatus != 0) {
			status.setTextColor(item.ForegroundStatus);
		} else {
			// Copies the key's whole ColorStateList, so the text colors for pressed and other
			// states match too.
			status.setTextColor(key.getTextColors());
		}
		if (item.ForegroundValue != 0) {
			value.setTextColor(item.ForegroundValue);
		} else {
			value.setTextColor(key.getTextColors());
		}

		// A new listener is set on each bind and captures the current item, so a reused row
		// reports the item it now shows.
		status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusListener_ != null) {
					statusListener_.onStatus(item);
				}
			}
		});

	}

	public void setStatusAction(OnExpandableStatusListener statusListener) {
		statusListener_ = statusListener;
	}

	public void setCheckListener(OnExpandableCheckListener listener) {
		onCheckListener_ = listener;
	}

	/**
	 * get all items that are checked/unchecked. When both are true an empty array is returned.
	 * 
	 * @param checked
	 * @param unchecked
	 * @return
	 */
	public ListWidget.ListItem[] getListItems(boolean checked, boolean unchecked) {
		ArrayList<ListWidget.ListItem> items = new ArrayList<ListWidget.ListItem>();
		// When both flags are true the result is empty, and when both are false no test below
		// passes; items whose Check is null are never returned.
		if (checked && unchecked) {
			return items.toArray(new ListWidget.ListItem[items.size()]);
		}

		for (int i = 0; i < arrayParents_.size(); i++) {
			Parent parent = arrayParents_.get(i);
			ListWidget.ListItem item = parent.getNode();
			if (checked && (item.Check != null) && item.Checked) {
				items.add(item);
			}
			if (unchecked && (item.Check != null) && !item.Checked) {
				items.add(item);
			}

			ArrayList<ListWidget.ListItem> entries = parent.getArrayChildren();
			for (int j = 0; j < entries.size(); j++) {
				ListWidget.ListItem item1 = entries.get(j);
				if (checked && (item1.Check != null) && item1.Checked) {
					items.add(item1);
				}
				if (unchecked && (item1.Check != null) && !item1.Checked) {
					items.add(item1);
				}
			}
		}
		return items.toArray(new ListWidget.ListItem[items.size()]);
	}

	public boolean isParent(ListWidget.ListItem item) {
		return getParent(item) != null;
	}

	/**
	 * refreshes all items
	 */
	public void update() {
		// adapter_ starts null, so clear or refresh must have bound an adapter before this is
		// called.
		adapter_.notifyDataSetChanged();
	}

	/**
	 * apply a change to an item
	 * 
	 * @param item
	 */
	public void update(ListWidget.ListItem item) {
		if (item != null) {
			// Only the child views currently attached are searched; an item without a row here is
			// left alone and is filled in when the adapter next binds it.
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				if (v.getTag() == item) {
					updateView(v, item);
					return;
				}
			}
		}
	}

	public static abstract class OnExpandableStatusListener {
		public abstract void onStatus(ListWidget.ListItem item);
	}

	public static abstract class OnExpandableCheckListener {
		public abstract void onCheck(View view, ListWidget.ListItem item, boolean checked);
	}

	public void setGroupOption(VIEW_OPTIONS option) {
		option_ = option;
	}

	public class MyCustomAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private ArrayList<Parent> mParent;

		public MyCustomAdapter(Context context, ArrayList<Parent> parent) {
			mParent = parent;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return mParent.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mParent.get(groupPosition).getArrayChildren().size();
		}

		@Override
		public ListWidget.ListItem getGroup(int groupPosition) {
			return mParent.get(groupPosition).getNode();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mParent.get(groupPosition).getArrayChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which fits hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

			// A recycled view is reused as it is, so a change to option_ reaches only newly
			// inflated group views.
			if (view == null) {
				if (option_ == VIEW_OPTIONS.UNDERLINED) {
					view = inflater.inflate(R.layout.mirerix_list_widget_2, viewGroup, false);
				} else {
					view = inflater.inflate(R.layout.mirerix_list_widget_3, viewGroup, false);
				}
			}
			ListWidget.ListItem item = getGroup(groupPosition);
			// For a null group node the recycled view keeps whatever it showed before.
			if (item != null) {
				updateView(view, item);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup paret) {
			if (view == null) {
				// Children use this single layout whatever option_ holds.
				view = inflater.inflate(R.layout.mirerix_list_widget, paret, false);
			}

			ListWidget.ListItem item = mParent.get(groupPosition).getArrayChildren().get(childPosition);
			updateView(view, item);

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Pairs a group node with its children; the child list stays null until setArrayChildren is
	 * called, as addNode does.
	 */
	public class Parent {
		private ListWidget.ListItem mTitle;
		private ArrayList<ListWidget.ListItem> mArrayChildren;

		public Parent(ListWidget.ListItem item) {
			setTitle(item);
		}

		public ListWidget.ListItem getNode() {
			return mTitle;
		}

		public void setTitle(ListWidget.ListItem title) {
			mTitle = title;
		}

		public ArrayList<ListWidget.ListItem> getArrayChildren() {
			return mArrayChildren;
		}

		public void setArrayChildren(ArrayList<ListWidget.ListItem> arrayChildren) {
			mArrayChildren = arrayChildren;
		}
	}

	/**
	 * saves expandablelist items to shared preferences
	 */
	public void savePreferences() {
		try {
			// The key comes from the view id, so id 42 gives "ExpandableListWidget_42", and two
			// widgets with the same id share one stored list; failures are only printed.
			QuickUtil.setObjectToPreferences(arrayParents_, this.getContext(), "ExpandableListWidget_" + this.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * load shared preferences items
	 */
	@SuppressWarnings("unchecked")
	public void loadPreferences() {
		try {
			ArrayList<Parent> array = (ArrayList<Parent>) QuickUtil.getObjectFromPreferences(this.getContext(), "ExpandableListWidget_" + this.getId());
			if (array != null) {
				// The list object is replaced rather than refilled, so refresh is needed to point
				// a new adapter at it; when the stored list is null the current groups stay.
				arrayParents_ = array;
				refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
