package mirerix.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import mirerix.file.FileSystem;
import mirerix.util.Archive;
import mirerix.util.SerialVersionUID;

/**
 * <B>What is it:</B><BR>
 * It represents an administrative user with superior control to various aspects
 * of a user, such as creation and deletion of a user.
 * <BR><BR>
 * <B>How does it work:</B><BR>
 * It is very much similar to an ordinary user except that it has access to other
 * users. At create time, the user kind is set to admin.
 * <BR><BR>
 * <B>What is the file structure:</B><BR>
 * Please refer to the User class. They both share the same file structure.
 */
public class Admin extends User implements Serializable
{
	/*------------------------------------------------------------------------------
     * Private Constants                                                             
     *------------------------------------------------------------------------------*/

     public static final long serialVersionUID = SerialVersionUID.GENERATE(Admin.class);
	

     /*------------------------------------------------------------------------------
     * Private Variables                                                             
     *------------------------------------------------------------------------------*/

    /// Base directory for to access.
    private static String basedir_ = null;
    
	/**
	 * Creates or loads an administrative user.
	 * @throws UserException 
	 */
	public Admin(String username, boolean create) 
	throws UserException
	{
		super(username, create);
		properties_.setProperty("user.kind", "admin");
		save(); // Resave it with admin access.
		getBaseDir();  // Load it. Set it if not set yet.
	}
	/**
	 * Creates an administrative user without a user name.
	 * @throws UserException 
	 */
	public Admin()
	throws UserException
	{
		getBaseDir();	// Load it. Set it if not set yet.
	}
	/*------------------------------------------------------------------------------
     * Private Methods                                                             
     *------------------------------------------------------------------------------*/

	/**
	 * Returns the base directory.
	 * @return Base directory.
	 */
	public static String getBaseDir()
	{
		if (basedir_==null)
			basedir_ = "." + File.separator;
		
		return basedir_;
	}
	/**
	 * Sets the base directory.
	 * @param basedir
	 */
	public static void setBaseDir(String basedir)
	{
		basedir_ = basedir;
	}	
	// ===================================
	// Login as a given admin user. If successful, load the 
	// properties associated with it.
	protected void adminLogin(String username) 
	throws LoginException
	{
		username_ = username;
		adminLogin();
	}
	// ===================================
	// Login as admin. It just pretends that the user has logged in
	// and it does so without requiring the password.
	// This is meant to be used internally without user interaction.
	protected void adminLogin()
	throws LoginException
	 {
        String dir = basedir_ + File.separator + username_;
        File file = new File(dir);
        if (!file.exists()) 
            throw new LoginException("@BAD.LOGIN");

        // Load up user properties. Fails if they cannot be read.
        File propsFile = new File(dir + File.separator + "User.properties");

        FileInputStream input = null;
        try { input = new FileInputStream(propsFile); }
        catch (IOException e) { throw new LoginException("@USER.CORRUPT"); }

        try {
	        properties_.load(input);
		}
		catch (IOException e) {
			throw new LoginException("@USER.CORRUPT");
		}
		finally {
			if (input != null) {
		        try { input.close(); }
		        catch (Exception e) { e.printStackTrace(); }
			}
		}

        // Now login is ok
        properties_.setProperty("is.logged", "true");
        setLoginTime();
        save();
        doLog("Admin Login " + username_);
        logged_ = true;
    }
	/*------------------------------------------------------------------------------
     * Public Methods                                                             
     *------------------------------------------------------------------------------*/
	
	/**
	 * Creates a user with the given userid and class type.
	 * @param userid
	 * @param userclass
	 * @throws UserException 
	 * @throws LoginException 
	 */
	public void createUser(String userid, String userclass) 
	throws UserException, LoginException
	{
		if (!isLogged())
			throw new UserException("@ADMIN.CREATE");
		// Create the user given the class. Make sure we don't already have this user.
		if (exists(userid))
			throw new UserException("@USER.EXIST");
		
		try { 
			
			// Create a user and set its user type.
			Admin user = new Admin(userid, true);
			user.login(userid, "");
			if (userclass.equals("basic"))
				user.setBasicUser();
			else if (userclass.equals("power"))
				user.setPowerUser();
			else if (userclass.equals("custom"))
				user.setCustomUser();
			else if (userclass.equals("online"))
				user.setOnlineUser();
			else if (userclass.equals("admin"))
				user.setAdminUser();
			else if (userclass.equals("demo")) 
				user.setDemoUser();
			else {
				deleteUser(userid);
				throw new UserException("@USER.TYPE.UNKNOWN= : " + userclass);
			}
				
			doLog("Created user: " + userid + " with class " + userclass);
		}
		catch (Exception e) {
			throw new UserException(e.getMessage());
		}
	}
	/**
	 * Deletes a user.
	 * @param userid User Id.
	 * @return True if succeeded.
	 * @throws UserException 
	 * @throws LoginException 
	 */
	public boolean deleteUser(String userid) 
	throws UserException, LoginException
	{
		if (!isLogged())
			throw new UserException("@ADMIN.DELETE");
		// Get the user directory.
		boolean answer = false;
		if (exists(userid)) {
			doLog("Deleted user: " + userid);
			answer = FileSystem.deleteDir(new File(getUserDir(basedir_, userid)));
		}
		return answer;
	}
	
	/**
	 * Disables a user.
	 * @param userid User Id.
	 * @return True if succeeded.
     * @throws UserException
	 */
	public boolean disableUser(String userid) 
	throws UserException
	{
		boolean answer = false;
		if (!isLogged())
			throw new UserException("@ADMIN.DISABLE");

		// Load the user.
		if (exists(userid)) {
			User user = new User(userid, false);
			try {
				user.disableUser();
				doLog("Disabled user: " + userid);
				answer = true;
			}
			catch (Exception e) {
				throw new UserException("@CANNOT.DISABLE");
			}
		}
		return answer;
	}
	
