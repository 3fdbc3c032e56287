/*
 * Shows a list of ListItem records in a ListView, each bound to a reusable row by an inner
 * ArrayAdapter subclass. The master list contents_ holds every item, and filteredContents_ is what
 * the adapter displays. add and remove change contents_ and reset filteredContents_ to a full
 * copy, but the screen only changes after refresh() builds a new adapter over filteredContents_. A
 * TextWatcher narrows filteredContents_ as the user types. Every row click first passes through
 * the internal ListWidgetListener, which moves a border highlight to that row and then forwards
 * the click to any listener the caller set. Static sort methods order items by a ListItem field
 * chosen by name through reflection.
 */
package mirerix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;

@SuppressLint("NewApi")
public class ListWidget extends ListView {

    public static class ListItem {
        public boolean Selected = false;
        public int Icon = 0;

        public int Background = 0;
        public int BackgroundKey = 0;
        public int BackgroundDescription = 0;
        public int BackgroundInfo = 0;
        public int BackgroundValue = 0;
        public int BackgroundStatus = 0;
        public int BackgroundCheck = 0;

        public int ForegroundValue = 0;
        public int ForegroundStatus = 0;

        public int SizeValue = 0;

        public String Key = "";
        public String Description = "";
        public String Info = "";
        public String Value = "";
        public String Status = "";
        public String Check = "";

        public boolean Checked = false;
    }

    /**
     * Binds one ListItem to a row view. ListView reuses rows for other positions, so each bind
     * sets every attribute, with the "not set" branches restoring defaults.
     */
    protected class ListItemAdapter extends ArrayAdapter<ListItem> {

