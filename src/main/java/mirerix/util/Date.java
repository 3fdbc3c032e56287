/*
 * Models a local date-time as separate year, month, day, hour, minute, second, millisecond and
 * whole-hour zone fields, with parsing, formatting, comparison and calendar arithmetic. Values
 * come in through the constructors, either from text checked against regular expressions or from
 * java.util.Calendar. Arithmetic follows one round trip: loadCalendar builds a Calendar in the JVM
 * default zone from the fields, the Calendar does the work, and storeCalendar copies its fields
 * back. Because that round trip rewrites zone_ from the default zone, a zone set by parsing or by
 * setZoneOffset lasts only until the next add or set call. The zone_ field never affects millis,
 * comparison or equality.
 */
package mirerix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Mutable local date-time kept as separate fields: month_ 1 to 12, fraction_ in milliseconds,
 * zone_ in whole hours. Arithmetic goes through java.util.Calendar in the default zone.
 */
public class Date implements Comparable, Cloneable {
   
   /**
    * Each text pattern is applied with String.matches, so the whole trimmed input must match. Date
    * parts may be separated by a hyphen or an en dash, and month, day, hour, minute and second may
    * have one or two digits.
    */
   private static final String DATETIME_PATTERN              = "[0-9][0-9][0-9][0-9]" +
                                                               "(-|\u2013)(0?[1-9]|1[0-2])" +
                                                               "(-|\u2013)(0?[1-9]|[12][0-9]|3[01])" +
                                                               "[ ]([0-1]?[0-9]|2[0-3]):[0-5]?[0-9]:[0-5]?[0-9](\\.[0-9]+)?";
  /**
   * Same as the date-time form, followed by a signed offset of one or two digits read as whole
   * hours.
   */
  private static final String DATETIMEZONE_PATTERN            = "[0-9][0-9][0-9][0-9]" +
                                                                "(-|\u2013)(0?[1-9]|1[0-2])" +
                                                                "(-|\u2013)(0?[1-9]|[12][0-9]|3[01])" +
                                                                "[ ]([0-1]?[0-9]|2[0-3]):[0-5]?[0-9]:[0-5]?[0-9](\\.[0-9]+)?"+
                                                                "[\\+|\\-]([0-1]?[0-9])";
  /**
   * Exactly eight digits with a two-digit month and day. The string constructor uses this to tell
   * a compact date from an all-digit epoch value, so "12345678" (month 56) is read as
   * milliseconds.
   */
  private static final String DATETIME_PATTERN_COMPACT      = "[0-9][0-9][0-9][0-9]" +
                                                               "(0[1-9]|1[0-2])" +
                                                               "(0[1-9]|[12][0-9]|3[01])";
  private static final String NANO_PATTERN                  = "[0-9]+";
  private static final String DATE_PATTERN                  = "[0-9][0-9][0-9][0-9]" +
                                                               "(-|\u2013)(0?[1-9]|1[0-2])" +
                                                               "(-|\u2013)(0?[1-9]|[12][0-9]|3[01])";
  private static final String ZONE_PATTERN                  = "[\\+|\\-]([0-1]?[0-9])";
  private static final String TIME_PATTERN                  = "([0-1]?[0-9]|2[0-3]):[0-5]?[0-9]:[0-5]?[0-9](\\.[0-9]+)?";

  public  static final long   serialVersionUID              = SerialVersionUID.GENERATE(Date.class);

  public  static final int  SECONDS_PER_YEAR    = 0x1e13380;
  public  static final int  SECONDS_PER_DAY     = 0x15180;
  public  static final int  SECONDS_PER_HOUR    = 0xe10;
  public  static final int  SECONDS_PER_MINUTE  = 60;
  public  static final long MILLIS_PER_WEEK     = 604800000L;
  /**
   * MILLIS_PER_MONTH is 30 * MILLIS_PER_DAY and MILLIS_PER_YEAR is 365 * MILLIS_PER_DAY. Both are
   * fixed spans that ignore month length and leap years, whereas millisPerYear asks the calendar.
   */
  public  static final long MILLIS_PER_MONTH    = 2592000000L;
  public  static final long MILLIS_PER_YEAR     = 31536000000L;
  public  static final long MILLIS_PER_DAY      = 86400000L;
  public  static final long MILLIS_PER_HOUR     = 3600000L;
  public  static final long MILLIS_PER_MINUTE   = 60000L;
  public  static final long MILLIS_PER_SECOND   = 1000L; 