	/**
	 * Determine if a user is already logged.
	 * @return True if yes.
     * @throws UserException
	 */
	public boolean isLogged(String userid) 
	throws UserException
	{
		if (!isLogged())
			throw new UserException("@CANNOT.USE");

		if (!exists(userid))
			throw new UserException("@USER.INCORRECT");
		
		User user = new User(userid, false);
		return user.isLogged();
	}
	/**
	 * Backs up a user to an archive file.
	 * @return True if succeeded.
     * @throws UserException
	 */
	public boolean backupUser(String userid, String zipFile) 
	throws UserException
	{
		boolean answer = false;
		if (!isLogged())
			throw new UserException("@CANNOT.USE");

		if (exists(userid)) {
			String basedir = Admin.getUserDir(Admin.getBaseDir(), userid);
			try {
				Archive arc = new Archive(zipFile);
				arc.doBackup(basedir);
				doLog("Backed up into '" + zipFile + "'.");
				answer = true;
			}
			catch (Exception e) {}
		}
		return answer;
	}
	/**
	 * Restores a user.
	 * @return True if succeeded.
     * @throws UserException
	 */
	public boolean restoreUser(String userid, String zipFile) 
	throws UserException
	{
		if (!isLogged())
			throw new UserException("@CANNOT.USE");

		if (exists(userid))
			throw new UserException("@USER.EXIST=: '" 
					+ userid + "'. Restore operation will only work on non-existent users.");
		
		String basedir = Admin.getUserDir(Admin.getBaseDir(), userid);
		basedir = FileSystem.getBaseDirectory(basedir);
		boolean answer = false;
		try {
			Archive arc = new Archive(zipFile);
			arc.doRestore(basedir);
			doLog("User " + userid + " restored into: " + zipFile);
			answer = true;
		}
		catch (Exception e) { }
		
		return answer;
	}
	/**
	 * Resets the password if the given user exists.
	 * @param userid User to check.
	 * @param password Password to set.
	 * @return True if the user exists.
	 * @throws UserException 
	 */
	public boolean resetPassword(String userid, String password)
	throws UserException
	{
		if (!isLogged())
			throw new UserException("@CANNOT.USE");
		boolean answer;
		if (!exists(userid))
			answer = false;
		else {
			new User(userid, false).resetPassword(password);
			answer = true;
		}
		return answer;
	}
	/**
	 * Logout a user.
	 * @return True if logged out ok.
	 * @throws UserException 
	 */
	public boolean logout(String userid)
	throws UserException
	{
		boolean answer = false;
		if (!isLogged())
			throw new UserException("@CANNOT.USE");
		
		if (exists(userid)) {
			User user = new User(userid, false);
			answer = user.logout();
		}
		return answer;
	}
	/**
	 * Logs in as another user.
	 * @return True if logged in ok.
	 * @throws UserException 
	 */
	public boolean loginAs(String userid)
	throws UserException
	{
		if (!isLogged())
			throw new UserException("@CANNOT.USE");
		if (!exists(userid))
			throw new UserException("User Id is invalid.");
		
		boolean answer = false;
		try {
			adminLogin(userid);
			doLog("Logged in as: " + userid);
			answer = true;
		}
		catch (Exception e) {}
		
		return answer;
	}
	/**
	 * Returns the total number of users.
	 * @return Total number of users.
	 * @throws UserException 
	 */
	public int getUserCount()
	throws UserException
	{
		if (!isLogged())
			throw new UserException("@CANNOT.USE");
		
		String basedir = Admin.getBaseDir();
		File file = new File(basedir);
		
		File[] list = file.listFiles();
		int count = 0;
		for (int i=0 ; i < list.length; i ++)
			if (list[i].isDirectory())
				count ++;
		
		return count;
	}
	/**
	 * Returns a list of users.
	 * @param userid User expression to filter by.
     * @param option Contain any of [enabled | disabled | logged | locked] options.
	 * @throws UserException 
	 */
	public static String[] list(String userid, String option)
	throws UserException
	{
		String basedir = Admin.getBaseDir();
		String[] userlist = FileSystem.listSubdirectories(basedir);
		
		boolean all = userid==null || userid.trim().length()==0 || userid.trim().equalsIgnoreCase("*");
		if (all && (option==null || option.trim().length()==0))
			return userlist;
		
		// Now filter.
		if (!all)
			userlist = FileSystem.filterList(userlist, userid);
		if (option==null || option.trim().length()==0)
			return userlist;
		
		// Now we should search for the options
		Set v = new LinkedHashSet();
		String s = option.toLowerCase();
		for (int i=0; i < userlist.length; i ++) {
			User user = new User(userlist[i], false);
			try { if (s.indexOf("log") >= 0 && user.isLogged()) v.add(userlist[i]); } catch (Exception e) { }
			try { if (s.indexOf("lock") >= 0 && user.isLocked()) v.add(userlist[i]); } catch (Exception e) { }
			try { if (s.indexOf("enable") >= 0 && !user.isDisabled()) v.add(userlist[i]); } catch (Exception e) { }
			try { if (s.indexOf("disable") >= 0 && user.isDisabled()) v.add(userlist[i]); } catch (Exception e) { }
		}
		
		return (String[])v.toArray(new String[0]);
	}
	/**
	 * Returns the user instance.
     * @param userid User id to retrieve.
	 * @throws UserException 
	 */
	public static User getUser(String userid)
	throws UserException
	{
		return User.exists(userid) ? new User(userid, false) : null;
	}
}
