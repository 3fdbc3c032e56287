/*
 * Shows, for one event picked in a spinner, either its registered participants or the active users
 * not yet registered, and lets the user invite, remove or message them. onCreateView inflates the
 * layout, wires each button and checkbox, then fills the spinner through loadEvents. Most actions
 * end in refresh, which reads the two checkboxes and rebuilds the list through showParticipants.
 * The selected event id is not held here but read and written through EventListFragment, so other
 * tabs share it, and each participant change marks EventListFragment as changed. Data access goes
 * through the BusinessLogic built in onCreateView, so refresh and the handlers rely on that method
 * having run.
 */
package mirerix.event;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import mirerix.MirerixException;
import mirerix.android.AndroidDevice;
import mirerix.android.Global;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.attendance.UserStatus;
import mirerix.android.widget.ComboWidget;
import mirerix.android.widget.ImageViewWidget;
import mirerix.android.widget.ListWidget;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IEvent;
import mirerix.logic.IParticipant;
import mirerix.logic.IPeople;
import mirerix.logic.IUsers;
import mirerix.util.Date;
import mirerix.util.MemoryTable;

import welronia.visualization.Dialogs;

/** Event Participant List Fragment. May contain both the Participants and Non-participants list. 
 * User must check the Non-Participants check box to view non-participants.
 * Only active users are shown as non-participants. 
 */
public class EventParticipantFragment extends Fragment implements IFragment, AdapterView.OnItemSelectedListener
{
  /**
   * Created in onCreateView with Global.ConnectionKey; every load, invite, delete and status query
   * in this class goes through it.
   */
  private BusinessLogic blogic_;
  private ImageViewWidget btnTrash_;
  private ComboWidget comboWidgetEvents_;  
  private ListWidget listViewParticipants_;
  private ImageViewWidget ivwRefresh_, ivwAddParticipants_, ivwSMS_, ivwEmail_;
  /**
   * The inflated root; refresh looks the two checkboxes up through it, so refresh must not run
   * before onCreateView sets it.
   */
  private View view_;
  private Activity activity_;
  /**
   * Display name of the current event, used only to build the message subject in
   * processMessageRequest.
   */
  private String eventName_ = null;  

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view_ = inflater.inflate(R.layout.mirerix_event_invitation_fragment, container, false);
    activity_ = getActivity();
    blogic_ = new BusinessLogic(activity_, Global.ConnectionKey);
    
    btnTrash_ = (ImageViewWidget) view_.findViewById(R.id.btnHistory);
    ivwAddParticipants_ = (ImageViewWidget) view_.findViewById(R.id.btnCheck);
    ivwRefresh_ = (ImageViewWidget) view_.findViewById(R.id.ivwRefresh);
    ivwSMS_ = (ImageViewWidget) view_.findViewById(R.id.ImageViewWidgetSMS);
    ivwEmail_ = (ImageViewWidget) view_.findViewById(R.id.ImageViewWidgetEmail);

    QuickUtil.showHelp(view_, R.id.imageViewHelp, "Select an event from this spinner. The list of participants will be displayed in the bottom list. If there are no participants displayed then you can add participants by selecting the Non-Participants check box. Then check the non-participants you would like to invite and hit participant add button.");
    AutoCompleteTextView autoCompleteTextViewUser = (AutoCompleteTextView) view_.findViewById(R.id.autoCompleteTextViewUser);
    listViewParticipants_ = (ListWidget) view_.findViewById(R.id.listWidgetUsers);
    
    comboWidgetEvents_ = (ComboWidget) view_.findViewById(R.id.comboWidgetEvents);
    // Picking an event stores its key as the shared event id before refresh, because refresh and
    // every later handler read the id back through getEventId rather than from the spinner.
    comboWidgetEvents_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        ComboWidget.ComboItem item = (ComboWidget.ComboItem) comboWidgetEvents_.getSelectedItem();
        final String eventid = item.Key;  

