package mirerix.schedule;

import java.util.Timer;
import java.util.TimerTask;

import mirerix.util.Date;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/** Represents a scheduled task */
public class ScheduledTask extends TimerTask implements Runnable {
	private static int instances_ = 0;
	/**
	 * The name takes the counter value before the constructor increments it, so the first
	 * default-named task is ScheduledTask_0.
	 */
	private String name_ = "ScheduledTask_" + instances_;
	private Timer scheduler_ = null;
	/** What the timer runs: a cancelled TimerTask cannot be scheduled again, so each timer gets a new one */
	private TimerTask timerTask_ = null;
	private Runnable runnable_ = null;
	private Thread thread_ = null;
	private boolean stopped_ = false;
	private long count_ = 0;
	private String tag_ = "common";

	/** no schedule defined */
	public static final int SCHEDULE_NONE =0;

	/** schedule once */
	public static final int SCHEDULE_ONCE = 1;

	/** schedule periodic */
	public static final int SCHEDULE_PERIODIC = 2;

	/** schedule delayed */
	public static final int SCHEDULE_DELAYED = 3;

	/** schedule delayed and periodic */
	public static final int SCHEDULE_DELAYED_PERIODIC = 4;

	/** schedule fixed rate periodic */
	public static final int SCHEDULE_FIXED_RATE = 5;

	/** schedule fixed rate delayed periodic */
	public static final int SCHEDULE_FIXED_RATE_DELAYED = 6;

	/** schedule at startup of certain date and period */
	public static final int SCHEDULE_DATE_PERIODIC = 7;

	private int scheduleType_ = SCHEDULE_NONE;

	private Date date_ = null;
	private long period_ = 0;
	private long delay_ = 0;

	/** scheduled task xml tag */
	public static final String XML_TAG = "scheduled.task";

	/** Constructs a simple scheduled task */
	public ScheduledTask()
	{
		instances_  += 1;
	}

	/** Create this task with a name */
	public ScheduledTask(String pName)
	{
		name_ = pName;
		instances_ += 1;
	}

	/** Create this object from xml parser */
	public ScheduledTask(XMLParser xml) throws XMLParserException {
		XMLStreamReader reader = xml.getReader();
		boolean valid = false;
		try {
			String stemp;
			while (reader.hasNext()){
				if (reader.isStartElement()) {
					if (reader.getLocalName().equalsIgnoreCase(XML_TAG)) {
						valid = true;
						name_ = reader.getAttributeValue(null, "name");
						tag_ = reader.getAttributeValue(null, "tag");
						stemp = reader.getAttributeValue(null, "date");
						if (stemp != null) {
							date_ = new Date(stemp);
						}
						stemp = reader.getAttributeValue(null, "period");
						if (stemp != null) {
							// Period and delay are held in seconds, and the schedule methods
							// multiply them by 1000.
							period_ = Long.valueOf(stemp).longValue();
						}
						stemp = reader.getAttributeValue(null, "delay");
						if (stemp != null) {
							delay_ = Long.valueOf(stemp).longValue();
						}
						stemp = reader.getAttributeValue(null , "type");
						// The type attribute is required, and a missing one throws inside the try
						// and is rethrown as XMLParserException; name and tag come back null when
						// absent.
						scheduleType_ = Integer.valueOf(stemp).intValue();
						reader.next();
					}
					else {
						reader.next();
					}
				}
				else if (reader.isEndElement()){
					// The first end element ends parsing, and it is invalid unless a
					// scheduled.task start element came before it.
					if (!valid) {
						throw new XMLParserException("@XML.INVALID");
					}
					reader.next();
					break;
				}
				else {
					reader.next();
				}
			}
		}
		catch (Exception e) {
			throw new XMLParserException("@XML.INVALID=" + e.getMessage());
		}
	}
	
	/** Sets the task to run */
	public void setTask(Runnable pRunnable) {
		runnable_ = pRunnable;
	}

	/** Gets the task */
	public Runnable getTask() {
		return runnable_;
	}

	/** resets task data and properties. It can be scheduled again */
	public void reset() {
		// The task is cancelled first, and stop then cancels the timer only if one exists; type,
		// name, tag and count are kept.
		cancel();
		stop();
		if (thread_ != null) {
			thread_ = null;
		}
		date_ = null;
		period_ = 0;
		delay_ = 0;
	}

	/** Returns true if this schedule has been stopped */
	public boolean isStopped() {
		return stopped_;
	}

	/** Called by the timer. Creates a new thread on the task runnable */
	public void run() {
		// mark how many times this scheduler has run
		count_ += 1;
		// run the assigned task
		if (runnable_ != null && (thread_ == null || !thread_.isAlive())) {
			thread_ = new Thread(runnable_);	
			thread_.start();
		}

	}

	/** Gets the name of this scheduler. */
	public String getName() {
		return name_;
	}

