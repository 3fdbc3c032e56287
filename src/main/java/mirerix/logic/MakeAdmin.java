/*
 * Makes this device the administrator for a user as a background task and reports the result in a
 * dialog. doInBackground refuses if any of five local tables hold rows or if the server already
 * records an installation for this user and app. It then syncs every server table into the local
 * store, registers the device on the server and locally, and commits the local transaction. Errors
 * are stored in err_ and shown by onPostExecute.
 */
package mirerix.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.mirerix.MirerixDevice;
import mirerix.logic.sqlite.SqliteDevice;
import mirerix.service.util.StubManager;
import mirerix.visualization.AbstractActivity;

import welronia.visualization.Dialogs;

public class MakeAdmin extends AsyncTask
{
    private Context context_;
    private ContentResolver cr_;
    /**
     * err_ stays null on success; any text makes onPostExecute show it as an error.
     */
    private String err_ = null,userid_,name_, name = null;

    public MakeAdmin(Context context, String user, String name)
    {
        context_ = context;
        cr_ = context.getContentResolver();
        userid_ = user;
        name_ = name;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Only a Context is held, so the dialog is attached to the activity returned by
        // AbstractActivity.getTop.
        if (err_ != null)
            Dialogs.openError(AbstractActivity.getTop(), err_);
        else
            Dialogs.openInfo(AbstractActivity.getTop(), "This device is now an administrator.");

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        try
        {
            SqliteResolver.begin(SqliteResolver.URI, cr_);

            // Counts rows in People, Users, Attend, Card and Device; a single row in any of them
            // blocks the operation.
            int n1 = SqliteResolver.getRowCount(SqliteResolver.URI,cr_,"People",null);
            int n2 = SqliteResolver.getRowCount(SqliteResolver.URI,cr_,IUsers.TABLE_NAME,null);
            int n3 = SqliteResolver.getRowCount(SqliteResolver.URI,cr_,"Attend",null);
            int n4 = SqliteResolver.getRowCount(SqliteResolver.URI,cr_,"Card",null);
            int n5 = SqliteResolver.getRowCount(SqliteResolver.URI,cr_,"Device",null);

            if (n1 + n2 + n3 + n4 + n5 > 0)
            {
                err_ = "This device contain previous user data and therefore could not be made admin. Please use the cleaning procedure to clean the data then attempt to make it an admin.";
                return null;
            }

            MirerixDevice device = new MirerixDevice(Global.ConnectionKey);

            // A non-null serial from isInstalled means the server already has this user installed
            // for the app, and the first device record is described in the error.
            String serial = device.isInstalled(userid_, Global.APP_ID);

            if (serial != null)
            {
                ContentValues[] v = device.getDevice(userid_, Global.APP_ID);

                ContentValues cv = v[0];

                err_ = "The user "+name_+" ("+userid_+") is already an admin in device:\n\n";
                err_ += "Manufacturer: "+cv.getAsString("manufacturer")+"\n";
                err_ += "Model: "+cv.getAsString("model")+"\n";
                err_ += "Brand: " + cv.getAsString("brand") + "\n";
                err_ += "Serial: " + cv.getAsString("serial") + "\n";

                err_ += "\n";
                err_ += "To install the user in this device, you must clean the user from the original device.";
                return null;
            }

            // Obtains the server's table names so the sync copies every table rather than a fixed
            // list.
            byte[] queryid = StubManager.connectQuery(Global.ConnectionKey);
            String[] tableNames = StubManager.getQueryStub().getTableNames(queryid);

            SqliteResolver.sync(SqliteResolver.URI, cr_,Global.ConnectionKey, tableNames, false, true, false);

            // Both registrations happen inside the open local transaction, so they precede the
            // commit below.
            device.setDevice(userid_, Global.APP_ID, AndroidDevice.DeviceSpec, true);
            SqliteDevice sd = new SqliteDevice(context_);
            sd.setDevice(userid_, Global.APP_ID, AndroidDevice.DeviceSpec, true);

            SqliteResolver.commit(SqliteResolver.URI, cr_);
        }
        catch (Exception e)
        {
            // Falls back to toString when there is no localized message, keeping err_ non-null on
            // failure.
            err_ = e.getLocalizedMessage();
            if (err_ == null)
                err_ = e.toString();
        }
        finally
        {
            // Ending the transaction always runs, including after the early returns, and its own
            // errors are discarded.
            try {SqliteResolver.end(SqliteResolver.URI, cr_);} catch (MirerixException e) {}
        }

        return null;
    }
}
