/*
 * Shows modal Android alert dialogs for errors, information, confirmations, app exit, HTML content
 * and text input. Each static helper builds its dialog and shows it at once. The error, info,
 * confirmation and exit helpers go through open(), which adds positive, neutral and negative
 * buttons only for non-null labels. The positive button asks the overridable onAction() hook
 * before running the given AsyncTask, and the other two call onOptional() and onCancel(). The
 * helpers construct a plain Dialogs, so they get the default hooks.
 */
package welronia.visualization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Dialogs  
{
	/**
	 * Context that open() attaches every dialog it builds to.
	 */
	Context context_=null;
	

	public Dialogs(Context context)
	{
		context_=context;
	}

	
	public static final void openError(Context context, String errmsg) 
	{ 
		// A single neutral Ok button, so pressing it calls onOptional() and runs no task.
		new Dialogs(context).open("Error", errmsg, null, "Ok", null,null);
	}

	
	public static final void openConfirmation(Context context, String msg,final AsyncTask action) 
	{ 
		// Only Yes and No buttons. No calls the default onCancel(), which does nothing, and the
		// dialog closes without running action.
		new Dialogs(context).open("Confirmation", msg, "Yes", null,"No",action);
	}
	
	public static final void openExit(Activity activity, String msg) 
	{ 
		final Activity activityToFinish= activity;
		// The task does no background work. Its onPostExecute runs on the UI thread after Exit is
		// pressed and finishes the activity.
		AsyncTask task=new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
			 protected void onPostExecute(Object result)  
			 {
				 activityToFinish.finish();
				 super.onPostExecute(result);
			 }		
		};
		new Dialogs(activity).open("Exit App", msg, "Exit", null,null,task);
	}
	

	
	public static final void openInfo(Context context, String info) 
	{
		new Dialogs(context).open("Information", info, null, "Ok", null,null);
	}
	
	
    public static void openTest(Context context) 
    {
      // A dialog with no title, message or buttons.
      AlertDialog d=new AlertDialog.Builder(context).create();
      d.show();
    }
	
	public void open(String title, String text, String trueButtonText, 
                     String neutralText, String falseButtonText, final AsyncTask action) 
	{
      AlertDialog.Builder builder = new AlertDialog.Builder(context_);

      // Takes the icon from the theme's alert icon attribute rather than a fixed drawable.
      builder.setIconAttribute(android.R.attr.alertDialogIcon);
  
      builder.setTitle(title);
      builder.setMessage(text);
      
      if(trueButtonText!=null)
      { 
     	 builder.setPositiveButton(trueButtonText, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                  // The task runs only when onAction() returns true and a task was given, and
                  // dismiss() is called only on that path. An AsyncTask can be executed only once,
                  // so each dialog needs its own task instance.
                  if (Dialogs.this.onAction() && action!=null)  { action.execute();  dialog.dismiss(); }
              }
          });
      }
      
      if(neutralText!=null)
      { 
     	 builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener()  {
              public void onClick(DialogInterface dialog, int whichButton) 
              {
                  Dialogs.this.onOptional();
              }
          });
      }

      if(falseButtonText!=null)
      { 
        builder.setNegativeButton(falseButtonText, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) 
              {
                  Dialogs.this.onCancel();
              }
          });
      }
      
      AlertDialog dialog = builder.create();
      dialog.show();		
	}
	
	public boolean onAction(){ return true;  }
	public void    onOptional(){ return;     }
	public void    onCancel(){ return; }
	
	public static final void openHtml(Context context, String title, String aboutHtml) 
	{ 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		WebView webview=new WebView(context);
		webview.loadData(aboutHtml,"text/html", null);
		builder.setTitle(title);
		// The WebView sits in a LinearLayout that becomes the dialog's custom view, below the
		// title.
		LinearLayout layout = new LinearLayout(context);
		layout.addView(webview);
		builder.setView(layout);

		// Ok is a negative button with an empty listener, so the dialog's default button handling
		// just closes it.
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();		
	}
	
	public static final void openValue(Context context, String title, String hint,final AsyncTask task) 
	{ 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title falls back to "Enter Input", and a null hint leaves the field without one.
		if(title==null) title="Enter Input";
		builder.setTitle(title);

	    LinearLayout layout = new LinearLayout(context);
		final EditText editText = new EditText(layout.getContext());
		ViewGroup.LayoutParams p= editText.getLayoutParams();
		// Makes the field fill the layout's width and wrap its height.
		p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(p);
		if( hint !=null)
		{
		   editText.setHint(hint);
		}
		layout.addView(editText);
		builder.setView(layout);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				 if(task!=null) 
				 {
				    // The entered text becomes the task's single parameter, so doInBackground
				    // receives it as params[0]. With no task, Ok just closes the dialog.
				    task.execute(editText.getText().toString());
				 }
			}
		
		});
        AlertDialog dialog = builder.create();
        dialog.show();		
	}

}