  public final static String MONTHS[]         = { "January", "February", "March", "April", "May", "June",
                                                  "July", "August", "September", "October", "November", "December" };

  /**
   * Starts at Sunday, so Calendar.DAY_OF_WEEK (1 for SUNDAY) minus one indexes it directly.
   */
  public final static String DAY_OF_WEEK[]    = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday","Saturday" };
  /**
   * A static, mutable switch that timestamp reads on every call, so changing it affects every
   * caller in the JVM.
   */
  public    static boolean             ISO_Date        =  false;
  
	/**
	 * Formats the current UTC instant as the digits yyyyMMddHHmmssSSS and parses them as a long.
	 * The result is a fixed-width field number, not epoch milliseconds, and such values still sort
	 * chronologically.
	 */
	public static final long currentUtcAsLong() {
	  
	  Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	  SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	  f.setCalendar(calendar);
	  
		return Long.parseLong(f.format(calendar.getTime()));
	}  	
  	
   /**
    * No initializer here; every constructor assigns these three fields.
    */
   private int year_,month_,day_;
   
    private int hour_  = 0;
    private int minute_= 0;
    private int second_= 0;
    private int fraction_= 0;
    /**
     * Only storeCalendar, the zoned text branch and setZoneOffset write this field. loadCalendar,
     * millis, compareTo, equals and hashCode all ignore it.
     */
    private int zone_    = 0;
   
