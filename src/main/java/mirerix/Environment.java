package mirerix;

import java.io.File;
import java.util.regex.Matcher;

import mirerix.account.Admin;
import mirerix.account.User;
import mirerix.file.FileSystem;

/**
 * A class that contains information about the user environment. This information can include programming variables for expression replacements, etc.
 */
public final class Environment {
	/** Storage for the username */
	private String username_ = null;
	/**
	 * Constructor that sets the username.
	 * @param username Name of user.
	 */
	public Environment(String username) {
		this.username_ = username;
	}
	/**
	 * Gets the home directory.
	 */
	String getEnv$HOME$() {
		String basedir = getEnv$BASEDIR$();
		// When the base directory cannot be resolved, the literal "$HOME$" is returned, so the
		// placeholder survives substitution. Otherwise a base of "/srv/base/alice" gives
		// "/srv/base/alice/data".
		return basedir.equals("$BASEDIR$") ? "$HOME$" : basedir + "/" + "data";
	}
	/**
	 * Retrieve the mapper directory.
	 */
	String getEnv$MAPPER$() {
		boolean found = Admin.exists(this.username_);
		if (found) {
			try {
				User user = new User(username_, false);
				// Backslashes become forward slashes, so the result matches the '/' separators
				// added here and in the other resolvers.
				String udir = user.getUserDir().replace('\\', '/');
				return udir + "/" + "mappers";
			} catch (Exception e) {}
		}
		return "$MAPPER$";
	}
	/**
	 * Retrieve the report directory.
	 */
	String getEnv$REPORT$() {
		boolean found = Admin.exists(this.username_);
		if (found) {
			try {
				User user = new User(username_, false);
				String udir = user.getUserDir().replace('\\', '/');
				return udir + "/" + "reports";
			} catch (Exception e) {}
		}
		return "$REPORT$";
	}
	/**
	 * Retrieves the username.
	 */
	String getEnv$USER$() {
		boolean found = Admin.exists(this.username_);
		return found ? this.username_ : "$USER$";
	}
	/**
	 * Retrieves the root directory.
	 */
	String getEnv$ROOT$() {
		String path = Admin.getBaseDir();
		String s = "";
		if (path == null) {
			s = "$ROOT$";
		}
		else {
			File f = new File(path);
			s = !f.isDirectory() ? "$ROOT$" :  FileSystem.getNormalizedPath(f.getAbsolutePath());
		}
		return s;
	}
	/**
	 * Retrieves the basedir directory.
	 */
	String getEnv$BASEDIR$() {
		String s = "";
		String path = Admin.getBaseDir();
		if (path == null) {
			s = "$BASEDIR$";
		}
		else {
			boolean found = Admin.exists(this.username_);
			if (!found) {
				s = "$BASEDIR$";
			}
			else {
				File f = new File(path);
				if (!f.isDirectory()) {
					s = "$BASEDIR$";
				}
				else {
					path = FileSystem.getNormalizedPath(f.getAbsolutePath());
					// This is set only when the user exists and the base path is a directory. It
					// is the normalized base path plus "/" plus the username.
					s = FileSystem.getAbsolutePath(path) + "/" + this.username_;
				}
			}
		}
		return s;
	}
	/**
	 * Applies the environment to a connect record.
	 * @param connect A connect record description
	 * @return Connect A connect record with the environment applied
	 * @exception MirerixException Raised if an illegal path exists
	 */
	public Connect applyEnv(Connect connect) throws MirerixException {
		// The clone is modified, so the caller's record keeps its placeholders.
		Connect C = (Connect)connect.clone();
		// change grammar
		if (C.Grammar != null && C.Grammar.trim().length() > 0) {
			int n = C.Grammar.indexOf("$HOME$");
			if (n >= 0) {
				// Only the text from the first "$HOME$" onward is checked. The check runs before
				// substitution, so it sees placeholders rather than resolved paths.
				String path = C.Grammar.substring(n);
				FileSystem.checkPath(path, false);
			}			

			C.Grammar = C.Grammar.replaceAll("\\$HOME\\$", Matcher.quoteReplacement(this.getEnv$HOME$()));
			C.Grammar = C.Grammar.replaceAll("\\$MAPPER\\$", Matcher.quoteReplacement(this.getEnv$MAPPER$()));
			C.Grammar = C.Grammar.replaceAll("\\$REPORT\\$", Matcher.quoteReplacement(this.getEnv$REPORT$()));
			C.Grammar = C.Grammar.replaceAll("\\$USER\\$", Matcher.quoteReplacement(this.getEnv$USER$()));
			C.Grammar = C.Grammar.replaceAll("\\$ROOT\\$", Matcher.quoteReplacement(this.getEnv$ROOT$()));
		}
		// change path
		if (C.Path != null && C.Path.trim().length() > 0) {
			// The whole path is checked before any placeholder is replaced.
			FileSystem.checkPath(C.Path, false);
			C.Path = C.Path.replaceAll("\\$HOME\\$", Matcher.quoteReplacement(this.getEnv$HOME$()));
			C.Path = C.Path.replaceAll("\\$MAPPER\\$", Matcher.quoteReplacement(this.getEnv$MAPPER$()));
			C.Path = C.Path.replaceAll("\\$REPORT\\$", Matcher.quoteReplacement(this.getEnv$REPORT$()));
			C.Path = C.Path.replaceAll("\\$USER\\$", Matcher.quoteReplacement(this.getEnv$USER$()));
			C.Path = C.Path.replaceAll("\\$ROOT\\$", Matcher.quoteReplacement(this.getEnv$ROOT$()));
		}
		// change username
		if (C.Username != null && C.Username.trim().length() > 0) {
			// Only $HOME$ and $USER$ are expanded in the username.
			C.Username = C.Username.replaceAll("\\$HOME\\$", Matcher.quoteReplacement(this.getEnv$HOME$()));
			C.Username = C.Username.replaceAll("\\$USER\\$", Matcher.quoteReplacement(this.getEnv$USER$()));
		}
		return C;
	}
}
