package mirerix.android.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;

/** Rows and checkboxes of the list widgets. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aReusedRowDropsTheLastItemsColoursAndSize() {
		ListWidget list = new ListWidget(context);
		ListWidget.ListItem styled = new ListWidget.ListItem(), plain = new ListWidget.ListItem();
		styled.BackgroundKey = Color.GRAY;
		styled.ForegroundValue = Color.RED;
		styled.SizeValue = 40;
		list.add(styled);
		list.add(plain);
		list.refresh();

		View row = list.getAdapter().getView(0, null, list);
		assertSame(row, list.getAdapter().getView(1, row, list));
		TextView key = (TextView) row.findViewById(R.id.textViewKey), value = (TextView) row.findViewById(R.id.textViewValue);
		assertNull(key.getBackground());
		assertEquals(key.getCurrentTextColor(), value.getCurrentTextColor());
		assertEquals(key.getTextSize(), value.getTextSize(), 0);
	}

	@Test
	public void checksAreTickedAndTheUncheckedQueryFindsUntickedBoxes() {
		CheckBox box = new CheckBox(context);
		QuickUtil.setCheck(true, box);
		assertTrue(box.isChecked());

		TableWidget table = new TableWidget(context);
		TableWidget.GridItem ticked = new TableWidget.GridItem(), unticked = new TableWidget.GridItem(), none = new TableWidget.GridItem();
		ticked.Check = unticked.Check = "go";
		ticked.Checked = true;
		table.add(ticked);
		table.add(unticked);
		table.add(none);
		assertArrayEquals(new Object[] { unticked }, table.getListItems(false, true));
		assertArrayEquals(new Object[] { ticked }, table.getListItems(true, false));
	}
}