   public Date() {

      Calendar calendar = Calendar.getInstance();

      storeCalendar(calendar);
   }
   /**
    * The count is widened to long before multiplying by 60000, so large minute counts do not
    * overflow int.
    */
   public Date(final int minutes) throws DateException {

      long     min      = minutes;
          java.util.Date  dt       = new java.util.Date(60*min*1000);
          Calendar        calendar = Calendar.getInstance();

          calendar.setTime(dt);
      storeCalendar(calendar);
   }
   /**
    * Only the date is set here, so the time fields and zone_ stay 0, giving midnight with offset 0
    * rather than the default zone's offset.
    */
   public Date(final int year,final int month,final int day) throws DateException {

      validateDate(year,month,day);

      this.year_  = year;
      this.month_ = month;
      this.day_   = day;
   }
   public Date(final int year,final int month,final int day,final int hour,final int minute,final int second) throws DateException {

      validateDate(year,month,day);

      this.year_  = year;
      this.month_ = month;
      this.day_   = day;

      validateTime(hour,minute,second);
      this.hour_   = hour;
      this.minute_ = minute;
      this.second_ = second;    
   }
   /**
    * Input is trimmed, then tried against the patterns in a fixed order, and the first match wins.
    * An all-digit string is read as milliseconds since the epoch unless it is a compact yyyyMMdd
    * date. Every branch except the epoch one first fills all fields from the current moment, then
    * overwrites what the text supplies. So a time-only string keeps today's date and zone.
    */
   public Date(String date) throws DateException {    
      date = date.trim();

      // Any run of digits counts as epoch milliseconds unless it also fits the compact yyyyMMdd
      // form, so the compact check has to exclude it here before the compact branch further down
      // can see it.
      if (date.matches(NANO_PATTERN) && !date.matches(DATETIME_PATTERN_COMPACT)) {
                  long            d        = Long.parseLong(date);
                  java.util.Date  dt       = new java.util.Date(d);
                  Calendar        calendar = Calendar.getInstance();

          calendar.setTime(dt);
          storeCalendar(calendar);
      } else if (date.matches(DATE_PATTERN)) {
          // The split uses the same hyphen or en dash alternatives as the pattern. The time fields
          // are then zeroed, so a date-only string means midnight, while zone_ keeps the default
          // offset.
          String parts[] = date.split("-|\u2013");
                  if (parts.length != 3) throw new DateException("@DATE.FORMAT");
              storeCalendar(Calendar.getInstance());

          this.year_  = Integer.parseInt(parts[0]);
          this.month_ = Integer.parseInt(parts[1]);
          this.day_   = Integer.parseInt(parts[2]);

          validateDate(year_,month_,day_);

          fraction_   = 0;
          second_     = 0;
          minute_     = 0;
          hour_       = 0;

      } else if (date.matches(TIME_PATTERN)) {
          String p[] = date.split(":");

          if (p.length != 3) throw new DateException("@TIME.FORMAT");

              storeCalendar(Calendar.getInstance());
          this.hour_   = Integer.parseInt(p[0]);
          this.minute_ = Integer.parseInt(p[1]);

          // The digits after the dot are read as milliseconds: ".5" gives fraction_ 500 and ".005"
          // gives 5.
          int x = p[2].indexOf(".");
          if (x < 0) {
              this.second_ = Integer.parseInt(p[2]);
              this.fraction_ = 0;
          } else {
              this.second_   = Integer.parseInt(p[2].substring(0,x));
              this.fraction_ = parseFraction(p[2].substring(x+1));
          }

          validateTime(hour_,minute_,second_);

      } else if (date.matches(DATETIME_PATTERN)) {
                  // The pattern allows exactly one space, between the date and the time, so this
                  // split yields the date and time halves.
                  String          parts[]     = date.split(" ");
                  if (parts.length != 2) throw new DateException("@DATE.TIME.FORMAT");
                            
                  String          dateFields[];
                  String          timeFields[];

              storeCalendar(Calendar.getInstance());
              
              dateFields = parts[0].split("-|\u2013");
              
              year_  = Integer.parseInt(dateFields[0]);
              month_ = Integer.parseInt(dateFields[1]);
              day_   = Integer.parseInt(dateFields[2]);

          if (dateFields.length != 3) throw new DateException("@DATE.FORMAT");
          
          timeFields = parts[1].split(":");

          hour_      = Integer.parseInt(timeFields[0]);
          minute_    = Integer.parseInt(timeFields[1]);
          
          int x = timeFields[2].indexOf(".");
          if (x < 0) {
              this.second_ = Integer.parseInt(timeFields[2]);
              this.fraction_ = 0;
          } else {
              this.second_   = Integer.parseInt(timeFields[2].substring(0,x));
              this.fraction_ = parseFraction(timeFields[2].substring(x+1));
          }
          
          if (timeFields.length != 3) throw new DateException("@TIME.FORMAT");

          validateDate(year_,month_,day_);
          validateTime(hour_,minute_,second_);
          
      } else if (date.matches(DATETIMEZONE_PATTERN)){
                  // The pattern admits no fixed order between the seconds, the fraction and the
                  // signed offset, so the third time field carries both, e.g. "05.25+3".
                  String          parts[] = date.split(" ");
                  if (parts.length != 2) throw new DateException("@DATE.TIME.FORMAT");
                  String[] dateFields;
                  String[] timeFields;
                  
              storeCalendar(Calendar.getInstance());

              dateFields=parts[0].split("-|\u2013");
              if (dateFields.length < 3) throw new DateException("@DATE.FORMAT");
              year_  = Integer.parseInt(dateFields[0]);
              month_ = Integer.parseInt(dateFields[1]);
              day_   = Integer.parseInt(dateFields[2]);
              
              timeFields = parts[1].split(":");
              hour_ = Integer.parseInt(timeFields[0]);
              minute_ = Integer.parseInt(timeFields[1]);
              // A '-' split that yields one piece means the sign was '+'. Tracing "05.25+3": the
              // '+' split gives "05.25" and "3", so zone_ is 3, second_ is 5 and fraction_ is 250.
              String[] zoneFields = timeFields[2].split("-");
              if (zoneFields.length == 1){
                 zoneFields = timeFields[2].split("\\+");
                 zone_ = Integer.parseInt(zoneFields[1]);
              } else {
                 zone_ =  -Integer.parseInt(zoneFields[1]);
              }
              // The offset is removed here so the shared seconds-and-fraction parsing below sees
              // only "ss" or "ss.fff".
              timeFields[2] = zoneFields[0];
              int x = timeFields[2].indexOf(".");
              if (x < 0) {
                   this.second_ = Integer.parseInt(timeFields[2]);
                   this.fraction_ = 0;
              } else {
                   this.second_   = Integer.parseInt(timeFields[2].substring(0,x));
                   this.fraction_ = parseFraction(timeFields[2].substring(x+1));
              }
              
              if (timeFields.length != 3) throw new DateException("@TIME.FORMAT");
              
              validateDate(year_,month_,day_);
              validateTime(hour_,minute_,second_);
              
      } else if (date.matches(DATETIME_PATTERN_COMPACT)) {
          storeCalendar(Calendar.getInstance());
          // Fixed positions: four year digits, then two for the month and two for the day. The
          // time and zone keep the current values from storeCalendar.
          this.year_   = Integer.parseInt(date.substring(0,4));
          this.month_  = Integer.parseInt(date.substring(4,6));
          this.day_    = Integer.parseInt(date.substring(6  ));
          
          validateDate(year_,month_,day_);

      } else {
          throw new DateException("@DATE.TIME.FORMAT");
      }            
   }
   /**
    * Pads with two zeros and keeps the first three digits, so the value is milliseconds and extra
    * digits are cut, not rounded: "5" gives 500, "12345" gives 123.
    */
   private static int parseFraction(String digits) {
      return Integer.parseInt((digits + "00").substring(0, 3));
   }
   /**
    * Reads every field, including zone_, from a default-zone Calendar set to the given instant.
    */
   public Date(final java.util.Date date) {
          Calendar calendar = Calendar.getInstance();

          calendar.setTime(date);
      storeCalendar(calendar);
   }
   /**
    * Copies the date, time and fraction through the getters; zone_ is not among the copied fields.
    */
   public Date(final Date date) {
      this.year_       = date.getYear();
      this.month_      = date.getMonth();
      this.day_        = date.getDay();
      this.hour_       = date.getHour();
      this.minute_     = date.getMinute();
      this.second_     = date.getSecond();
      this.fraction_   = date.getFraction();
   }
   /**
    * Goes through the string constructor, where the digits match the epoch-milliseconds form; the
    * leading zero keeps eight digits from reading as a compact date. A negative value has a '-'
    * and matches no pattern, so it throws DateException.
    */
   public Date(final long  millis) throws DateException {
      this("0" + millis);
   }
  
   
   /**
    * Builds January 1 of the year and multiplies the calendar's day count by MILLIS_PER_DAY in
    * long arithmetic. A negative year fails validation, and the method then returns 0.
    */
   public static final long millisPerYear(int year) {
      long l= 0;

      try {
        Date date      = new Date(year,1,1,0,0,0);
        int  days      = date.daysInYear();
         l = days*MILLIS_PER_DAY;

      } catch (final DateException e) {}

      return l;
   }
   
