/*
 * Tabbed event screen. The constructor registers four pages in order, so Events is tab 0, Manage
 * is 1, Participants is 2 and Report is 3. Tab changes are only passed on to the base class.
 */
package mirerix.android.attendance;

import mirerix.android.PagerTabActivity;
import mirerix.event.EventCreateFragment;
import mirerix.event.EventListFragment;
import mirerix.event.EventParticipantFragment;
import mirerix.event.EventReportFragment;

public class EventActivity extends PagerTabActivity {

	public EventActivity() {
    	EventListFragment elf = new EventListFragment();
    	EventCreateFragment ecf = new EventCreateFragment();
    	EventParticipantFragment eif = new EventParticipantFragment();
    	EventReportFragment erf = new EventReportFragment();
		
    	add("Events", elf);
    	add("Manage", ecf);
    	add("Participants", eif);
    	add("Report", erf);
	}
	@Override
	public void onTabChanged(int position) {
		super.onTabChanged(position);
		
	}
	
}
