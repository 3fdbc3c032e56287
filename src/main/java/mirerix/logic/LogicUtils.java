/*
 * Static helpers that fill ComboWidget lists with events and active users, and filter an event
 * table by status and date. The loaders clear the combo, fetch a MemoryTable through
 * BusinessLogic, and map each row's id, name and status columns to a ComboItem. filterEvents
 * copies matching rows into a new table with the same name and columns, treating a missing status
 * as deleted and relabelling elapsed active events as expired.
 */
package mirerix.logic;

import mirerix.MirerixException;
import mirerix.android.attendance.R;
import mirerix.android.widget.ComboWidget;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

public abstract class LogicUtils
{
    /**
     * Together with abstract, the private constructor keeps the class from being instantiated or
     * subclassed outside itself.
     */
    private LogicUtils(){}

    public static final void loadEvents(ComboWidget combo) throws MirerixException
    {
        // Clearing first means repeated calls replace the list instead of appending to it.
        combo.removeAll();
        MemoryTable mt = new BusinessLogic(combo.getContext(),null).getEventList(false,false,true,false,false,false);

        for (int i=0; i<mt.rowCount(); i++)
        {
            Object[] row = mt.fetch(i);
            ComboWidget.ComboItem item = new ComboWidget.ComboItem();
            item.Key = (String)row[mt.getColumnIndex(IEvent.Columns.EventId.name())];
            item.Value = (String)row[mt.getColumnIndex(IEvent.Columns.Name.name())];
            item.Status = (String)row[mt.getColumnIndex(IEvent.Columns.Status.name())];
            combo.add(item);
        }
    }

    public static final void loadActiveUsers(ComboWidget combo) throws MirerixException
    {
        combo.removeAll();
        MemoryTable mt = new BusinessLogic(combo.getContext(),null).getUser(false).getActiveUserDetails();

        for (int i=0; i<mt.rowCount(); i++)
        {
            Object[] row = mt.fetch(i);
            ComboWidget.ComboItem item = new ComboWidget.ComboItem();
            item.Key = (String)row[mt.getColumnIndex(IPeople.Columns.UserId.name())];
            item.Value = (String)row[mt.getColumnIndex(IPeople.Columns.FullName.name())];
            // The status column is located by the Status name from IEvent.Columns, so the user
            // table must expose a column with that name.
            item.Status = (String)row[mt.getColumnIndex(IEvent.Columns.Status.name())];
            item.Icon = R.drawable.icon_man;
            combo.add(item);
        }
    }

    public static final MemoryTable filterEvents(MemoryTable mt, boolean past, boolean active, boolean deleted, boolean completed, boolean canceled) throws MirerixException
    {
        MemoryTable output = new MemoryTable(mt.getTableName(), mt.getColumnNames());

        for (int i=0; i<mt.rowCount(); i++)
        {
            Object[] row = mt.fetch(i);
            String start = (String)row[mt.getColumnIndex(IEvent.Columns.StartDate.name())];
            String date = (String)row[mt.getColumnIndex(IEvent.Columns.EndDate.name())];
            String status = (String)row[mt.getColumnIndex(IEvent.Columns.Status.name())];

            // A null status is written back into the fetched row as deleted, so it is kept only
            // when deleted is requested.
            if (status==null)
            {
                status = IEvent.Constants.Status_DELETED.toString();
                row[mt.getColumnIndex(IEvent.Columns.Status.name())]=status;
            }

            // When deleted is false a deleted row matches none of the later branches and is
            // dropped.
            if (deleted && status.equals(IEvent.Constants.Status_DELETED.toString()))
            {
                output.insert(row);
                continue;
            }

            if (status.equals(IEvent.Constants.Status_ACTIVE.toString()))
            {
                boolean expired = true;
                Date dend = null;
                Date now = new Date();
                Date dstart = new Date(start);

                // An end date that fails to parse is ignored and the start date is used instead.
                if (date != null)
                {
                    try
                    {
                        dend = new Date(date);
                    }
                    catch (Exception e){}
                }

                if (dend == null)
                {
                    // Without an end date, the event counts as not expired while
                    // start.difference(now) is zero or more.
                    expired = (dstart.difference(now) >= 0) ? false : true;
                }
                else
                {
                    // With an end date, an event expires only once now is strictly later; for end
                    // 1000 ms and now 1001 ms it is expired, at 1000 ms it is not.
                    expired = (now.millis()-dend.millis() > 0) ? true : false;
                }

                if (expired && past)
                {
                    // The row is relabelled expired only when past rows are requested; otherwise
                    // expired active rows are dropped.
                    row[mt.getColumnIndex(IEvent.Columns.Status.name())] = IEvent.Constants.Status_EXPIRED.toString();
                    output.insert(row);
                }
                else if (!expired && active)
                        output.insert(row);

            }
            else if (completed && status.equals(IEvent.Constants.Status_COMPLETED.toString()))
                output.insert(row);
            else if (canceled && status.equals(IEvent.Constants.Status_CANCELED.toString()))
                output.insert(row);

        }

        return output;
    }
}