   /**
    * Splits a second count into days, hours, minutes and seconds, each zero-padded to two digits.
    * Tracing 90061: sec 1, min 1501, hour 25, day 1, then minutes 1501 % 60 = 1 and hours 25 % 24
    * = 1, giving "01:01:01:01". Days are not capped at 99.
    */
   public static final String toString(int seconds) {
      String dd;
      String hh;
      String mm;
      String ss;
      
      final int sec  = seconds            % SECONDS_PER_MINUTE;
      final int min  = seconds/SECONDS_PER_MINUTE;
      final int hour = min/SECONDS_PER_MINUTE;
      final int day  = hour/24;
      
      int m = (hour > 0) ? (min  % 60) : min; 
      int h = (day  > 0) ? (hour % 24) : hour;         
      int d = day;
      

      dd = (d > 9) ? d + "" : ("0"+d);
      hh = (h > 9) ? h + "" : ("0"+h);
      mm = (m > 9) ? m + "" : ("0"+m);
      ss = (sec> 9) ? sec+ "" : ("0"+sec);
      
      return dd+":"+hh+":"+mm+":"+ss;
   }
   
   /**
    * In ISO mode this appends the default zone's raw ZONE_OFFSET (daylight saving excluded) as
    * hours:minutes. For an offset of -330 minutes, h is -5 and m is abs(-30) = 30, giving "-5:30".
    * Otherwise it uses java.util.Date's own toString.
    */
   public static final String timestamp() {
      String s = "";

         if (ISO_Date) {
        int z = (Calendar.getInstance().get(Calendar.ZONE_OFFSET)/1000/60);  

        int h = z/60;
        int m = Math.abs(z%60);
        
        s = new Date() + (h >=0 ? "+":"") + h+ ":" + (m < 10 ? "0" : "") + m;
      } else  s = new java.util.Date() + "";

      return s;
   }

   
   /**
    * A year counts as a leap year when the calendar gives it more than 365 days. A negative year
    * throws inside the try and yields false.
    */
   public static final boolean isLeapYear(int year) {
      boolean  b = false;
      
       try {
       Date date      = new Date(year,1,1,0,0,0);

            b = (date.daysInYear() > 365);
             
       } catch (final DateException e) {
       }
            
       return b;
   }
   