	/** Sets the name of this scheduler */
	public void setName(String pName) {
		name_ = pName;
	}

	/** Stops the scheduled task */
	public void stopTask() {
		// This only drops the reference and does not interrupt the thread, so isTaskRunning
		// reports false from then on.
		if (thread_ != null) {
			thread_ = null;
		}
	}

	/** Returns true if the scheduled task is running */
	public boolean isTaskRunning() {
		return thread_ !=  null ? thread_.isAlive() : false;
	}
	/** Cancels the runs of the current timer, which runs this task through timerTask_ */
	public boolean cancel() {
		return timerTask_ != null ? timerTask_.cancel() : super.cancel();
	}
	/** Stops the scheduler */
	public void stop() {
		// Nothing happens without a timer, and this is the only place stopped_ becomes true.
		if (scheduler_ != null ) {
			cancel();
			scheduler_.cancel();
			System.gc();
			stopped_ = true;
			scheduler_ = null;

		}
	}

	/** Starts the timer if necessary */
	private void startTimer() {
		// Each task owns one lazily created Timer, which is reused by every schedule call until
		// stop.
		if (scheduler_ == null) {
			scheduler_ = new Timer();
			timerTask_ = new TimerTask() {
				public void run() {
					ScheduledTask.this.run();
				}
			};
			stopped_ = false;
		}
	}

	/** Gets the call count */
	public long callCount() {
		return count_;
	}

	/** Sets the schedule properties */
	public void setSchedule(Date pDate, long pDelay, long pPeriod) {
		date_ = pDate;
		delay_ = pDelay;
		period_ = pPeriod;	
		// Branch order decides the type; for example (date,0,0) gives ONCE, (null,5,0) DELAYED,
		// (null,5,60) DELAYED_PERIODIC, (date,0,60) PERIODIC and (date,5,60) DATE_PERIODIC. This
		// only records the type, and schedule() does the scheduling.
		if (date_ != null && delay_ == 0 && period_ == 0) {
			scheduleType_ = SCHEDULE_ONCE;
		}
		else if (date_ == null && delay_ != 0 && period_ == 0) {
			scheduleType_ = SCHEDULE_DELAYED;
		}
		else if (date_ == null && delay_ > 0 && period_ > 0) {
			scheduleType_ = SCHEDULE_DELAYED_PERIODIC;
		}
		else if (delay_ == 0 && period_ > 0) {
			scheduleType_ = SCHEDULE_PERIODIC;
		}
		else if (date_ != null && period_ > 0) {
			scheduleType_ = SCHEDULE_DATE_PERIODIC;
		}
		else {
			scheduleType_ = SCHEDULE_NONE;
		}
	
	}

	/** Schedules execution of the TimerTask at time. */
	public void schedule(Date pTime) {
		startTimer();
		date_ = pTime;
		period_ = 0;
		delay_ = 0;
		scheduler_.schedule(timerTask_, date_.getJavaDate());
		scheduleType_ = SCHEDULE_ONCE;
	}

	/** Schedules execution of the TimerTask at the first time (now if null), and subsequently at a fixed rate of period seconds.
     * @param pFirstTime
     * @param pPeriod
	 */
	public void schedule(Date pFirstTime, long pPeriod) {
		startTimer();
		date_ = pFirstTime;
		period_ = pPeriod;
		delay_ = 0;
		// A null first time means the first run starts now.
		java.util.Date date = (date_ == null ? new java.util.Date() : date_.getJavaDate());
		// Seconds become milliseconds here, so a period of 60 gives 60000.
		scheduler_.scheduleAtFixedRate(timerTask_, date, period_ * 1000);
		scheduleType_ = SCHEDULE_PERIODIC;
	}

	/** Schedules execution of the TimerTask after delay seconds have passed */
	public void schedule(long pDelay) {
		startTimer();
		date_ = null;
		period_ = 0;
		delay_ = pDelay;
		scheduler_.schedule(timerTask_, delay_*1000);
		scheduleType_ = SCHEDULE_DELAYED;
	}

	/** Schedules execution of the TimerTask after delay seconds have passed and every period seconds after that */
	public void schedule(long pDelay, long pPeriod) {
		startTimer();
		date_ = null;
		delay_ = pDelay;
		period_ = pPeriod;
		scheduler_.schedule(timerTask_, delay_*1000, period_*1000);
		scheduleType_ = SCHEDULE_DELAYED_PERIODIC;
	}

	/**  Schedules execution of the TimerTask with fixed-rate execution */
	public void scheduleAtFixedRate(Date pFirstTime, long pPeriod) {
		startTimer();
		date_ = pFirstTime;
		period_ = pPeriod;
		delay_ = 0;
		scheduler_.scheduleAtFixedRate(timerTask_, date_.getJavaDate(), period_*1000);
		scheduleType_ = SCHEDULE_FIXED_RATE;
	}

