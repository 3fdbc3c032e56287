package mirerix.android.widget;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * A password entry field for the lock and unlock dialogs.
 */
public class PasswordWidget extends EditText
{
	public PasswordWidget(Context context)
	{
		super(context);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public String getPassword()
	{
		return getText().toString();
	}
}