   /**
    * Checks each field's range on its own, so day 31 passes for any month. All failures are
    * collected into one message before a single throw.
    */
   private void validateDate(final int year,final int month,final int day) throws DateException {
      String      msg = "";
      boolean     err = false;

      if (year  < 0         ) {
         err = true;
         msg += "Year value cannot be negative. ";
      }
      if (month < 1 || month>12) {
         err = true;
         msg += "Month must be between 1 and 12. ";
      }
      if (day   < 1 || day>31) {
         err = true;
         msg += "Day of month must be within 1 and 31.";
      }

         if (err) throw new DateException("[DATE.ERROR] "+msg);
   }
   
   /**
    * Seconds above 59 are rejected, so a leap second is refused.
    */
   private void validateTime(final int hour,final int minute,final int second) throws DateException {
      String      msg = "";
      boolean     err = false;

      if (hour   < 0 || hour   > 23 ) {
         err = true;
         msg += "Hour must be between 0 and 23. ";
      }
      if (minute < 0 || minute > 59 ) {
         err = true;
         msg += "Minutes must be between 0 and 59. ";
      }
      if (second < 0 || second > 59 ) {
         err = true;
         msg += "Seconds must be between 0 to 59.";
      }

         if (err) throw new DateException("[TIME.ERROR] "+msg);
   }
   
   /**
    * Calendar months are zero-based, hence the +1.
    */
   private void storeCalendar(Calendar calendar) {
      this.year_    = calendar.get(Calendar.YEAR        );
      this.month_   = calendar.get(Calendar.MONTH       ) + 1;
      this.day_     = calendar.get(Calendar.DAY_OF_MONTH);
     
      this.hour_    = calendar.get(Calendar.HOUR_OF_DAY );
      this.minute_  = calendar.get(Calendar.MINUTE      );
      this.second_  = calendar.get(Calendar.SECOND      );
      this.fraction_= calendar.get(Calendar.MILLISECOND );
      // ZONE_OFFSET excludes daylight saving, and integer division truncates to whole hours: an
      // offset of 5 hours 30 minutes stores 5.
      this.zone_ = (calendar.get(Calendar.ZONE_OFFSET)/1000/60/60);
      
   }
   
   /**
    * The date is interpreted in the JVM default zone, whatever zone_ holds.
    */
   private Calendar loadCalendar() {
           Calendar calendar = Calendar.getInstance();

       calendar.set(year_,month_-1,day_,hour_,minute_,second_);
       // set with six fields leaves the milliseconds of the current moment from getInstance in
       // place, so they must be overwritten here or millis() would vary between calls.
       calendar.set(Calendar.MILLISECOND,fraction_);

       return calendar;
   }
   /**
    * Only the time of day changes; the date fields stay as they were.
    */
   public void setBeforeMidnight() {
      hour_       = 23;
      minute_     = 59;
      second_     = 59;
      fraction_   = 999;
   }
   
   public void setAtMidnight() {
      hour_       = 0;
      minute_     = 0;
      second_     = 0;
      fraction_   = 0;
   }
   
   public int getMonth() {return month_;}
   public int getDay   () {return day_;}
   public int getYear  () {return year_;}
   public int getHour  () {return hour_;}
   public int getMinute() {return minute_;}
   public int getSecond() {return second_;}
   public int getFraction() {return fraction_;}
   public short getZoneOffset() {return ((short) zone_);}
   /**
    * Each add method does a load, add, store round trip, so overflow carries into higher fields
    * and zone_ is refreshed from the default zone.
    */
   public void addDays(final int ndays) {
      Calendar calendar = loadCalendar();

          calendar.add(Calendar.DATE,ndays);

       storeCalendar(calendar);
    }
   /**
    * Calendar.add clamps to the target month's length, so day 31 plus one month into a 30-day
    * month gives day 30.
    */
   public void addMonths(final int nmonths) {
      Calendar calendar = loadCalendar();

          calendar.add(Calendar.MONTH,nmonths);

       storeCalendar(calendar);
    }      
   public void addYears(final int nyears) {
      Calendar calendar = loadCalendar();

          calendar.add(Calendar.YEAR,nyears);

       storeCalendar(calendar);
   }
   
   public void addHours(final int hours) {
      Calendar calendar = loadCalendar();

          calendar.add(Calendar.HOUR_OF_DAY,hours);
       
       storeCalendar(calendar);
   }
   
   public void addMinutes(final int minutes) {
      Calendar calendar = loadCalendar();

          calendar.add(Calendar.MINUTE,minutes);
       
       storeCalendar(calendar);
   }   
   