	/** Schedules execution of the TimerTask with fixed-rate execution */
	public void scheduleAtFixedRate(long pDelay, long pPeriod) {
		startTimer();
		date_ = null;
		delay_ = pDelay;
		period_ = pPeriod;
		scheduler_.scheduleAtFixedRate(timerTask_, delay_*1000, period_*1000);
		scheduleType_ = SCHEDULE_FIXED_RATE_DELAYED;
	}

	/** Sets the schedule using data described by the date after delay and repeating every period seconds */
	public void schedule() {
		switch (scheduleType_) {
		// With no schedule type set, this stops the timer instead of scheduling.
		case SCHEDULE_NONE:
			stop();
			break;
		case SCHEDULE_ONCE:
			schedule(date_);
			break;
		case SCHEDULE_PERIODIC:
		// DATE_PERIODIC reuses the periodic call, which ignores delay and rewrites the type to
		// PERIODIC.
		case SCHEDULE_DATE_PERIODIC:
			schedule(date_, period_);
			break;
		case SCHEDULE_DELAYED:
			schedule(delay_);
			break;
		case SCHEDULE_DELAYED_PERIODIC:
			schedule(delay_, period_);
			break;
		case SCHEDULE_FIXED_RATE:
			scheduleAtFixedRate(date_, period_);
			break;
		case SCHEDULE_FIXED_RATE_DELAYED:
			scheduleAtFixedRate(delay_, period_);
			break;
		}
	}

	/** Gets a description of the schedule type */
	private String getScheduleDescription(int pType) {
		return (pType == SCHEDULE_NONE ? "NONE" : (pType == SCHEDULE_ONCE ? "ONCE" : (pType == SCHEDULE_PERIODIC ? "PERIODIC" :(pType == SCHEDULE_DATE_PERIODIC ? "DATE PERIODIC" :
							(pType == SCHEDULE_DELAYED ? "DELAYED" : (pType == SCHEDULE_DELAYED_PERIODIC ? "DELAYED PERIODIC" : (pType == SCHEDULE_FIXED_RATE ? "FIXED RATE" : (pType == SCHEDULE_FIXED_RATE_DELAYED ? "FIXED RATE DELAYED" : "UNKNOWN"))))))));
	}
	
	/** Converts object to string representation */
	public String toString() {
		String s = "[ScheduledTask: " + name_ + ": {";
		if (date_ != null) {
			s += "Date: " + this.date_ + ", ";
		}
		s += "Delay: " + delay_ + "ms";
		s += ", Period: " + period_ + "ms";
		if (runnable_ != null) {
			s += ", TASK ASSIGNED";
		}
		if (tag_ != null) {
			s+= ", tag: " + tag_;
		}
		s+= ", Schedule: " + getScheduleDescription(scheduleType_);
		s+= "}]";
		return s;
	}

	/** Gets the schedule period */
	public long getPeriod() {
		return period_;
	}

	/** Gets the schedule delay */
	public long getDelay() {
		return delay_;
	}

	/** Gets date */
	public Date getDate() {
		return date_;
	}

	/** Gets the schedule type */
	public int getScheduleType() {
		return scheduleType_;
	}

	/** Gets xml representation */
	public String toXML() {
		String s = "<" + XML_TAG + " name=\"" + name_ + "\"";
		// Zero period or delay is left out, and the XML constructor reads an absent value back as
		// 0.
		if (period_ > 0) {
			s+= " period=\"" + period_ + "\"";
		}
		if (delay_ > 0) {
			s += " delay=\"" + delay_ + "\"";
		}
		if (date_ != null) {
			s+= " date=\"" + date_ + "\"";
		}
		// adds schedule type
		s+= " type=\"" + scheduleType_ + "\"";

		// adds tag
		if (tag_ != null) {
			s+= " tag=\"" + tag_ + "\"";
		}
		s+= "/>";
		return s;
	}

	/** Checks if this schedule is equal to the other */
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof ScheduledTask) {
			ScheduledTask task = (ScheduledTask) obj;
			// A null date on this side matches any date, and this task's name must be non-null.
			equals = ((getDate() == null || getDate().equals(task.getDate())) && getPeriod() == task.getPeriod() && getDelay() == task.getDelay() && getScheduleType() == task.getScheduleType()
					&& getName().equals(task.getName()));
		}
		return equals;
	}

	/** Returns true if both scheduled task are equal and have the same tag */
	public boolean equalsWithTag(ScheduledTask task) {
		// This task's tag must be non-null, which the XML constructor does not ensure.
		return (equals(task) && getTag().equals(task.getTag()));
	}

	/** Sets a tag for this scheduled task */
	public void setTag(String pTag) {
		tag_ = pTag;
	}

	/** Gets the tag for this scheduled task */
	public String getTag() {
		return tag_;
	}
	
	/** Tag for self settings */
	public static final String COMMON_TAG = "common";
}