        public ListItemAdapter(Context context, int textViewResourceId,
                               List<ListItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated from layout_ only when ListView offers no recycled view to
            // reuse.
            if ((convertView == null)&&(convertView == null)) {
                LayoutInflater inflater = LayoutInflater.from(context_);
                convertView = inflater.inflate(layout_, parent, false);
            }

            TextView key = (TextView) convertView.findViewById(R.id.textViewKey);
            TextView desc = (TextView) convertView.findViewById(R.id.textViewDescription);
            TextView info = (TextView) convertView.findViewById(R.id.textViewInfo);

            TextView value = (TextView) convertView.findViewById(R.id.textViewValue);
            TextView status = (TextView) convertView.findViewById(R.id.textViewStatus);

            ImageView icon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            final CheckBox check = (CheckBox) convertView.findViewById(R.id.checkBoxCheck);

            // The item comes from the list this adapter was built on, which is filteredContents_
            // as it stood at the last refresh().
            final ListItem item = getItem(position);

            key.setText(extractText(item.Key));
            desc.setText(extractText(item.Description));
            info.setText(extractText(item.Info));

            final View rowview = convertView;
            // The box takes this item's state with no listener attached, so binding does not fire
            // onCheckListener_. The listener is replaced on each bind so it refers to the item and
            // position currently shown.
            check.setOnCheckedChangeListener(null);
            check.setChecked(item.Checked);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                    // The new state is written back into the item, so later rebinds and
                    // getListItems see it.
                    item.Checked = isChecked;

                    if (onCheckListener_ != null) {
                        onCheckListener_.onCheck(rowview, position, isChecked);
                    }
                }
            });

            // The first row is hidden when Key, Description and Info are all null or empty.
            if ((!hasValue(item.Key)) && (!hasValue(item.Description)) && (!hasValue(item.Info))) {
                ((RelativeLayout)convertView.findViewById(R.id.rellayRow1)).setVisibility(View.GONE);
            } else {
                ((RelativeLayout)convertView.findViewById(R.id.rellayRow1)).setVisibility(View.VISIBLE);
            }

            status.setText(extractText(item.Status));
            value.setText(extractText(item.Value));

            // INVISIBLE hides the box but keeps its space in the layout. The box already holds
            // item.Checked from the step above, so setting the same state here does not fire the
            // listener.
            if (item.Check != null) {
                check.setVisibility(View.VISIBLE);
                check.setText(extractText(item.Check));
                if (item.Checked) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }
            } else {
                check.setVisibility(View.INVISIBLE);
            }

            // Zero means "not set" for icon, size and colours, so a colour value of 0 cannot be
            // applied through these fields; the row's default comes back, as the row may be reused.
            if (item.Icon != 0) {
                icon.setBackgroundResource(item.Icon);
            } else {
                icon.setBackgroundResource(0);
            }

            if (item.SizeValue != 0) {
                // setTextSize(float) takes scaled-pixel units. When no size is set, the value text
                // copies the key's size in raw pixels; for example, a 42px key also gives a 42px
                // value.
                value.setTextSize(item.SizeValue);
            } else {
                value.setTextSize(TypedValue.COMPLEX_UNIT_PX, key.getTextSize());
            }


            if (item.Background != 0) {
                // setBackgroundColor takes an ARGB colour, not a resource id. Passing resource id
                // 0 in the else branch clears the background.
                rowview.setBackgroundColor(item.Background);
            } else {
                rowview.setBackgroundResource(0);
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
            // In the else branch, the checkbox background is cleared only when it is a
            // ColorDrawable, that is, a colour set by an earlier bind. Any other background the
            // box already has is left in place.
            if (item.BackgroundCheck != 0) {
                check.setBackgroundColor(item.BackgroundCheck);
            } else if (check.getBackground() instanceof ColorDrawable) {
                check.setBackgroundResource(0);
            }

            if (item.ForegroundStatus != 0) {
                status.setTextColor(item.ForegroundStatus);
            } else {
                // Without a set colour, status and value take the key's colour state list, so the
                // three texts match.
                status.setTextColor(key.getTextColors());
            }
            if (item.ForegroundValue != 0) {
                value.setTextColor(item.ForegroundValue);
            } else {
                value.setTextColor(key.getTextColors());
            }

            // The tag lets refresh(ListItem) find which visible row shows a given item.
            convertView.setTag(item);

            return convertView;
        }
    }

    /**
     * Used to inflate rows and to look up string resources.
     */
    private Context context_;
    protected int layout_ = R.layout.mirerix_list_widget;
    private ArrayList<ListItem> contents_ = new ArrayList<ListItem>();
    /**
     * At first this aliases contents_, the same list. The first add or remove replaces it with a
     * separate copy.
     */
    protected ArrayList<ListItem> filteredContents_ = contents_;
    protected ListItemAdapter adapter_ = null;
    /**
     * Static, so it is shared by every ListWidget. It is loaded once, from the context of the
     * first instance to run init().
     */
    private static Drawable ROUND_BORDER = null;
    private OnItemClickListener onItemClickListeners_ = null;
    private OnItemLongClickListener onItemLongClickListeners_ = null;
    /**
     * Position in filteredContents_ of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedRow_ = -1;
    private OnCheckListener onCheckListener_ = null;
    boolean mouseDown = false;

    /**
     * The row view that now carries the border. background_ keeps that row's previous background
     * so it can be restored.
     */
    protected View selected_ = null;

    public ListWidget(Context context) {
        super(context);
        context_ = context;
        init();
    }

    public ListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        context_ = context;
        init();
    }

    public ListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context_ = context;
        init();
    }

    private String extractText(String textKey) {
        String s = null;
        if (textKey == null) {
            s = "";
        } else {
            if ((textKey.startsWith("@string/"))) {
                int key = QuickUtil.getStringToId("R.string." + textKey.substring("@string/".length()));
                s = context_.getString(key);
            } else {
                s = textKey;
            }
        }

        return s;
    }

    Drawable background_ = null;

    /**
     * Does nothing if v is already highlighted. Otherwise it restores the old row's saved
     * background, saves v's background, puts the border on v, and records v and its position.
     */
    private void setSelection(View v, int position) {
        if (v == selected_) {
            return;
        }
        if (selected_ != null) {
            QuickUtil.setBackground(selected_, background_);
        }

        background_ = v.getBackground();

        QuickUtil.setBackground(v, ROUND_BORDER);

        selected_ = v;
        selectedRow_ = position;

    }

    
    @Override
    public void setSelection(int position) {
        try {
			int first = getFirstVisiblePosition();
			getLastVisiblePosition();

			// Only on-screen children exist, so a child index is derived from the adapter position.
			// Example: first visible 10, position 12 gives child 2. Positions above the screen do
			// nothing.
			int child = position - first;

			if (child >= 0) {
				View v = getChildAt(child);
				if (v != null) {
					setSelection(v, position);
					// The internal click handler calls setSelection(v, position) again. It returns
					// at once because v is now selected_, then marks the item Selected and
					// forwards to the caller's click listener with a null parent.
					listListener_.onItemClick(null, v, position, 0);
					super.setSelection(position);
				}
			}
        } catch (Exception e) {}
    }

    /**
     * The internal listener is registered with super because this class's own
     * setOnItemClickListener and setOnItemLongClickListener overrides only store the caller's
     * listener.
     */
    private void init() {

        if (ROUND_BORDER == null) {
            ROUND_BORDER = QuickUtil.getDrawableFromResourceId(context_, R.drawable.mirerix_thin_border);
        }

        setChoiceMode(CHOICE_MODE_SINGLE);

        super.setOnItemClickListener(listListener_);
        super.setOnItemLongClickListener(listListener_);
    }

    /**
     * Must follow add, remove or filtering for the change to show. The old row views are dropped,
     * so selected_ is cleared, while selectedRow_ and background_ keep their values.
     */
    public void refresh() {
        selected_ = null;
        adapter_ = new ListItemAdapter(getContext(), R.layout.mirerix_list_widget, filteredContents_);
        setAdapter(adapter_);
    }

    /**
     * Rebinds, in place, only the on-screen rows whose tag is this very item object. The adapter
     * position is the first visible position plus the child index; for example, first visible 5
     * and child 2 give position 7. An item that is off screen is not touched.
     */
    public void refresh(ListItem item) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            ListItem L = (ListItem) v.getTag();
            if (item == L) {
                adapter_.getView(getFirstVisiblePosition() + i, v, null);
            }
        }
    }

    /**
     * Rebuilding filteredContents_ as a full copy drops any text filter that was in effect.
     */
    public void add(ListItem item) {
        contents_.add(item);
        filteredContents_ = new ArrayList<ListItem>(contents_);
    }

    public void add(int i, ListItem item) {
        contents_.add(i, item);
        filteredContents_ = new ArrayList<ListItem>(contents_);
    }

    public void add(String text) {
        ListItem item = new ListItem();
        item.Value = text;
        contents_.add(item);
        filteredContents_ = new ArrayList<ListItem>(contents_);
    }

    public void remove(int i) {
        contents_.remove(i);
        filteredContents_ = new ArrayList<ListItem>(contents_);
    }

    public void remove(ListItem item) {
        contents_.remove(item);
        filteredContents_ = new ArrayList<ListItem>(contents_);
    }

    public void removeAll() {
        contents_.removeAll(contents_);
        filteredContents_ = new ArrayList<ListItem>(contents_);
    }

    /**
     * Compares with equals. ListItem does not override equals here, so this matches only the same
     * object.
     */
    public boolean contains(ListItem item) {
        return contents_.contains(item);
    }

    /**
     * Null text arguments become "". A null check hides the box and leaves Checked as it was.
     */
    private ListItem setItem(ListItem item, String key, String desc, String info, String value, String status, String check, boolean isChecked) {
        item.Key = key == null ? "" : key;
        item.Description = desc == null ? "" : desc;
        item.Info = info == null ? "" : info;
        item.Value = value == null ? "" : value;
        item.Status = status == null ? "" : status;
        
        if (check == null) {
            item.Check = null;
        } else {
            item.Check = check;
            item.Checked = isChecked;
        }
        
        return item;
    }

    /**
     * Works on a shallow copy of contents_, so the text filter is ignored and the same item
     * objects are returned. With both flags true, or both false, every item is returned. With one
     * flag, only items that have a checkbox in that state are kept, and items without a checkbox
     * are dropped.
     */
    public ListItem[] getListItems(boolean getChecked, boolean getUnChecked) {
        ArrayList<ListItem> items = (ArrayList<ListItem>) contents_.clone();
        
        
        if ((getChecked)&&(getUnChecked)) {
            return items.toArray(new ListItem[0]);
        }
        
        if (getChecked) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item.Check == null) {
                    // After a removal the next item moves into index i, so i-- makes the loop look
                    // at that index again.
                    items.remove(i--);
                } else {
                    if (!item.Checked) {
                        items.remove(i--);
                    }
                }
            }
        } else
         if (getUnChecked) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item.Check == null) {
                    items.remove(i--);
                } else {
                    if (item.Checked) {
                        items.remove(i--);
                    }
                }
            }
        } 


        return items.toArray(new ListItem[0]);
    }
    
    /**
     * Returns the child index among the rows now on screen, or -1 if view is not one of them.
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

    public static final boolean hasValue(String value) {
        if ((value == null) || (value.length() == 0)) {
            return false;
        }

        return true;
    }

    /**
     * Scans contents_, not the filtered list. Each non-empty criterion is a case-insensitive
     * substring test on its field, and a matching item is added once for each criterion it meets;
     * for example, if both key and value match, the item appears twice. Check is compared as a
     * whole string, ignoring case. Items with a null Check fall into the empty catch and are
     * skipped for that test.
     */
    public ListItem[] search(String key, String desc, String info, String value, String status, String check) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        for (int i = 0; i < contents_.size(); i++) {
            ListItem item = contents_.get(i);

            if ((hasValue(key)) && (item.Key.toLowerCase().indexOf(key.toString().toLowerCase()) >= 0)) {
                items.add(item);
            }
            if ((hasValue(desc)) && (item.Description.toLowerCase().indexOf(desc.toString().toLowerCase()) >= 0)) {
                items.add(item);
            }
            if ((hasValue(value)) && (item.Value.toLowerCase().indexOf(value.toString().toLowerCase()) >= 0)) {
                items.add(item);
            }
            if ((hasValue(status)) && (item.Status.toLowerCase().indexOf(status.toString().toLowerCase()) >= 0)) {
                items.add(item);
            }
            if ((hasValue(info)) && (item.Info.toLowerCase().indexOf(info.toString().toLowerCase()) >= 0)) {
                items.add(item);
            }

            try {
                if ((hasValue(check)) && (item.Check.equalsIgnoreCase(check))) {
                    items.add(item);
                }
            } catch (Exception ep) {

            }
        }

        return items.toArray(new ListItem[0]);
    }

    /**
     * Refilters the rows on every edit of the attached field. last and strlen remember the
     * previous query, so a longer query can narrow the previous result. For example, typing "ab"
     * after "a" filters the current result, while "b" after "ab" starts again from all items.
     */
    TextWatcher tw = new TextWatcher() {

        int strlen = 0;
        String last = "";

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString().toLowerCase();
            // Empty text shows every item again.
            if (string.length() != 0) {

                ArrayList<ListItem> filtered = new ArrayList<ListItem>();
                // a longer query containing the previous one narrows the previous result; otherwise filter all items again
                if ((string.length() > strlen) && (string.contains(last))) {
                    strlen = string.length();
                } else {
                    filteredContents_ = new ArrayList<ListItem>(contents_);
                }

                for (int i = 0; i < filteredContents_.size(); i++) {
                    ListWidget.ListItem item = filteredContents_.get(i);

                    String key = item.Key;
                    String value = item.Value;
                    String desc = item.Description;
                    String info = item.Info;
                    String status = item.Status;

                    // The else-if chain adds each item at most once. It matches Key, Value,
                    // Description, Info or Status as a case-insensitive substring.
                    if (((key != null) && (key.toLowerCase().indexOf(string) >= 0))
                            || ((value != null) && (value.toLowerCase().indexOf(string) >= 0))) {
                        filtered.add(item);
                    } else if (((desc != null) && (desc.toLowerCase().indexOf(string) >= 0))
                            || ((info != null) && (info.toLowerCase().indexOf(string) >= 0))
                            || ((status != null) && (status.toLowerCase().indexOf(string) >= 0))) {
                        filtered.add(item);
                    }

                }
                // This result becomes the base for the next narrowing step.
                filteredContents_ = filtered;
                last = string;
            } else {
                filteredContents_ = new ArrayList<ListItem>(contents_);
            }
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
     * Each edit in actv refilters the list and then calls refresh().
     */
    public void attachFilter(AutoCompleteTextView actv) {
        actv.addTextChangedListener(tw);
    }

    /**
     * Called from a checkbox's change listener with the row view, the row's position in the
     * filtered list and the new state. It is not called during binding.
     */
    public abstract static class OnCheckListener {
        public abstract void onCheck(View v, int position, boolean checked);
    }

    /**
     * Stores the caller's listener instead of replacing the internal one. The internal listener
     * highlights the row first, then forwards the click.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListeners_ = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListeners_ = listener;
    }

    @ViewDebug.CapturedViewProperty
    public int getSelectedItemPosition() {
        return selectedRow_ >= 0 ? selectedRow_ : -1;
    }

    public void setCheckListener(OnCheckListener listener) {
        onCheckListener_ = listener;
    }

    /**
     * Carries an optional item list. The list is written to the parcel only when it is non-null.
     */
    static class SavedState extends BaseSavedState {

        ArrayList<ListItem> items = null;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            if (in != null) {
                items = (ArrayList<ListItem>) in.readSerializable();
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            if (items != null) {
                out.writeSerializable(items);
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Field initialisers run before the constructor bodies, so this already exists when init()
     * registers it.
     */
    private ListWidgetListener listListener_ = new ListWidgetListener();

    private class ListWidgetListener implements OnItemClickListener, OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            boolean result = false;

            setSelection(arg1, arg2);
            ListItem listitem = filteredContents_.get(arg2);
            listitem.Selected = true;

            if (onItemLongClickListeners_ != null) {
                onItemLongClickListeners_.onItemLongClick(arg0, arg1, arg2, arg3);
                result = true;
            }

            return result;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setSelection(view, position);

            ListItem listitem = filteredContents_.get(position);
            listitem.Selected = true;

            if (onItemClickListeners_ != null) {
                onItemClickListeners_.onItemClick(parent, view, position, id);
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * selectedRow_ indexes filteredContents_, which is the list the adapter shows. When no row is
     * highlighted, ListView's own selected item is returned.
     */
    public Object getSelectedItem() {
        return selectedRow_ >= 0 ? filteredContents_.get(selectedRow_) : super.getSelectedItem();
    }


    /**
     * Returns the index of the item in the filtered list, or -1 if it is not there. Because equals
     * is not overridden, this is an identity match.
     */
    public int getItemPosition(ListItem item) {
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
     * Has an effect only when the item is in the filtered list and its row is on screen.
     */
    public void setSelection(ListItem item) {
        int position = getItemPosition(item);
        if (position >= 0) {
            setSelection(position);
        }
    }

    /**
     * Sorts an array copy, then refills the list from it through QuickUtil.setArray.
     */
    public static final void sort(ArrayList<ListItem> items, String varName) {
        ListItem[] array = items.toArray(new ListItem[0]);
        sort(array, varName);
        items.clear();
        QuickUtil.setArray(items, array);
    }

    /**
     * The field is chosen from ListItem's public fields by name, ignoring case; for example, "key"
     * selects Key. An unknown name leaves the array unchanged. Values that are not null are
     * ordered by their natural Comparable order, such as text for strings and numeric for boxed
     * ints.
     */
    public static final void sort(final ListItem[] items, final String varName) {

        if ((items == null) || (items.length == 0)) {
            return;
        }

        Field[] f = ListItem.class.getFields();

        int index = -1;
        for (int i = 0; i < f.length; i++) {
            if (f[i].getName().equalsIgnoreCase(varName)) {
                index = i;
                break;
            }
        }


        if (index != -1) {
            final Field F = f[index];

            Arrays.sort(items, new Comparator() {

                public int compare(Object O1, Object O2) {
                    int result = -1;
                    ListItem item0 = (ListItem) O1;
                    ListItem item1 = (ListItem) O2;
                    try {
                        Object o0 = F.get(item0);
                        Object o1 = F.get(item1);
                        if ((o0 == null) || (o1 == null)) {
                            // A null field sorts before a non-null one; for example, null against
                            // "" gives -1. Two nulls give 0.
                            result = (o0 == o1) ? 0 : ((o0 == null) ? -1 : 1);
                        } else if (o0 instanceof Comparable) {
                            result = ((Comparable) o0).compareTo((Comparable) o1);
                        } else {
                            throw new IllegalArgumentException("The objects are not of comparable type.");
                        }


                    } catch (IllegalArgumentException | IllegalAccessException ex) {

                    }

                    return result;
                }
            });
        }
    }


}