   public void addSeconds(final int seconds) {
      Calendar calendar = loadCalendar();

          calendar.add(Calendar.SECOND,seconds);
       
       storeCalendar(calendar);
   }    
   /**
    * Month, day, hour, minute and second are padded to two digits, while the year is written as
    * is. The group separator goes between the parts only when both the date and the time are
    * written.
    */
   private String format(
	  boolean yy, boolean tt, String dateSeparator, String timeSeparator, String fractionSeparator, String groupSeparator
   ) {
   	 String buf =""; 
   	 
   	 if (yy) {
   	 	buf+= year_;
   	 	buf+= dateSeparator;
   	 	
   	 	if (month_ < 10) buf+= "0";
   	 	buf+= month_;
   	 	buf+= dateSeparator;

   	 	if (day_ < 10  ) buf+= "0";
   	 	buf+= day_;
   	 }
     if (tt) {
    	   if (yy) buf+= groupSeparator;
    	   	 	
    	   if (hour_   < 10) buf+= "0";
    	   buf+= hour_+""+timeSeparator; 

    	   if (minute_ < 10) buf+= "0";
    	   buf+= minute_+""+timeSeparator;

    	   if (second_ < 10) buf+= "0";
    	   buf+= second_;

    	   if (fractionSeparator != null) {
    	   	 // The fraction is padded to three digits, so 5 becomes "005". A null
    	   	 // fractionSeparator omits the fraction entirely.
    	   	 if (fraction_ >= 0) buf+= fractionSeparator;

    	   	 if (fraction_ < 10) buf+= "0";
    	   	 if (fraction_ < 100) buf+= "0";
    	   	 buf+= fraction_;
    	   }
      }

     return buf;
   }
   
   /**
    * Produces "yyyy-MM-dd HH:mm:ss.SSS", which the string constructor reads back through its
    * date-time branch when the year has four digits.
    */
   public String toString() {
      return format(true,true,"-",":",".", " ");
   }
   
   public String toStringDate() {
   	return format(true,false,"-",null,null, null);
   }
   /**
    * A non-negative zone gets an explicit '+', and a negative one prints its own '-', giving a
    * suffix like "+3" that the zoned text pattern accepts.
    */
   public String toStringWithZone(){
	   String s;
	   s = (zone_>= 0 ? "+" : "");
	return (toString()+s+zone_) ;
   }
   
   public String toString12HourDate() {
	   return toStringDate()+" "+toString12HourTime();
   }
   
   /**
    * Hour 0 becomes 12 AM and hour 13 becomes 1 PM. The hour is not padded, and the seconds are
    * dropped.
    */
   public String toString12HourTime() {
      String ampm;

      if (hour_ >= 12) {
         ampm = "PM";
      } else {
         ampm = "AM";
      }
      
      int i   =  hour_ % 12 == 0 ? 12 : hour_ % 12;
      String buf = i +":";

            if   (minute_ < 10) buf+= "0";
       buf   += minute_ + " "+ampm;
       
   		return buf;
   }
    public String toStringTime() {
    	return format(false,true,null,":",null,null);
	}
   /**
    * Gives "yyyyMMdd_HHmmss" with no fraction.
    */
   public String toStringCompact() {
      return format(true,true,"","",null,"_");
   }
   
   /**
    * Gives the same digit layout as currentUtcAsLong, but from local fields.
    */
   public String toStringLong() {
      return format(true,true,"","","","");
   }
    /**
     * The month, day and year are always written; ddate only adds the weekday prefix. In 24-hour
     * mode neither number is padded, so 09:05 prints as "9:5".
     */
    public String toFormatedDate(boolean ddate, boolean ttime, boolean mmil) {
      String s = "";
   
      if (ddate) s+= getDayOfWeek()+", ";
         s+= MONTHS[month_-1] + " " + day_ + ", " + year_ ;
   
         if (ttime) s+= " @"+(mmil ? "" + hour_+":"+minute_ : toString12HourTime() );
   
      return s;
   }

   public String getDayOfWeek() {
      Calendar calendar = loadCalendar();
   
      int d = calendar.get(Calendar.DAY_OF_WEEK);
   
      return DAY_OF_WEEK[d-1];
   }
   
   /**
    * Whole minutes since the epoch, truncated and cast to int. It inverts the minutes constructor
    * to the minute.
    */
   public int getIntegerTime() {
   	  return (int)(millis()/MILLIS_PER_SECOND/SECONDS_PER_MINUTE);
	}
  
