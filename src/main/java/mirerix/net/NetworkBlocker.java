/*
 * Decides whether a host name or IPv4 address may be reached, using an explicit allow set plus
 * wildcard filters turned into regular expressions. With both empty, everything is allowed.
 * Otherwise isAllowed(host) classifies the input with the built-in patterns, checks the allow set,
 * then resolves to the other form through Util: a reverse lookup for an address, a forward lookup
 * for a name. It then checks the resolved value against the set and the filters. main runs a small
 * self-check that relies on localhost resolving to 127.0.0.1.
 */
package mirerix.net;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mirerix.Library;
import mirerix.util.Util;

public class NetworkBlocker
{
	/**
	 * The kind values are indexes into filter_, so their order must match that array.
	 */
	private static final int KIND_NONE	= -1;
	private static final int KIND_IPv4	= 0;
	private static final int KIND_HOST	= 1;
	
	/**
	 * The patterns are tried in order. A dotted-quad address also matches the host pattern, so the
	 * IPv4 entry must stay first to be classified as such.
	 */
	private static final String[] filter_=new String[]
	                                                 {
														"[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+",	// KIND_IPv4
														"[a-zA-Z0-9\\.\\-\\_]+",				// KIND_HOST
                                                      };
	
	private HashSet<String> allowed_=new HashSet<String>();
	/**
	 * Regular expressions produced by setFilter; each must match a whole string.
	 */
	private String[] userfilters_=new String[]{};
	
	public boolean isAllowed()
	{
		return this.allowed_.size()==0 && this.userfilters_.length==0;
	}
	
	private int matches(String host)
	{
		int kind=KIND_NONE;
		for (int i=0; i<NetworkBlocker.filter_.length; i++)
		{
			String patternString=NetworkBlocker.filter_[i];
			Pattern pattern=Pattern.compile(patternString);
			Matcher matcher=pattern.matcher(host);
			if (matcher.matches())
			{
				kind=i;
				break;
			}
		}
		return kind;
	}
	
	private boolean matchesFilter(String host)
	{
		boolean result=false;
		for (int i=0; i<this.userfilters_.length; i++)
		{
			String patternString=this.userfilters_[i];
			Pattern pattern=Pattern.compile(patternString);
			Matcher matcher=pattern.matcher(host);
			if (matcher.matches())
			{
				result=true;
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Ignores case, unlike the HashSet.contains check used for a resolved IP in isAllowed.
	 */
	private boolean isListed(String host)
	{
		for (Iterator e=this.allowed_.iterator(); e.hasNext();)
		{
			if (((String)e.next()).equalsIgnoreCase(host))
				return true;
		}
		return false;
	}
	
	/**
	 * Filters are applied only to the resolved name or address, never to host as given. A failed
	 * lookup prints a stack trace and leaves the result false, as does input that matches neither
	 * pattern.
	 */
	public boolean isAllowed(String host)
	{
		boolean result=false;
		if (this.allowed_.size()==0 && this.userfilters_.length==0)
			result=true;
		else
		{
			int kind=matches(host);
			if (kind==KIND_NONE)
				result=false;
			else if (isListed(host))
				result=true;
			else
			{
				if (kind==KIND_IPv4)
				{
					try
					{
						String hostName=Util.getIP2Host(host);	// Reverse lookup
						if (isListed(hostName))
							result=true;
						else
							result=matchesFilter(hostName);
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
				}
				else if (kind==KIND_HOST)
				{
					try
					{
						String IP=Util.getHost2IP(host);	// Forward lookup
						if (this.allowed_.contains(IP))
							result=true;
						else
							result=matchesFilter(IP);
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The trimmed value is stored as written, keeping its case. Null, blank or unrecognised input
	 * is rejected and returns false.
	 */
	public boolean allow(String host)
	{
		boolean result=false;
		if (host!=null)
		{
			String s=host.trim();
			if (s.length()!=0 && matches(s)!=KIND_NONE)
			{
				this.allowed_.add(s);
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * Removal uses the exact trimmed string, so it must match the case used in allow.
	 */
	public void disallow(String host)
	{
		if (host!=null)
		{
			String s=host.trim();
			if (s.length()!=0)
			{
				this.allowed_.remove(s);
			}
		}
	}
	
	/**
	 * Accepts a comma separated list of filters. '*' matches one or more
	 * characters other than '.'; '.' is part of the host/IP address.
	 * 
	 * @param domains comma separated list of filters
	 */
	public void setFilter(String domains)
	{
		// Example: "*.0.0.1, host.local" has its dots escaped and each '*' turned into [^\.]+,
		// then is split on commas with surrounding spaces into [^\.]+\.0\.0\.1 and host\.local.
		// Any previous filters are replaced.
		this.userfilters_=domains.replaceAll("\\.","\\\\.").replaceAll("\\*","[^\\\\.]+").split("\\s*,\\s*");
		// A converted entry still matches a built-in pattern only if it had no '.' or '*', for
		// example "localhost". Such entries are also added to the allow set.
		for (int i=0; i<this.userfilters_.length; i++)
		{
			if (matches(this.userfilters_[i])!=KIND_NONE)
				this.allowed_.add(this.userfilters_[i]);
		}
	}
	
	/**
	 * Lists allowed hosts, then filters, separated by ", ". The last separator is cut off, and an
	 * empty result is returned as "".
	 */
	public String toString()
	{
		String s="";
		for (Iterator e=this.allowed_.iterator(); e.hasNext();)
		{
			String host=(String)e.next();
			s+=host+", ";
		}
		for (int i=0; i<this.userfilters_.length; i++)
			s+=this.userfilters_[i]+", ";
		if (s.length()<2)
			return s;
		return s.substring(0,s.length()-2);
	}
	
	public static final void main(String[] args)
	{
		try
		{
			NetworkBlocker blocker=new NetworkBlocker();
			
			Library.assertion(blocker.isAllowed() == true,"Should be true, got false.");
			blocker.allow("localhost");
			System.out.println(blocker);
			Library.assertion(blocker.isAllowed("127.0.0.1") == true,"localhost = 127.0.0.1 and should have been allowed.");
			
			blocker.disallow("localhost");
			blocker.allow("127.0.0.1");
			System.out.println(blocker);
			Library.assertion(blocker.isAllowed("localhost") == true,"localhost = 127.0.0.1 and should have been allowed.");
			
			blocker.disallow("127.0.0.1");
			blocker.setFilter("*.0.0.1");
			System.out.println(blocker);
			Library.assertion(blocker.isAllowed("localhost") == true,"localhost = 127.0.0.1 and should have been allowed.");
			blocker.disallow("127.0.0.1");

			System.out.println("PASS");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
