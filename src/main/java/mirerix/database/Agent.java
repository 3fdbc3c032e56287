/*
 * Base for connection agents, with constants naming the jdbc and peer kinds and a subclass-set
 * name.
 */
package mirerix.database;

import mirerix.Library;

public abstract class Agent extends Library
{
	public static final String AGENT_JDBC = "jdbc";
	public static final String AGENT_PEER = "peer";
	
	protected String name_;
	public final String getName(){ return name_; }
}