        setEventId(eventid);
        eventName_ = item.Value;
        EventListFragment.setChanged(activity_, true);
        refresh(eventid);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });

    // A long press opens the status view for that user in the current event; the task passed in
    // only does work in onPostExecute, where it marks the event list changed and reloads this
    // list.
    listViewParticipants_.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
      {
        ListWidget.ListItem item = (ListWidget.ListItem) listViewParticipants_.getItemAtPosition(position);
        UserStatus us = new UserStatus(activity_, getEventId(), item.Key);
        try
        {
          us.populate();
          us.show(0, new AsyncTask()
          {
            @Override
            protected void onPostExecute(Object result)
            {
              EventListFragment.setChanged(activity_, true);
              refresh(getEventId());
              super.onPostExecute(result);
            }

            @Override
            protected Object doInBackground(Object... params)
            {
              return null;
            }
          });
        }
        catch (MirerixException e)
        {
          Dialogs.openError(activity_, e.getLocalizedMessage());
        }
        // Returning false leaves the long click unconsumed.
        return false;
      }
    });

    // Deletes each row that getListItems(true, false) returns, the same call the add handler
    // treats as the checked rows, then reloads once after the loop.
    btnTrash_.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // The event is forwarded to the widget's own onTouchEvent because this listener returns
        // true and so consumes it.
        btnTrash_.onTouchEvent(event);
        int action = event.getAction();
        try
        {
          // Acting only on ACTION_UP runs the deletion once per tap, not on the down or move
          // events of the same gesture.
          if (action == MotionEvent.ACTION_UP)
          {
            ListWidget.ListItem[] items = listViewParticipants_.getListItems(true, false);
            for (int i = 0; i < items.length; i++)
            {
              // A participant object is fetched per row; if one delete throws, the rows before it
              // stay deleted and the refresh after the loop is skipped.
              IParticipant sp = blogic_.getParticipant(false);
              sp.delete(getEventId(), items[i].Key);  
              EventListFragment.setChanged(activity_, true);
            }
            refresh(getEventId());
            return true;            
          }
        }
        catch (MirerixException e)
        {
          Dialogs.openError(activity_, e.getLocalizedMessage());            
        }
        return true;
      }
    });
    
    // Reloads the spinner from storage; loadEvents clears it first, so repeated taps do not
    // duplicate entries.
    ivwRefresh_.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        ivwRefresh_.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP)
        {
          loadEvents();
        }
        return true;
      }
    });    
    
    ivwSMS_.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        ivwSMS_.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP)
        {
          processMessageRequest(true);
        }
        return true;
      }
    });
    
    ivwEmail_.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        ivwEmail_.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP)
        {
          processMessageRequest(false);
        }
        return true;
      }
    });
    
    // Invites each checked user by writing a participant record with status INVITED and the
    // current date; consumed becomes false when nothing is saved because the event is "default" or
    // an error occurs.
    ivwAddParticipants_.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        boolean consumed = true;
        ivwAddParticipants_.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP)
        {
          ListWidget.ListItem[] items = listViewParticipants_.getListItems(true, false);
          // No checked rows means nothing to add, so only an info dialog is shown and the touch
          // still counts as consumed.
          if (items.length == 0)
          {
            Dialogs.openInfo(activity_, "Do not highlight, but select the check box of the user(s) you would like to add. You have checked none.");
          }
          else
          {
            try
            {
              String eventid = getEventId();
              if (!eventid.equals("default"))
              {
                for (int i = 0; i < items.length; i++) 
                {
                  // A serial is requested per user and event before the record is written, and
                  // stored in the Serial column with it.
                  String serial = blogic_.getParticipant(false).getParticipantSerial(eventid, items[i].Key);
                  ContentValues values = new ContentValues();
                  values.put(IParticipant.Columns.EventId.name(), eventid);
                  values.put(IParticipant.Columns.RegDate.name(), new Date().toString());
                  values.put(IParticipant.Columns.Serial.name(), serial);
                  values.put(IParticipant.Columns.Status.name(), IParticipant.Constants.Status_INVITED.toString());
                  values.put(IParticipant.Columns.UserId.name(), items[i].Key);
                  blogic_.doParticipant(eventid, values, false, false);
                  EventListFragment.setChanged(activity_, true);
                }
                // The list is rebuilt once, after all users are written, so the new participants
                // move out of the non-participant view.
                refresh(eventid);
              }
              else
              {
                Dialogs.openInfo(activity_, "By default all participants are part of this event. There is no need to add participants into this event.");
                consumed = false;
              }
            }
            catch (MirerixException e)
            {
              Dialogs.openError(activity_, e.getLocalizedMessage());
              consumed = false;
            }
          }
        }
        return consumed;
      }
    });

    QuickUtil.showHelp(view_, R.id.imageViewHelp, "Use this screen to add/remove participants for the event. Initially, when the event does not have any participants, choose the Non-Participants option to view the available users who you would like to invite to the event. You can remove a participants after selecting the user and then hitting the Trash icon.");
    listViewParticipants_.attachFilter(autoCompleteTextViewUser);

    // The two boxes act as a pair: clicking one unchecks the other, so after any click at most one
    // is checked, and none if the user unchecks the checked one, which leaves the list empty.
    final CheckBox checkBoxParticipants = (CheckBox) view_.findViewById(R.id.checkBoxEnrolled);
    final CheckBox checkBoxNonParticipants = (CheckBox) view_.findViewById(R.id.checkBoxNotEnrolled);

    checkBoxParticipants.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // SMS and email buttons are shown only for the participant view, since messages go to
        // enrolled participants.
        ivwSMS_.setVisibility(View.VISIBLE);
        ivwEmail_.setVisibility(View.VISIBLE);
        checkBoxNonParticipants.setChecked(false);
        refresh(getEventId());
      }
    });
    
    checkBoxNonParticipants.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ivwSMS_.setVisibility(View.INVISIBLE);
        ivwEmail_.setVisibility(View.INVISIBLE);

        checkBoxParticipants.setChecked(false);
        refresh(getEventId());
      }
    });

    // Filling the spinner here selects the shared event id, which sets up the first list.
    loadEvents();
    return view_;
  }
  
  /**
   * sms picks the channel: SMS needs telephony supported and enabled, email needs network
   * supported and enabled; each failure shows a dialog and stops before any compose view is built.
   */
  private void processMessageRequest(final boolean sms)
  {
    
    if (sms && !AndroidDevice._IsTelSupported)
      Dialogs.openInfo(activity_, "Your device does not support SMS.");
    else if (sms && !AndroidDevice._IsTelEnabled)
      Dialogs.openInfo(activity_, "Your device does not have SMS/Telephony enabled.");
    else
    {
      boolean hasNet = true;
      String errs = "";
      if (!sms)
      {
        if (!AndroidDevice._IsNetSupported)
        {
          errs += "Your device does not have network support.";
          hasNet = false;
        }
        else if (!AndroidDevice._IsNetEnabled)
        {
          errs += "Your device network is not enabled.";
          hasNet = false;
        }
      }
      
      if (!hasNet)
      {
        Dialogs.openError(activity_, errs);
        return;
      } 
      
      // Captured once, before the dialog opens, so checking rows while it is open does not change
      // the recipients.
      final ListWidget.ListItem[] checkedItems = listViewParticipants_.getListItems(true, false);     
      View vv = QuickUtil.inflate(activity_, R.layout.mirerix_event_sms);
      final ComboWidget cw = (ComboWidget) vv.findViewById(R.id.comboWidgetParticipantStatus);      
      ComboWidget.ComboItem item;
      // This entry is offered only when at least one row is checked. When it is absent, every
      // later entry sits one position earlier in the combo, and the action shifts the index back.
      if (checkedItems.length > 0)
      {
        item = new ComboWidget.ComboItem();
        item.Value = "Checked Participants Only";
        item.Icon = android.R.drawable.sym_contact_card;
        cw.add(item);
      }
      item = new ComboWidget.ComboItem();
      item.Value = "Uninformed Participants Only";
      item.Icon = android.R.drawable.sym_action_call;
      cw.add(item);
      
      ComboWidget.ComboItem item1 = new ComboWidget.ComboItem();
      item1.Value = "All Enrolled Participants";
      item1.Icon = android.R.drawable.sym_call_outgoing;
      cw.add(item1);
      cw.setSelection(0);
      // The $...$ placeholders stay in the text the user may edit, and the edited text is passed
      // as the body to BusinessLogic.sendMessage.
      String message = "$NAME$, You are invited to the event '$EVENT$' on $DATE$. Register by sending the code below by SMS:\n\n$SERIAL$";
      
      final EditText msg = (EditText) vv.findViewById(R.id.editTextParticipantNote);
      msg.setText(message);
      
      // Only onPostExecute does work; it reads the combo and message box when it runs, so whatever
      // the user chose in the dialog by then is what gets sent.
      AsyncTask action = new AsyncTask()
      {
        int index_;
        @Override
        protected Object doInBackground(Object... params)
        {
          return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
          // Maps the position onto a fixed scale: 0 checked only, 1 uninformed, 2 all enrolled.
          // With two checked rows, position 1 gives 1; with none, the first entry is absent, so
          // position 0 gives 0 + 1 = 1 and position 1 gives 2.
          index_ = cw.getSelectedItemPosition() + (checkedItems.length > 0 ? 0 : 1);
          System.out.println(index_ + "");
          ArrayList<String> chkParts = new ArrayList<String>();
          for (int i = 0; i < checkedItems.length; i++)
            chkParts.add(checkedItems[i].Key);
          
          // With no checked rows index_ can be 0 only if the combo reports position -1, that is no
          // selection.
          if (checkedItems.length == 0 && index_ == 0)
            Dialogs.openError(activity_, "Please mark the check box to choose the participants to send any message.");
          else
          {
            boolean all = false;
            IParticipant.Constants status = IParticipant.Constants.Status_INVITED;
            // For index_ 1 and 2 the explicit recipient list is dropped; index_ 1 keeps status
            // INVITED and all false, while index_ 2 clears status and sets all to true.
            if (index_ > 0)
              chkParts = null;
            
            if (index_ == 2)
            {
              all = true;
              status = null;
            }

            try
            {
              String body = msg.getText().toString();
              // eventName_ is set in loadEvents and whenever an event is picked in the spinner, so
              // it names the currently selected event.
              String subject = "Invitation for " + eventName_;                
              BusinessLogic.sendMessage(activity_, getEventId(), subject, body, sms, chkParts, status, all);
            }
            catch (MirerixException e)
            {
              Dialogs.openError(activity_, e.getLocalizedMessage());
            }
          }
          
          super.onPostExecute(result);
        }
      };
      
      // The compose view and the send task go to the floating dialog; the task's onPostExecute
      // holds all the sending.
      QuickUtil.openFloatingDialog(activity_, "Send Message To", vv, 0, true, action);
    }
    
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }

  /**
   * Rebuilds the spinner from the event list and reselects the shared id; the matching row also
   * sets eventName_, so the name stays in step with the stored id.
   */
  private void loadEvents()
  {
    try
    {
      comboWidgetEvents_.removeAll();
      // The boolean flags go to BusinessLogic unchanged and decide which events are listed.
      MemoryTable mt = blogic_.getEventList(false, false, true, false, false, false);
      for (int i = 0; i < mt.rowCount(); i++)
      {
        Object[] row = mt.fetch(i);
        ComboWidget.ComboItem item = new ComboWidget.ComboItem();
        item.Key = (String) row[mt.getColumnIndex(IEvent.Columns.EventId.name())];
        item.Value = (String) row[mt.getColumnIndex(IEvent.Columns.Name.name())];
        item.Status = (String) row[mt.getColumnIndex(IEvent.Columns.Status.name())];
        comboWidgetEvents_.add(item);
        if (item.Key.equals(getEventId()))
          eventName_ = item.Value;
      }
      QuickUtil.selectCombo(comboWidgetEvents_, getEventId());
    }
    catch (MirerixException e)
    {
      Dialogs.openError(activity_, e.getLocalizedMessage());
    }
  }
  
  /**
   * Fills the list from up to two sources: registered participants when participated is true and
   * active users without a registration when unparticipated is true; an error leaves the list
   * cleared and shows a dialog.
   */
  private void showParticipants(boolean participated, boolean unparticipated)
  {
    try
    {
      listViewParticipants_.removeAll();
      MemoryTable mt;
      String userid, fullname, status, desc, info;
      ListWidget.ListItem item;
      /** User ids already added to the list, so no user is listed twice. */
      HashSet<String> set = new HashSet<String>();
      /** Load Participants */
      if (participated)
      {
        mt = blogic_.getParticipant(false).getRegisteredParticipants(getEventId());
        if (mt != null)
        {
          for (int i = 0; i < mt.rowCount(); i++)
          {
            Object[] row = mt.fetch(i);
            userid = (String) row[mt.getColumnIndex(IPeople.Columns.UserId.name())];
            fullname = (String) row[mt.getColumnIndex(IPeople.Columns.FullName.name())];
            status = (String) row[mt.getColumnIndex(IParticipant.Columns.Status.name())];
            desc = (String) row[mt.getColumnIndex(IParticipant.Columns.RegDate.name())];
            // The registration date becomes a label by status; for example INVITED with date d
            // gives " Invited On: d", and a status matching none of the five keeps the bare date.
            if (status.equals(IParticipant.Constants.Status_INVITED.toString()))
              desc = " Invited On: " + desc;
            else if (status.equals(IParticipant.Constants.Status_ACCEPTED.toString()))
              desc = " Registered On: " + desc;
            else if (status.equals(IParticipant.Constants.Status_SMS.toString()))
              desc = " Invited by SMS On: " + desc;
            else if (status.equals(IParticipant.Constants.Status_EMAIL.toString()))
              desc = " Invited by Email On: " + desc;
            else if (status.equals(IParticipant.Constants.Status_REJECTED.toString()))
              desc = " Rejected On: " + desc;

            info = (String) row[mt.getColumnIndex(IParticipant.Columns.Serial.name())];
            item = new ListWidget.ListItem();
            item.Key = userid;
            item.Value = fullname;
            item.Status = status;
            item.Description = desc;
            item.Info = info;
            listViewParticipants_.add(item);  
            set.add(userid);
          }
        }
      }

      /** Load non-participating */
      if (unparticipated)
      {
        // Registered user ids for the event are collected, then matching rows are deleted from the
        // active user table, so only unregistered users remain.
        mt = blogic_.getUser(false).getActiveUserDetails();
        MemoryTable mt2 = blogic_.getParticipant(false).getRegisteredParticipants(getEventId());
        final HashSet<String> userids = new HashSet<String>();
        
        if (mt2 != null && mt != null)
        {
          for (int i = 0; i < mt2.rowCount(); i++)
          {
            userid = (String) mt2.fetch(i)[mt2.getColumnIndex(IUsers.Columns.UserId.name())];
            userids.add(userid);
          }

          for (int i = 0; i < mt.rowCount(); i++)
          {
            // Once every registered id has been matched and removed, no row left can match, so the
            // scan stops early.
            if (userids.size() == 0)
              break;
            
            userid = (String) mt.fetch(i)[mt.getColumnIndex(IUsers.Columns.UserId.name())];
            if (userids.contains(userid))
            {
              // Deleting row i moves the next row into slot i; the decrement makes the loop
              // examine that row rather than skip it. Removing the id also keeps the early stop
              // above accurate.
              mt.delete(i);
              i--;
              userids.remove(userid);
            }
          }
        }

        if (mt != null)
        {
          for (int i = 0; i < mt.rowCount(); i++)
          {
            Object[] row = mt.fetch(i);
            userid = (String) row[mt.getColumnIndex(IPeople.Columns.UserId.name())];
            
            // The set holds users already listed by the participant pass, so no user is added
            // twice.
            if (!set.contains(userid))
            {
              fullname = (String) row[mt.getColumnIndex(IPeople.Columns.FullName.name())];
              status = (String) row[mt.getColumnIndex(IUsers.Columns.Status.name())];
              desc = " Created On: " + (String) row[mt.getColumnIndex(IPeople.Columns.CreateDate.name())];
              info = " UNINVITED ";
              item = new ListWidget.ListItem();
              item.Key = userid;
              item.Value = fullname;
              item.Status = status;
              item.Description = desc;
              item.Info = info;
              // Marks the row as a candidate for inviting, unlike participant rows, which get no
              // Check label.
              item.Check = "Invite";
              listViewParticipants_.add(item);
              set.add(userid);
            }
          }
        }        
      }
      // Called once after all rows are added, so the widget redraws once per rebuild.
      listViewParticipants_.refresh();
    }
    catch (MirerixException e)
    {
      Dialogs.openError(activity_, e.getLocalizedMessage());
    }
  }  
  
  @Override
  public void onResume()
  {
    // Runs before super.onResume, so the list shows the current shared event each time the
    // fragment comes back.
    refresh(getEventId());
    super.onResume();
  }
  
  /**
   * Returns true only when a list was rebuilt: the spinner is loaded if empty, a toast appears if
   * it is still empty, and the list is shown only when selecting eventid leaves a valid position.
   */
  public boolean refresh(String eventid)
  {
    boolean shown = false;
    if (comboWidgetEvents_.getCount() == 0)
      loadEvents();
    if (comboWidgetEvents_.getCount() == 0)
      Toast.makeText(activity_, "There are no events created. Please create event first.", Toast.LENGTH_LONG).show();
    else
    {
      // Selecting the combo entry first makes the spinner show the same event as the list built
      // below.
      QuickUtil.selectCombo(comboWidgetEvents_, eventid);
      int index = comboWidgetEvents_.getSelectedItemPosition();
      if (index >= 0)
      {
        boolean enrolled = ((CheckBox) view_.findViewById(R.id.checkBoxEnrolled)).isChecked();
        boolean notenrolled = ((CheckBox) view_.findViewById(R.id.checkBoxNotEnrolled)).isChecked();
  
        showParticipants(enrolled, notenrolled);
        shown = true;
      }
    }
    return shown;
  }

  public void onChangeLocale()
  {
    
  }

  public void onTabSelected(int position)
  {
    // The spinner is null until onCreateView has run, so selecting the tab before that does
    // nothing.
    if (comboWidgetEvents_ != null)
    {      
      try
      {
        final String eventid = EventListFragment.getEventId(activity_);
        ComboWidget.ComboItem item = (ComboWidget.ComboItem) comboWidgetEvents_.getSelectedItem();

        // The list is rebuilt only when another tab changed the shared event id, not on every tab
        // switch.
        if (!eventid.equals(item.Key))
          refresh(eventid);
      }
      catch (Exception e)
      {
        // Any exception here, not only MirerixException, is shown as an error dialog and does not
        // leave this method.
        Dialogs.openError(activity_, e.getLocalizedMessage());
      }
    }
  }

  private void setEventId(String eventid)
  {
    // The id is kept by EventListFragment per activity, so this fragment and the event list tab
    // read and write the same value.
    EventListFragment.setEventId(activity_, eventid);
  }
  
  private String getEventId()
  {
    return EventListFragment.getEventId(activity_);
  }
  
  public void onTabUnSelected(int position)
  {
    
  }
}
