/*
 * A LinearLayout that inflates a user confirmation layout into itself on construction and offers
 * setters that fill its photo, names, phone, creation date, plain text and HTML views. Each setter
 * looks its view up by id again, so any can be called at any time after construction.
 */
package mirerix.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import mirerix.android.attendance.R;

public class UserInfoWidget extends LinearLayout
{
	public UserInfoWidget(Context context)
	{
		super(context);
		init();
	}

	public UserInfoWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public UserInfoWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		inflate( getContext(), R.layout.mirerix_attendance_confirmation_view, this);
	}

	/**
	 * Decodes the bytes as an encoded image; when decoding fails the bitmap is null and the image
	 * view is cleared.
	 */
	public void setPhoto(byte[] data)
	{
        ImageView userPhoto = (ImageView)findViewById(R.id.imageViewPhoto);
        ByteArrayInputStream imageStream = new ByteArrayInputStream(data);
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
        userPhoto.setImageBitmap(bitmap);
	}

	public void setShortName(String shortName)
	{
		TextView tv = (TextView)findViewById( R.id.textViewUserId );
		tv.setText(shortName);
	}

	public void setFullName(String fullName)
	{
		TextView tv = (TextView)findViewById( R.id.textViewFullName );
		tv.setText(fullName);
	}

	public void setPhoneNumber(String phone)
	{
		TextView tv = (TextView)findViewById( R.id.textViewPhone );
		tv.setText(phone);
	}

	public void setCreateDate(String createDate)
	{
		TextView tv = (TextView)findViewById( R.id.textViewCreateDate );
		tv.setText(createDate);
	}

	public void setDisplayText(String displayText)
	{
		TextView tv = (TextView)findViewById( R.id.textViewDisplayText );
		tv.setText(displayText);
	}

	/**
	 * Loads the string as UTF-8 HTML with no base URL, so relative links and resources in it have
	 * nothing to resolve against.
	 */
	public void setWebText(String webText)
	{
		WebView tv = (WebView)findViewById( R.id.webViewDisplayText );
		tv.loadDataWithBaseURL(null, webText, "text/html", "utf-8", null);
	}

	/**
	 * Hiding uses GONE, so the web view takes no space in the layout.
	 */
	public void setVisibilityWebView(boolean show)
	{
		WebView tv = (WebView)findViewById( R.id.webViewDisplayText );
		tv.setVisibility(show ? VISIBLE : GONE);
	}
}
