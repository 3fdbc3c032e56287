/*
 * A compound view that inflates a layout holding a WebView and three buttons, and loads the
 * create-account page as soon as it is built. Each button click maps the button's id to an index
 * into weblinks_ and loads that page into the same WebView. Any exception during setup is shown to
 * the user with Dialogs.openError instead of being thrown from the constructor.
 */
package mirerix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import mirerix.android.attendance.R;

import welronia.visualization.Dialogs;

@SuppressLint("NewApi")
public class MirerixWebWidget extends LinearLayout implements View.OnClickListener {
	
	/**
	 * These constants are indexes into weblinks_.
	 */
	public static final int CREATE_ACCOUNT = 0;
	public static final int CHANGE_PASSWORD = 1;
	public static final int FORGOT_PASSWORD = 2;
	public static final int LOGIN = 3;
	
	private WebView webview_;
	/**
	 * Must keep one entry for each index constant above, that is, four entries at indexes 0 to 3.
	 */
	private String[] weblinks_ = new String[] {
			"https://portal.example/index.php/account-mobile?tmpl=component",
			"https://portal.example/index.php/account/?tmpl=component",
			"https://portal.example/index.php/account/?tmpl=component",
			"https://portal.example/index.php/account/?tmpl=component"
	};

	public MirerixWebWidget(Context context) {
		super(context);
		
		init();
	}

	public MirerixWebWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();

	}

	public MirerixWebWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		try {
			View v = inflate(getContext(), R.layout.mirerix_web_interface, this);

			webview_ = (WebView) v.findViewById(R.id.webViewWebInterface);
			
			webview_.loadUrl(weblinks_[CREATE_ACCOUNT]);
			
			((Button)v.findViewById(R.id.buttonCreateAccount)).setOnClickListener(this);
			((Button)v.findViewById(R.id.buttonLogin)).setOnClickListener(this);
			((Button)v.findViewById(R.id.buttonChangePassword)).setOnClickListener(this);
		} catch (Exception ep) {
			Dialogs.openError(getContext(), ep.getLocalizedMessage());
		}
	}

	@Override
	public void onClick(View v) {
		processOnClick(v.getId());
	}
	
	/**
	 * Ids of other views are ignored.
	 */
	private void processOnClick(int id) {
		if (id == R.id.buttonCreateAccount) {
			webview_.loadUrl(weblinks_[CREATE_ACCOUNT]);
		} else if (id == R.id.buttonChangePassword) {
			webview_.loadUrl(weblinks_[FORGOT_PASSWORD]);
		} else if (id == R.id.buttonLogin) {
			webview_.loadUrl(weblinks_[LOGIN]);
		}
	}
	
	public void setWebLink(int option, String link) {
	}


}
