package mirerix.activity;

import android.annotation.SuppressLint;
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

@SuppressLint("NewApi")
public class UpgradeActivity extends AbstractActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirerix_about);
		ImageView logo = (ImageView)findViewById(R.id.imageViewApplicationLogo);
		TextView appname = (TextView)findViewById(R.id.textViewApplicationName);
		TextView appver = (TextView)findViewById(R.id.textViewVersionInfo);
		TextView copyright = (TextView)findViewById(R.id.textViewCopyright);
		WebView help = (WebView)findViewById(R.id.webViewHelp);
		try {

			// The logo is found by resource name, so for an APP_ID of "abc" the name looked up is
			// "R.drawable.ic_abc".
			logo.setImageDrawable(QuickUtil.getDrawableFromResourceId(this, QuickUtil.getStringToId("R.drawable.ic_"+Global.APP_ID)));
			String s = "[TRIAL]";
			if (Trial.PRO_VERSION) s = "[PRO]";
			appname.setText(getString(Global.APP_TITLE_ID)+" "+s);
			String version = QuickUtil.getAppVersion(this);
			appver.setText("Version: "+version+" Build: "+QuickUtil.getAppBuild(this));
			copyright.setText(this.getString(R.string.copyright));
			help.loadUrl(this.getString(R.string.app_help));
		} catch (Exception e) {
			Dialogs.openError(UpgradeActivity.this, e.getLocalizedMessage());
		}
	}
}