  /**
   * Refreshes the date and time to the second, but fraction_ and zone_ keep their old values.
   */
  public void now() {
    Date date= new Date();

          this.year_       = date.getYear();
          this.month_      = date.getMonth();
          this.day_        = date.getDay();
            this.hour_       = date.getHour();
            this.minute_     = date.getMinute();
            this.second_     = date.getSecond();
  }        
   
   public int dayOfYear() {
      Calendar c = loadCalendar();
      
      return c.get(Calendar.DAY_OF_YEAR);
   }
   
   /**
    * Epoch milliseconds for these fields read in the default zone.
    */
   public long millis() {
       Calendar calendar = loadCalendar();

       return calendar.getTime().getTime();
   }
   
   /**
    * Uses the actual maximum for this date's year, so the result is 365 or 366.
    */
   public int daysInYear() {
      Calendar c = getCalendar();
      
      return c.getActualMaximum(Calendar.DAY_OF_YEAR);
   }
   
   public int daysInMonth() {
      Calendar c = getCalendar();
      
      return c.getActualMaximum(Calendar.DAY_OF_MONTH);
   }
   
   /**
    * Counts the days after this one in its year, so the last day gives 0.
    */
   public int daysLeft() {
      
      return daysInYear() - dayOfYear();
   }

   public long deltaMillis(Date date) {
   
      return (millis() - date.millis());
   }
   
   /**
    * Compares date and time fields, including the fraction, but not zone_, which matches the
    * fields hashed below.
    */
   public boolean equals(Object date) {
      if (!(date instanceof Date)) return false;
      
         return equalsDay((Date)date) && equalsTime((Date)date);
   }

   public int hashCode() {
      return (((((year_ * 31 + month_) * 31 + day_) * 31 + hour_) * 31 + minute_) * 31 + second_) * 31 + fraction_;
   }

   public boolean equalsDay(final Date date) {
      return (year_     == date.getYear() &&
              month_    == date.getMonth() &&
              day_      == date.getDay());
   }
   
   /**
    * The Calendar that loadCalendar builds is discarded; the result comes from getCalendar, in the
    * default zone.
    */
   public java.util.Date getJavaDate() {
   	  loadCalendar();
   	  return getCalendar().getTime();
   }
   
   
   public boolean equalsTime(final Date date) {
      return (hour_     == date.getHour() &&
              minute_   == date.getMinute() &&
              second_   == date.getSecond() &&
              fraction_ == date.getFraction());
   }

   /**
    * Returns the difference in calendar days, ignoring time of day. It is positive when this date
    * is later than the argument and negative when it is earlier.
    */
   public int difference(Date date) {
      Calendar d1 = Calendar.getInstance();
      Calendar d2 = Calendar.getInstance();
      boolean  n  = true;

      d1.setTimeInMillis(this.millis());
      d2.setTimeInMillis(date.millis());

      if (d1.after(d2)) {
        Calendar temp;

        temp = d1;
        d1   = d2;
        d2   = temp;
        n = false;
      }

      // With the dates ordered, the day-of-year gap can be negative across years. Full year
      // lengths are added below: day 365 of a 365-day year to day 2 of the next gives 2 - 365 +
      // 365 = 2.
      int absDayDiff = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
      int days;
      int y2         = d2.get(Calendar.YEAR);

      if (d1.get(Calendar.YEAR) != y2) {
        d1 = (Calendar) d1.clone();

        do {
          absDayDiff += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
          d1.add(Calendar.YEAR, 1);
        } while (d1.get(Calendar.YEAR) != y2);
      }

      if (n) { 
         days   = -absDayDiff;
      } else days=  absDayDiff;

      return days;
    }

    /**
     * Each call returns a new Calendar, so changing it does not affect this object.
     */
    public Calendar getCalendar() {
      Calendar calendar = Calendar.getInstance();

       calendar.set(year_,month_-1,day_,hour_,minute_,second_);
       calendar.set(Calendar.MILLISECOND,fraction_);

       return calendar;
   }
   
