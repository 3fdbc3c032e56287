/*
 * Defines only the schedule table's name, column names and status codes; it declares no query
 * methods.
 */
package mirerix.logic;

import mirerix.util.Util;

public interface ISchedule {
    public final static String TABLE_NAME = Util.getClassNameOnly(ISchedule.class).substring(1);
	public static enum Columns {
    	/**
    	 * Option sits among the date columns; toArray returns these names in declaration order.
    	 */
    	ScheduleId, ScheduleIndex, ScheduleName,CreateDate, Note, StartDate, EndDate, Deadline, Option, Status, Checksum;
		
    	public static final String[] toArray() {
    		Columns[] cc = Columns.values();
    		String[] ret = new String[cc.length];
    		for(int i = 0; i < ret.length; i++) {
    			ret[i] = cc[i].name();
    		}
    		return ret;
    	}
    }
	
	public static enum Constants {
		/**
		 * The same six one-letter status codes as IEvent and IMark.
		 */
		Status_ACTIVE("A"), Status_DELETED("D"), Status_COMPLETED("C"), Status_CANCELED("X"), Status_EXPIRED("E"), Status_TRUE("T");
		String value;
		Constants(String v){
			value = v;
		}
		
		public String toString(){
			return value;
		}
	}
}
