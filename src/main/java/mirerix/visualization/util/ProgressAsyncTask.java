/*
 * Base for background tasks that show a progress dialog while they run and an info dialog when
 * they finish. onPreExecute builds and shows the dialog. Background work calls showProgress, which
 * stores a message and publishes one integer that is handled on the UI thread. setError records a
 * failure text that onPostExecute shows after closing the dialog.
 */
package mirerix.visualization.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import welronia.visualization.Dialogs;

public abstract class ProgressAsyncTask extends AsyncTask<Object, Object, Object> {

	protected ProgressDialog progress_;

	private String error_ = null;
	private String progressMessage_ = null;
	private String title_ = null;
	private int style_ = ProgressDialog.STYLE_HORIZONTAL;
	private int max_ = 0;
	private Context context_;

	public ProgressAsyncTask(Context context, String title, int max, int style) {
		super();
		title_ = title;
		// A style of 0 leaves the horizontal default in place.
		if (style != 0) {
			style_ = style;
		}
		max_ = max;
		context_ = context;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Casts each value to Integer and hands the array to the Integer overload; a value of any
		// other type throws ClassCastException.
		Integer[] progress = new Integer[values.length];
		for (int i = 0; i < values.length; i++) {
			progress[i] = (Integer) values[i];
		}
		onProgressUpdate(progress);
	}

	protected void onProgressUpdate(Integer... progress) {
		if (progressMessage_ != null) {
			// Publish the message into the dialog window
			progress_.setMessage(progressMessage_);
		}
		if (progress.length != 0) {
			// A negative value sets the maximum of the
			// progress dialog, otherwise the progress itself
			if (progress[0] < 0) {
				// For example, publishing -250 sets the maximum to 250, and publishing 40 sets the
				// progress to 40.
				progress_.setMax(-progress[0]);
			} else {
				progress_.setProgress(progress[0]);
			}
		}

	}

	@Override
	protected void onPostExecute(final Object result) {
		// Only a Long result is passed on as is; any other result, null included, arrives as null,
		// and the overload ignores it anyway.
		onPostExecute(result instanceof Long ? (Long) result : null);
	}

	protected void onPostExecute(final Long result) {
		progress_.cancel();
		if (error_ == null) {
			Dialogs.openInfo(context_,
					"Sync Completed Successfully.");
		} else {
			Dialogs.openInfo(context_,
					"Sync Completed FAILED !!"+ "\n\n" +error_);
		}
	}
	
	@Override
	protected void onPreExecute() {
		progress_ = new ProgressDialog(context_) {
			@Override
		    public void onBackPressed() {
		        cancel();
		        super.onBackPressed();
		    }
		};
		progress_.setCancelable(true);
		progress_.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
            }
		});

		progress_.setTitle(title_);
		progress_.setMessage("Starting Sync...");
		progress_.setCanceledOnTouchOutside(true);
		progress_.setIndeterminate(false);

		progress_.setMax(max_);
		progress_.setProgressStyle(style_);
		progress_.show();
		
		super.onPreExecute();
	}

	/** from within the thread, this is how to report progress */
	public void showProgress(String message, int p) {
		// The message sits in a field that is read later on the UI thread, so a second call made
		// before that update runs replaces the first message.
		progressMessage_ = message;
		this.publishProgress(p);
	}

	public void setError(String error) {
		error_ = error;
	}

	public boolean hasError() {
		return error_ != null;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
	}
}