   public void setDate(long millis) {
      Calendar calendar = Calendar.getInstance();
      
          calendar.setTimeInMillis(millis);

       storeCalendar(calendar);
   }
    /**
     * Goes through the calendar round trip, which refreshes the other fields and zone_, then
     * stores the argument itself. setMinute, setSecond and setFraction follow the same steps.
     */
    public void setHour(int hour) {
      Calendar calendar = loadCalendar();
      
          calendar.set(Calendar.HOUR_OF_DAY,hour);

       storeCalendar(calendar);
       this.hour_ = hour;       
    }
    public void setMinute(int minute) {
      Calendar calendar = loadCalendar();
      
          calendar.set(Calendar.MINUTE,minute);

       storeCalendar(calendar);
       this.minute_ = minute;       
    }
    
    public void setSecond(int second) {
      Calendar calendar = loadCalendar();
      
          calendar.set(Calendar.SECOND,second);

       storeCalendar(calendar);
       this.second_ = second;       
    }
    
    public void setFraction(int f) {
      Calendar calendar = loadCalendar();
      
          calendar.set(Calendar.MILLISECOND,f);

       storeCalendar(calendar);
       this.fraction_ = f;       
    }
    
    /**
     * Affects only the field; the next add or set call overwrites it from the default zone.
     */
    public void setZoneOffset(short offs) {
    	zone_ = offs;
    }
    
    /**
     * A non-Date argument throws Error rather than ClassCastException.
     */
    public int compareTo(Object o) {
       if (!(o instanceof Date)) throw new Error("[COMPARATOR.FAIL] The argument type is incompatible. Expecting a " + Date.class + " type.");
       Date    date = (Date)o;
       long    d    = millis() - date.millis();

           // Reduces the long difference to its sign instead of casting it to int, which could
           // overflow and flip the sign.
           return d == 0 ? 0 : (d > 0 ? 1 : -1);

    }
    
    /**
     * A null pattern falls back to a weekday, month, day, year and 12-hour time layout, formatted
     * with SimpleDateFormat in the default locale.
     */
    public String format(String pattern){
    	String s = (pattern == null) ? "E, MMM d, yyyy @ h:mma" : pattern;
    	SimpleDateFormat f = new SimpleDateFormat(s);
    	java.util.Date jd = this.getJavaDate();
    	
    	s = f.format(jd);
    	
    	return s;
    }
    

    /**
     * Object.clone copies the fields; they are all primitives, so the copy is independent of this
     * object.
     */
    public Object clone() {
      
      Object o = null;

         try {
         o = super.clone();
      } catch (final CloneNotSupportedException e) {}

      return o;
   }   

    /**
     * Returns the first and last day of the seven-day week that contains this date, starting on
     * the given Calendar weekday constant. Both ends keep this object's time of day.
     */
    public Date[] getWeekRange(int firstDayOfWeek) {
       Date r [] = new Date[2];

           Calendar c   = loadCalendar();
           int      d   = c.get(Calendar.DAY_OF_WEEK);
           int      d2  = Calendar.SUNDAY;
           // Moves back to the Sunday of this week: on a Wednesday, d is 4 and d3 is -3.
           int      d3  = -(d-1);
        
           if (firstDayOfWeek != d2) {
             // For any other start day this lands one week early, e.g. Monday gives n = -6 and d3
             // = -9, so when the week end falls before this date both ends move forward by 7
             // below.
             int n =  -d2 + firstDayOfWeek  - 7;

            d3 = d3 + n;
         }   

        Date date = (Date)clone();
        Date date2;
         
        date.addDays(d3);
        
        date2 = (Date) date.clone();
        
        date2.addDays(6);
      
            // A negative result means the week end is earlier than this date. For a Wednesday with
            // a Monday start, the end is -3 days away, so the range becomes days -2 to +4.
            int d4 = date2.difference(this);
      
            if (d4 < 0) {
         date.addDays(7);
         date2.addDays(7);
       }
        
        r[0] = date;
           r[1] = date2;
           
           return r;
   }  

    /**
     * Strictly earlier than the current moment, compared by millis in the default zone.
     */
    public boolean isPast() {

      Date now = new Date();

       return (compareTo(now) == -1);
   }
   
   /**
    * True for the whole 00:00 minute and also after 23:59:30, so 23:59:45 counts as midnight.
    */
   public boolean isMidnight() {

      return (
               (hour_ == 0 && minute_ == 0) ||
               (hour_ == 23 && minute_ == 59 && second_ > 30)
             );
   }
   
   /**
    * Same window around 12:00: the 12:00 minute, or 11:59 with more than 30 seconds.
    */
   public boolean isNoon() {

      return (
               (hour_ == 12 && minute_ == 0) ||
               (hour_ == 11 && minute_ == 59 && second_ > 30)
             );
   }
   
}
