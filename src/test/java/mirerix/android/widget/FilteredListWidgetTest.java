package mirerix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilteredListWidgetTest {

	@Test
	public void listSitsBelowTheFilterFieldAcrossTheFullWidth() {
		FilteredListWidget widget = new FilteredListWidget(RuntimeEnvironment.getApplication());
		widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 800);
		View filter = widget.getChildAt(0), list = widget.getChildAt(2);
		assertEquals(480, filter.getWidth());
		assertEquals(0, list.getLeft());
		assertTrue(list.getTop() >= filter.getBottom());
	}
}
