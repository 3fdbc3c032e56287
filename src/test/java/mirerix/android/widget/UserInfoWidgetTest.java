package mirerix.android.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mirerix.android.attendance.R;

/** The build's pipeline: a first-commit widget inflates its layout from aapt's resources. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoWidgetTest {

	@Test
	public void inflatesItsLayoutAndFillsTheNamedViews() {
		UserInfoWidget widget = new UserInfoWidget(RuntimeEnvironment.getApplication(), null);
		widget.setFullName("Ada Lovelace");
		widget.setPhoneNumber("+8801700000000");

		assertEquals("Ada Lovelace", ((TextView) widget.findViewById(R.id.textViewFullName)).getText().toString());
		assertEquals("+8801700000000", ((TextView) widget.findViewById(R.id.textViewPhone)).getText().toString());
	}
}
