package mirerix.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.android.Trial;
import mirerix.android.attendance.R;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class AboutActivity extends AbstractActivity {
	/**
	 * Kept as a field so onResume can write the title; it stays null until onCreate finds the
	 * view, and onResume checks for that.
	 */
	private TextView appname_ = null;

	/** Called when the activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mirerix_about);

		ImageView logo = (ImageView) findViewById(R.id.imageViewApplicationLogo);
		appname_ = (TextView) findViewById(R.id.textViewApplicationName);
		TextView appver = (TextView) findViewById(R.id.textViewVersionInfo);
		TextView copyright = (TextView) findViewById(R.id.textViewCopyright);
		WebView help = (WebView) findViewById(R.id.webViewHelp);

		try {
			QuickUtil.getAppPackageName(this);

			logo.setImageDrawable(QuickUtil.getDrawableFromResourceId(this,
					Global.APP_ICON));
			String version = QuickUtil.getAppVersion(this);
			appver.setText("Version: " + version + " Build: "
					+ QuickUtil.getAppBuild(this));

			copyright.setText(this.getString(R.string.copyright));

			help.loadUrl(this.getString(R.string.app_help));

		} catch (Exception e) {
			Dialogs.openError(this, e.getLocalizedMessage());
		}
	}

	@Override
	protected void onResume() {
		// The tag depends only on the static Trial.PRO_VERSION flag, and it is rebuilt on every
		// resume.
		String s = (Trial.PRO_VERSION ? "[PRO]" : "[TRIAL]");
		if (appname_ != null) {
			this.getString(Global.APP_TITLE_ID);
			appname_.setText(this.getString(Global.APP_TITLE_ID) + " " + s);
		}
		super.onResume();

	}
}
