/*
 * Builds a vertical LinearLayout holding, from top to bottom, an AutoCompleteTextView, a TextView
 * and a ListWidget. Each constructor creates them in code by calling init once.
 */
package mirerix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ListWidget with a filter input field
 */
public class FilteredListWidget extends LinearLayout {
	/**
	 * Set before init in every constructor, because init builds its children with it.
	 */
	private Context context_ = null;

	public FilteredListWidget(Context context) {
		super(context);

		context_ = context;
		this.init();
	}

	public FilteredListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		context_ = context;
		this.init();
	}

	public FilteredListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		context_ = context;
		this.init();
	}

	public void init() {
		AutoCompleteTextView filter = new AutoCompleteTextView(context_);
		TextView text = new TextView(context_);
		ListWidget list = new ListWidget(context_);

		// The layout sets its own params to fill its parent in both directions.
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layout);
		// The children stack, the list below the filter field.
		this.setOrientation(VERTICAL);

		this.addView(filter);
		this.addView(text);
		this.addView(list);
	}

}
