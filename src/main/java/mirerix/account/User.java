/*
 * Keeps one user account as a Properties map that mirrors a User.properties file in a per-user
 * directory under the base directory obtained from Admin. Construction fills the map from the
 * stored file or from a default resource bundled next to the class, and create() seeds a new
 * account from those defaults and writes it out. login() reloads the file, checks the lock,
 * disable and password digest unless called in admin mode, then marks the session; most later
 * accessors go through checkLogin(), which needs is.logged set to true and no timeout. Most
 * setters rewrite the whole file through save() and append a line to the account's log through
 * doLog().
 */
package mirerix.account;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.util.Check;
import mirerix.util.SerialVersionUID;
import mirerix.util.Util;

/**
 * <pre>
 *
 * User account whose properties are persisted in a User.properties file
 * inside the user's directory under the base directory.
 * </pre>
 */

public class User extends Sync implements Serializable
{
	// Reserved keyword for the value of last revision. 
	
	public static final String PROPERTY_REVISION = "@revision";
	
	public static final String PROPERTY_BIDIRECTIONAL = "@bidirectional";
	
	public static final String PROPERTY_SERVICE = "@service";

    public static final String[] RESERVED_PROPERTIES = {
		PROPERTY_REVISION
	};
	
	public static final String PROPERTY_USER_KIND = "user.kind";
	public static final String PROPERTY_LOCKED ="is.locked";
	public static final String PROPERTY_DISABLED ="is.disabled";
	public static final String PROPERTY_CAN_CREATE ="can.create.account";
	public static final String PROPERTY_CAN_DELETE ="can.delete.account";
	public static final String PROPERTY_CAN_LOCK ="can.lock.account";
	public static final String PROPERTY_CAN_DISABLE ="can.disable.account";
	protected static final String USER_PROPERTIES = "User.properties";
	public static final String PROPERTY_ALTERNANTE_EMAIL="alternate.email"; 
	public static final String USER_DATA_DIR = "data";

	/**
	 * Checked by Util.isNameValid in the constructor; the set includes space, CR, LF and both
	 * slash characters, and the username is later joined into directory paths.
	 */
	public static final String RESTRICTED_CHARACTERS="<>[]#|{}$%!~`^&*()/\\,:;\"+=\n\r ";

	public static final long serialVersionUID = SerialVersionUID.GENERATE(User.class);

	/**
	 * Read once when the object is built, whereas the static exists() calls Admin.getBaseDir()
	 * again on each call.
	 */
	private String basedir_ = Admin.getBaseDir();

	/**
	 * Properties.load adds keys without clearing existing ones, so load(), create() and login()
	 * merge into this map rather than replace it.
	 */
	protected Properties properties_ 	= new Properties();

	protected boolean logged_ 			= false;
	protected String username_			= null;
	protected boolean isAdmin_			= false;
	/**
	 * -1 means no successful login yet; isTimeout() never reports a timeout in that state.
	 */
	protected long lastAccessTime_ 		= -1L;
	
	/**
	 * username_ is still null here, so exists() returns false and load() reads only the bundled
	 * defaults.
	 */
	public User() throws UserException 
	{
		load(false); 
	}

	public User(String username,boolean create) throws UserException 
	{
		if(username==null||username.trim().length()==0)
			throw new UserException ( "@USER.NILL") ;

		if(!Util.isNameValid(username,RESTRICTED_CHARACTERS))
		{
			// Each replaceAll takes a regex; the escaped space, CR and LF are turned into readable
			// tags, so a space in the list shows as " [SPACE]" in the message.
			String t=RESTRICTED_CHARACTERS;
			t=t.replaceAll("\\ "," [SPACE]");
			t=t.replaceAll("\\\r"," [CR]");
			t=t.replaceAll("\\\n"," [LF]");
			throw new UserException( "@USER.RESTRICTED.CHAR=Restricted characters are : "+t);
		}

		username_ = username;

		// With create set and no stored account, load() reads the defaults; create() then returns
		// at once if the account already exists, so an existing account is loaded and left
		// unchanged.
		load(create);

		if(create) create();
	}

