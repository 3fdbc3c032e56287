/*
 * Imports one user from the server into the local SQLite store as a background task, then reports
 * the outcome in a dialog. doInBackground runs a series of guards: no active local user, server
 * status active, no device already registered for this user and app. It then copies the user's
 * People, Users, Card and Attend rows into one local transaction and registers the device locally
 * and on the server. A failure is never thrown to the caller; it is stored in err_, which
 * onPostExecute reads on the UI thread to choose between an error and a success dialog.
 */
package mirerix.logic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.mirerix.MirerixDevice;
import mirerix.logic.mirerix.MirerixUser;
import mirerix.logic.sqlite.SqliteDevice;
import mirerix.logic.sqlite.SqliteUser;
import mirerix.service.util.StubManager;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

public class ImportUser extends AsyncTask
{
    /**
     * Filled during doInBackground with the server rows for the imported user, one table each.
     */
    private MemoryTable mtUser_,mtPeople_,mtCard_,mtAttend_;
    private Activity activity_ = null;
    /**
     * err_ is the only channel from the background thread to onPostExecute: null means success,
     * any text is shown as the error.
     */
    private String err_ = null, name = null, msg_ = null, userid_="", name_="", appid;
    private ContentResolver cr_;

    public ImportUser(Activity activity, String user, String name)
    {
        userid_ = user; name_ = name;
        activity_ = activity;
        cr_ = activity_.getContentResolver();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The two checks are exclusive, so exactly one dialog is shown per run.
        if (err_ != null)
            Dialogs.openError(activity_, err_);

        if (err_ == null)
            try
            {
                msg_ = "User "+userid_+"  ("+name_+") is imported successfully.";
                Dialogs.openInfo(activity_, msg_);
            }
            catch (Exception e)
            {
                Dialogs.openError(activity_, e.getLocalizedMessage());
            }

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
            // Opens the local transaction that the merges below join; the finally block ends it on
            // every path, including early returns.
            SqliteResolver.begin(SqliteResolver.URI, cr_);

            SqliteUser su = new SqliteUser(activity_);
            ArrayList<String> existingUserIds = su.getUserActiveId();

            // Only the first active local id is examined; any active user blocks the import, and
            // the message differs depending on whether it is the same user.
            if (existingUserIds.size() > 0)
            {
                String u = existingUserIds.get(0);
                if (userid_.equals(u))
                {
                    err_ = "This phone is already setup for account:\n" + userid_ + " (" + name_ + ")";
                    return null;
                }
                else
                {
                    err_ = "This phone is setup for " + u + ". You must clean the account and import the user " + userid_ + " (" + name_ + ")";
                    return null;
                }
            }

            MirerixUser sou = new MirerixUser(Global.ConnectionKey);
            String status = sou.getStatusById(userid_);
            // A null status from the server means the id is unknown there.
            if (status == null)
            {
                err_ = "User id " + userid_ + " was not found.";
                return null;
            }

            // The comparison ignores case, so a stored "a" also counts as active.
            if (!status.equalsIgnoreCase(IUsers.Constants.Status_ACTIVE.toString()))
            {
                err_ = "User id " + userid_ + " is not active. This user cannot be imported. The administrator should first activate this user.";
                return null;
            }

            MirerixDevice device = new MirerixDevice(Global.ConnectionKey);
            appid = Global.APP_ID;
            // A positive count from hasEntry for this user, app and this handset's serial stops
            // the import before any data is copied.
            int n = device.hasEntry(userid_, appid, AndroidDevice._Serial);

            if (n > 0)
            {
                ContentValues[] v = device.getDevice(userid_, appid);
                if (v == null || v.length == 0)
                {
                    err_ = "Failed to locate any device for user " + userid_ + ".";
                    return null;
                }

                String msg = "";
                // Builds one Mfg/Model/Serial block per registered device for the error message.
                for (int i = 0; i < v.length; i++)
                {
                    msg += "Mfg: " + v[i].getAsString("manufacturer");
                    msg += "\nModel: " + v[i].getAsString("model");
                    msg += "\nSerial: " + v[i].getAsString("serial");
                    msg += "\n";
                }

                err_ = "This App can only be installed in one device under one User ID ("+userid_+"). But this was found to be installed in the following devices:\n"+msg+"If you wish to install the App in this device, please clean the data from the devices listed below or contact the administrator to reset your account.";
                return null;

            }

            // escape quotes so the user id stays inside the SQL string literal
            String quotedId = userid_ == null ? null : userid_.replace("'", "''");

            // A People row is required; with none the import stops before anything is merged.
            mtPeople_ = StubManager.fetchAll(Global.ConnectionKey, "SELECT * FROM People WHERE UserId='" + quotedId + "'");
            if (mtPeople_.rowCount() == 0)
            {
                err_ = "No user information found for user " + userid_ + " (" + name_ + ").";
                return null;
            }

            // Only the first People row is merged, passed as column names plus one row, while the
            // other three tables are merged whole.
            SqliteResolver.merge(SqliteResolver.URI, cr_, "People", mtPeople_.getColumnNames(), mtPeople_.fetch(0));
            mtUser_ = StubManager.fetchAll(Global.ConnectionKey, "SELECT * FROM Users WHERE UserId='" + quotedId + "'");
            mtCard_ = StubManager.fetchAll(Global.ConnectionKey, "SELECT * FROM Card WHERE UserId='" + quotedId + "'");
            mtAttend_ = StubManager.fetchAll(Global.ConnectionKey, "SELECT * FROM Attend WHERE UserId='" + quotedId + "'");

            SqliteResolver.merge(SqliteResolver.URI, cr_, "Users", mtUser_);
            SqliteResolver.merge(SqliteResolver.URI, cr_, "Card", mtCard_);
            SqliteResolver.merge(SqliteResolver.URI, cr_, "Attend", mtAttend_);

            // Device registration runs after the commit, so if it fails the imported rows remain
            // and err_ reports the failure.
            SqliteResolver.commit(SqliteResolver.URI, cr_);

            SqliteDevice sqdev = new SqliteDevice(activity_);
            sqdev.setDevice(userid_, appid, AndroidDevice.DeviceSpec, true);
            device.setDevice(userid_, appid, AndroidDevice.DeviceSpec, true);
        }
        catch (Exception e)
        {
            // Some exceptions have no localized message; toString then guarantees err_ is non-null
            // so onPostExecute still shows an error.
            err_ = e.getLocalizedMessage();
            if (err_ == null)
                err_ = e.toString();
        }
        finally
        {
            // Errors while ending the transaction are discarded so they cannot replace the err_
            // already set.
            try{ SqliteResolver.end(SqliteResolver.URI, cr_); } catch (MirerixException e){}
        }

        return null;
    }
}