	public void create() throws UserException
	{
		// A second create() for an existing name is a no-op and does not overwrite the stored
		// file.
		if(exists(username_)) return;

		InputStream fis=null;
		try
		{
			// If the resource is absent, getResourceAsStream gives null and Properties.load
			// throws, which the catch turns into a UserException.
			fis=User.class.getResourceAsStream(USER_PROPERTIES);
			properties_.load(fis);
		}
		catch(Exception e)
		{
			doLog(e.toString());
			throw new UserException("@USER.FAILED="+e.getLocalizedMessage()+" [USERNAME] = "+username_);
		}
		finally
		{
			if(fis!=null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e)
				{
					doLog(e.toString());
					throw new UserException("@USER.FAILED="+e.getLocalizedMessage()+" [USERNAME] = "+username_);
				}
			}
		}

		// login.username must be set before setUserEmail, because save() builds the target
		// directory from this key rather than from username_; setUserEmail saves once and the save
		// below writes the file a second time.
		properties_.setProperty("login.username",username_);
		setUserEmail(username_);
		save();
	}



	/**
	 * True only when the directory exists, its User.properties file loads, and the stored
	 * login.username matches ignoring case, so "Bob" matches a stored "bob" as long as the
	 * directory "Bob" is found.
	 */
	public static boolean exists(String username) 
	{
		boolean exist = false;

		if(username==null||username.trim().length()==0)
			return exist;

		String userDir = Admin.getBaseDir()+"/"+username;

		File f = new File(userDir);
		if(!f.exists())return exist;

		try
		{
			Properties p = new Properties();
			// A missing file raises FileNotFoundException, an IOException, so the account counts
			// as absent instead of failing.
			InputStream fis = new FileInputStream(userDir+File.separator+USER_PROPERTIES);
			try
			{
				p.load(fis);
			}
			finally
			{
				fis.close();
			}
			String _username = p.getProperty("login.username");

			if(username.equalsIgnoreCase(_username))
				exist = true;
		}
		catch(IOException e)
		{
			exist = false;
		}
		return exist;
	}

	public String getDataDir()
	{
		return getUserDir()+File.separator+USER_DATA_DIR;
	}
	
	/**
	 * The first two branches both read the bundled defaults; only a failure to read an existing
	 * account file raises UserException, while a failure on the defaults is just logged and leaves
	 * the map as loaded so far.
	 */
	private void load(boolean create) throws UserException 
	{
		InputStream fis=null;
		boolean userFound=false;
		try
		{
			// Load the user's saved properties if the account exists. Otherwise just load
			// the default properties.

			if(!exists(username_)&&!create)
			{
				fis=User.class.getResourceAsStream(USER_PROPERTIES);
			}
			else if(!exists(username_)&&create)
			{
				fis=User.class.getResourceAsStream(USER_PROPERTIES);
			}
			else
			{
				userFound=true;
				fis=new FileInputStream(new File(getUserDir(basedir_,username_)+File.separator+USER_PROPERTIES));
			}
			
			properties_.load(fis);

			// The finally block still runs after this return and closes the stream.
			return;
		}
		catch(Exception e)
		{
			doLog(e.toString());

			if(userFound)
			{
				throw new UserException("[ACCOUNT.CORRUPTED] The user account has been corrupted. User information is deleted or not found.");
			}
		}
		finally
		{
			if(fis!=null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e)
				{
					doLog(e.toString());
					// A close failure escapes as an Error, not a UserException, so the
					// constructor's throws clause does not cover it.
					throw new Error("[USER.LOAD] Cannot close user properties.");
				}
			}
		}
	}

	/**
	 * The target path is built from basedir_, username_ and the log.file property; string
	 * concatenation turns a missing value into the text "null". Write errors are printed and
	 * swallowed, so logging never makes a caller fail.
	 */
	protected void doLog(String s)
	{
		String servicelog=basedir_+File.separator+username_+File.separator+
		properties_.getProperty("log.file");

		try
		{
			BufferedWriter writer=new BufferedWriter(new FileWriter(servicelog,true));

			Calendar now=Calendar.getInstance();
			writer.write("["+ now.getTime() +"] "+s +"\n");
			writer.flush();
			writer.close();
		}
		catch (Exception ignored)
		{
			ignored.printStackTrace();
		}
	}
	protected void incrementLoginCount()
	{
		// The stored counter must be present and numeric, or parseInt throws
		// NumberFormatException; "3" becomes "4" and is saved at once.
		int count=Integer.parseInt(properties_.getProperty("login.count"));
		properties_.setProperty("login.count",String.valueOf(++count));
		save();
	}
	
	protected void incrementFailedCount()
	{
		// Same scheme as the login counter; login() calls this before throwing @BAD.PASSWORD, so
		// the failed attempt is persisted.
		int count=Integer.parseInt(properties_.getProperty("login.failed"));
		properties_.setProperty("login.failed",String.valueOf(++count));
		save();
	}
	/**
	 * Does not save by itself; login() calls save() right after.
	 */
	protected void setLoginTime()
	{
		long time=System.currentTimeMillis();
		properties_.setProperty("login.time",String.valueOf(time));
	}

	public long getLoginTime()
	{
		// logout() stores "0" here, so after a logout this returns 0 rather than the last login
		// time.
		return Long.parseLong(properties_.getProperty("login.time"));
	}
	
	protected static String getUserDir(String basedir,String username)
	{
		// Avoids a doubled separator: on Unix, "/base/" and "/base" both give "/base/bob" for
		// username "bob".
		return basedir.endsWith(File.separator)?basedir+username:basedir+File.separator+username;
	}
	
	/**
	 * The directory comes from the stored login.username, not username_, and is created if needed.
	 * Any write error is only logged, so callers cannot tell whether the file was written.
	 */
	protected void save() 
	{
		String username = properties_.getProperty("login.username");
		String userPath = basedir_+File.separator+username;
		new File(userPath).mkdirs();
		File f = new File(userPath+File.separator+USER_PROPERTIES);

		FileOutputStream fos=null;

		try
		{
			fos = new FileOutputStream(f);
			properties_.store(fos,"User Properties");
			fos.flush();
			fos.close();
			// Clearing the reference keeps the finally block from closing the stream a second time
			// after a successful write.
			fos=null;
			return ;
		}
		catch ( Exception ignored)
		{
			doLog(ignored.toString());
		}
		finally
		{
			if(fos!=null)
			{
				try
				{
					fos.close();
				}
				catch (Exception ignored)
				{
					ignored.printStackTrace();
				}
			}
		}
	}
	
	public String getUserDir()
	{
		return getUserDir(basedir_,username_);
	}
	
	public void finalize()
	{
	}

	/**
	 * Checks run in order: directory present, file readable, stored username equal with exact case
	 * (exists() ignores case), then lock, disable and password. Admin mode skips those last three.
	 * The is.locked, is.disabled and login.password keys must be present, or getProperty returns
	 * null and the equals calls throw NullPointerException.
	 */
	protected void login( String username, String password, boolean admin) throws LoginException
	{
		String userPath = getUserDir(basedir_,username);

		File f = new File(userPath);
		if(!f.exists())
			throw new LoginException ("@BAD.LOGIN") ;

		f = new File(userPath+File.separator+USER_PROPERTIES);

		try
		{
			InputStream fis = new FileInputStream(f);
			try
			{
				properties_.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch(IOException e)
		{
			throw new LoginException ("@USER.CORRUPT") ;
		}

		if(!properties_.getProperty("login.username").equals(username))
			throw new LoginException ("@USER.INCORRECT") ;

		// Get the locked and disabled status
		
		if(!admin)
		{
			String s=properties_.getProperty(PROPERTY_LOCKED);
			if(s.equals("true"))
				throw new LoginException("@USER.LOCKED");
		}
		
		if(!admin)
		{
			String s=properties_.getProperty(PROPERTY_DISABLED);
			if(s.equals("true"))
				throw new LoginException("@USER.DISABLED");
		}

		// Compare with MD5 digest of password
		String p=properties_.getProperty("login.password");
		// The stored value is compared with the digest of the given password, not with the plain
		// text.
		String s=Util.getStringMd5(password);
		
		if(!admin)
		{
			if(!p.equals(s))
			{
				incrementFailedCount();
				throw new LoginException ("@BAD.PASSWORD") ;
			}
		}

		// The session is persisted before username_ and the in-memory flags change; save() locates
		// the file through login.username, which was just checked to equal username.
		properties_.setProperty("is.logged","true");
		incrementLoginCount();
		setLoginTime();
		save();

		username_=username;
		doLog("Login "+username_);
		logged_=true;
		isAdmin_=admin;
		lastAccessTime_=System.currentTimeMillis();
	}

	public void login(String username, String password) throws LoginException 
	{
		login( username, password, false );
	}

	/**
	 * isLogged() may itself detect a timeout and save, in which case nothing more happens here and
	 * false is returned.
	 */
	public boolean logout() 
	{
		boolean out = false;

		if(isLogged())
		{
			properties_.setProperty("is.logged","false");
			properties_.setProperty("login.time","0");
			save();
			logged_=false;
			doLog("Logout "+username_);
			out = true;
		}

		return out;
	}

	public String getUsername() 
	{
		return username_;
	}

	/**
	 * Elapsed time is cut to whole seconds and compared with login.timeout, where 0 disables the
	 * check. Example: last access at 10000 ms, now 75500 ms gives 65 s, which exceeds a 60 s
	 * timeout, so is.logged is saved as false. lastAccessTime_ and logged_ are left unchanged.
	 */
	public boolean isTimeout() 
	{
		boolean out = false;
		if(lastAccessTime_==-1L)
			return out;

		long now = System.currentTimeMillis();
		long diffTime = now - lastAccessTime_;
		diffTime/=1000L; // Convert to seconds
		long timeout = getTimeout();
		if(timeout==0) return out;

		if(diffTime>timeout)
		{
			properties_.setProperty("is.logged","false");
			save();
			doLog("Timeout");
			out = true;
		}
		return out;
	}

	public boolean isLogged() 
	{
		// Because of short-circuiting, the timeout check and its possible save only run when
		// is.logged is already "true".
		return properties_.getProperty("is.logged").equals("true")&&!isTimeout();
	}

	protected void checkLogin()  throws LoginException
	{
		if(!isLogged())
			throw new LoginException ("@CANNOT.USE") ;
		// The access time is refreshed only after the check passes, so a timed-out session cannot
		// be revived by calling this.
		lastAccessTime_=System.currentTimeMillis();
	}

	public void setTimeout(int seconds) throws LoginException 
	{
		checkLogin();
		properties_.setProperty("login.timeout",String.valueOf(seconds));
		save();
		doLog("New Timeout = "+seconds+" sec");
	}

	public int getTimeout()
	{
		return Integer.parseInt(properties_.getProperty("login.timeout"));
	}

	/**
	 * A null password is stored as the digest of the empty string; no login check is made here.
	 */
	protected void resetPassword(String password) 
	{
		if(password==null)password="";
		properties_.setProperty("login.password",Util.getStringMd5(password));
		save();
		doLog("Password changed");
	}
	/**
	 * Passes when the stored digest and old are both null, or when the digest of old equals the
	 * stored one. A mismatch returns false without raising the failed-login counter.
	 */
	public boolean changePassword(String old, String newp) throws LoginException
	{
		checkLogin();

		boolean out = false;
		String p=properties_.getProperty("login.password");

		if((p==null&&old==null)||(p!=null&&p.equals(Util.getStringMd5(old))))
		{
			properties_.setProperty("login.password",Util.getStringMd5(newp));
			save();
			out = true;
			doLog("Password changed");
		}

		return out;
	}

	public String getSecretQuestion() throws LoginException 
	{
		checkLogin();
		return properties_.getProperty("security.question");
	}

	public String getSecretAnswer() throws LoginException 
	{
		checkLogin();
		return properties_.getProperty("security.answer");
	}

	public void setSecretQuestion (String q) throws LoginException  
	{
		checkLogin();
		properties_.setProperty("security.question",q);
		save();
		doLog("Secret Question: "+q);
	}

	public void setSecretAnswer (String a) throws LoginException 
	{
		checkLogin();
		properties_.setProperty("security.answer",a);
		save();
		doLog("Secret Answer changed");
	}

	// A locked user cannot log in unless logging in as admin.
	
	public void lock() throws LoginException
	{
		checkLogin();
		properties_.setProperty("is.locked","true");
		save();
		doLog("Account locked.");
	}
	
	/**
	 * <pre>
	 *
	 * Unlock account. Must be logged in to do so.
	 *
	 * </pre>
	 */	
	public void unlock() throws LoginException
	{
		// No direct save here; clearFailedLoginAttempts() saves the map, which writes this
		// unlocked flag together with the counter reset.
		checkLogin();
		properties_.setProperty("is.locked","false");
		clearFailedLoginAttempts();
		doLog("Account unlocked.");
	}

	/**
	 * <pre>
	 *
	 * Return true if the account is locked. User must be already logged in to query information regarding its status.
	 *
	 * </pre>
	 */	
	public boolean isLocked() throws LoginException
	{
		checkLogin();
		return properties_.getProperty("is.locked").equals("true");
	}
	
	public boolean isDemoUser() throws LoginException
	{
		// Unlike isOnlineUser, the kind tests here and below do not call checkLogin and can run
		// without a session; a missing user.kind throws NullPointerException.
		return properties_.getProperty("user.kind").equals("demo");
	}
	
	/**
	 * Each set*User method resets all four account permissions to match the chosen kind; only the
	 * admin kind grants them.
	 */
	public void setDemoUser() throws LoginException
	{
		checkLogin();
		properties_.setProperty("user.kind","demo");
		// Overwrites the previous values.
		properties_.setProperty("can.create.account","false");
		properties_.setProperty("can.delete.account","false");
		properties_.setProperty("can.lock.account","false");
		properties_.setProperty("can.disable.account","false");
		doLog("Set to Demo user mode");
		save();
	}	
	
	public boolean isAdminUser() throws LoginException
	{
		return properties_.getProperty("user.kind").equals("admin");
	}
	
	public void setAdminUser() throws LoginException
	{
		checkLogin();
		properties_.setProperty("user.kind","admin");
		// Overwrites the previous values.
		properties_.setProperty("can.create.account","true");
		properties_.setProperty("can.delete.account","true");
		properties_.setProperty("can.lock.account","true");
		properties_.setProperty("can.disable.account","true");
		doLog("Set to Admin user mode.");
		save();
	}
	
	public boolean isPowerUser() throws LoginException
	{
		return properties_.getProperty("user.kind").equals("power");
	}
	
	public void setPowerUser() throws LoginException
	{
		checkLogin();
		properties_.setProperty("user.kind","power");
		// Overwrites the previous values.
		properties_.setProperty("can.create.account","false");
		properties_.setProperty("can.delete.account","false");
		properties_.setProperty("can.lock.account","false");
		properties_.setProperty("can.disable.account","false");
		doLog("Set to Power user mode");
		save();
	}	
	
	public boolean isBasicUser() throws LoginException
	{
		return properties_.getProperty("user.kind").equals("basic");
	}

	/**
	 * Unlike the other set*User methods, this one does not call checkLogin, so it runs without a
	 * session.
	 */
	public void setBasicUser() throws LoginException
	{
		properties_.setProperty("user.kind","basic");
		// Overwrites the previous values.
		properties_.setProperty("can.create.account","false");
		properties_.setProperty("can.delete.account","false");
		properties_.setProperty("can.lock.account","false");
		properties_.setProperty("can.disable.account","false");
		doLog("Set to Basic user mode");
		save();
	}	
	
	public boolean isCustomUser() throws LoginException
	{
		return properties_.getProperty("user.kind").equals("custom");
	}

	public void setCustomUser() throws LoginException
	{
		checkLogin();
		properties_.setProperty("user.kind","custom");
		// Overwrites the previous values.
		properties_.setProperty("can.create.account","false");
		properties_.setProperty("can.delete.account","false");
		properties_.setProperty("can.lock.account","false");
		properties_.setProperty("can.disable.account","false");
		doLog("Set to Custom user mode");
		save();
	}
	
	public boolean isOnlineUser() throws LoginException
	{
		checkLogin();
		return properties_.getProperty("user.kind").equals("online");
	}

	public void setOnlineUser() throws LoginException
	{
		checkLogin();
		properties_.setProperty("user.kind","online");
		// Overwrites the previous values.
		properties_.setProperty("can.create.account","false");
		properties_.setProperty("can.delete.account","false");
		properties_.setProperty("can.lock.account","false");
		properties_.setProperty("can.disable.account","false");
		doLog("Set to ONLINE user mode");
		save();
	}
	public void disableUser() throws LoginException
	{
		checkLogin();
		properties_.setProperty("is.disabled","true");
		save();
		doLog("User disabled.");
	}
	
	public void enableUser() throws LoginException
	{
		checkLogin();
		properties_.setProperty("is.disabled","false");
		save();
		doLog("User enabled.");
	}

	public boolean isDisabled() throws LoginException	
	{
		checkLogin();
		// Boolean's string constructor gives true only for "true" ignoring case, so a missing key
		// reads as false rather than throwing.
		return new Boolean(properties_.getProperty("is.disabled"));
	}
	
	public boolean canCreateAccount() throws LoginException
	{
		checkLogin();
		// An admin kind always returns true, whatever the stored permission flag says.
		return isAdminUser()?true:new Boolean(properties_.getProperty("can.create.account"));
	}
	
	public boolean canDeleteAccount() throws LoginException
	{
		checkLogin();
		return isAdminUser()?true:new Boolean(properties_.getProperty("can.delete.account"));
	}
	
	public boolean canLockAccount() throws LoginException
	{
		checkLogin();
		return isAdminUser()?true:new Boolean(properties_.getProperty("can.lock.account"));
	}

	private Vector getServices()
	{
		String s=properties_.getProperty("@service");
		Vector v=new Vector();
		if(s!=null)
		{
			String[] ss=s.split(",");
			for(int i=0;i<ss.length;i++)
			{
				v.add(ss[i]);
			}
		}
		return v;
	}
	
	public boolean canService(String service) throws LoginException
	{
		checkLogin();
		Vector v=getServices();
		// The name is lowercased to match the form allowService stores; a null service throws
		// NullPointerException.
		return v.contains(service.toLowerCase());
	}
	
	public String getStatusLog() throws LoginException,MirerixException
	{
		checkLogin();
		String s = "";
		try
		{
			String log=basedir_+File.separator+username_+File.separator;
	         BufferedReader input = new BufferedReader(new FileReader(log+properties_.getProperty("log.file")));
	         StringBuffer buffer = new StringBuffer();
	         while (true)
	         {
	        	try
				{
	        		s = input.readLine();
	 	             if (s!=null)
	 	            	buffer.append(s+new String("\n"));
	 	             else
	 	             {
	 	            	input.close();
	 	            	break;
	 	             }
				}
	        	catch ( IOException e)
				{
	        		try
	        		{
	        			input.close();
	        		}
	        		catch (IOException ignored) {}
	        		throw new MirerixException("@LOG.CANNOT.READ");
				}
          }
	      s = buffer.toString();
		}
		catch (FileNotFoundException e){}
	    return s;
	}
	
	public void clearStatusLog() throws LoginException
	{
		checkLogin();
		File f = new File(basedir_+File.separator+username_+File.separator+properties_.getProperty("log.file"));
		// The entry written by doLog just after the delete starts a new file, so the log then
		// holds only that line.
		f.delete();
		doLog("Status log cleared.");
	}
	
	public int getLoginCount() throws LoginException
	{
		checkLogin();
		return Integer.parseInt(properties_.getProperty("login.count"));
	}

	public int getFailedLoginAttempts() throws LoginException
	{
		checkLogin();
		return Integer.parseInt(properties_.getProperty("login.failed"));
	}
	
	public void clearFailedLoginAttempts() throws LoginException
	{
		checkLogin();
		properties_.setProperty("login.failed","0");
		save();
		doLog("Cleared failed login attempts.");
	}

	public String toString() 
	{
		StringBuffer sb=new StringBuffer();
		// Uses the map's own toString, so every stored key appears, including login.password and
		// security.answer.
		sb.append(properties_);
		return sb.toString();
	}

	public String getUserEmail()  
	{
		String mailto;
		mailto = properties_.getProperty("user.email");
		// A null or blank stored address falls back to the username when Check.checkEmail accepts
		// it; otherwise the null or blank value is returned as is.
		if(mailto==null||mailto.trim().length()==0)
		{
			try
			{
				Check.checkEmail(getUsername());
				mailto=getUsername();
			}
			catch (MirerixException ignored) {}
		}
		return mailto;
	}

	public String getAlternateEmail() 
	{
		String mailto;
		mailto = properties_.getProperty(PROPERTY_ALTERNANTE_EMAIL);
		if(mailto==null||mailto.trim().length()==0)
		{	
			mailto="";
		}
		return mailto;
	}

	/**
	 * No login check; the value is saved and logged right away.
	 */
	public void setUserEmail(String email)
	{
		properties_.setProperty("user.email",email);
		
		save();
		
		doLog("User email changed to: "+email);
	}

	public void setAlternateEmail(String email)
	{
		properties_.setProperty(PROPERTY_ALTERNANTE_EMAIL,email);
		
		save();
	}

	public void allowLockAccount(boolean b) throws LoginException
	{
        checkLogin();
		properties_.setProperty("can.lock.account",new Boolean(b).toString());
		doLog("Lock Sync = "+b);
		save();
	}
	public void allowService(String s,boolean b) throws LoginException
	{
        checkLogin();
        if(!s.startsWith("@"))
        {
        	Vector v=getServices();
        	String p="";
            s=s.toLowerCase();
			if(v.contains(s)&&!b)
			{
				v.remove(s);
			}
			else if(!v.contains(s)&&b)
			{
				v.add(s);
			}
			String[] p1=(String[])v.toArray(new String[0]);
			Arrays.sort(p1);
			for(int i=0;i<p1.length;i++)
			{
				if(i>0)p+=",";
				p+=p1[i];
			}
			properties_.setProperty(PROPERTY_SERVICE,p);
            doLog("Service = "+s+" ["+b+"]");
            save();
            return;
        }
        if(!s.equals(PROPERTY_BIDIRECTIONAL))
        throw new LoginException ("@USER.NO.PROPERTY=: "+s) ;
        
		setProperty(s,String.valueOf(b));
	}
	public void allowDisableAccount(boolean b) throws LoginException
	{
        checkLogin();
		properties_.setProperty("can.disable.account",new Boolean(b).toString());
		doLog("Delete Sync = "+b);
		save();
	}
	
	public void allowDeleteAccount(boolean b) throws LoginException
	{
        checkLogin();
		properties_.setProperty("can.delete.account",new Boolean(b).toString());
		doLog("Delete Sync = "+b);
		save();
	}
	
	public void allowCreateAccount(boolean b) throws LoginException
	{
        checkLogin();
		properties_.setProperty("can.create.account",String.valueOf(b));
		doLog("Can Create Account = "+b);
		save();
	}
	
	public void setProperty(String name,String value) throws LoginException
	{
        checkLogin();
        if(name.startsWith("@"))
        {
        	if(!name.equals(PROPERTY_BIDIRECTIONAL)&&!name.equals(PROPERTY_SERVICE))
        	throw new LoginException ("@USER.BAD.PROPERTY") ;
        }
        if(value==null||value.trim().length()==0)
        {
        	properties_.remove(name);
        }
		else properties_.setProperty(name,value);
		doLog("Property set: "+name+"="+value);
		save();
	}
	
	/**
	 * Applies the same @ rule as setProperty and returns null for an absent key.
	 */
	public String getProperty(String name) throws LoginException
	{
        checkLogin();
        if(name.startsWith("@"))
        {
        	if(!name.equals(PROPERTY_BIDIRECTIONAL)&&!name.equals(PROPERTY_SERVICE))
        	throw new LoginException ("@USER.BAD.PROPERTY") ;
        }
        return properties_.getProperty(name);
	}

}
