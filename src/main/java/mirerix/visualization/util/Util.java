package mirerix.visualization.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import mirerix.file.FileSystem;

/**
 * 	Contains static routines for general purpose. 
 */
public abstract class Util {

	/**	Windows operating system */
	public static final String OS_WINDOWS = "windows";

	/**	MacOS X operating system */
	public static final String OS_MACOSX = "mac";

	/**	Android operating system */
	public static final String OS_ANDROID = "android";

	/**	Linux operating system */
	public static final String OS_LINUX = "linux";

	/**	Solaris operating systems */
	public static final String OS_SOLARIS = "solaris";

	/**	Unknown operating system */
	public static final String OS_UNKNOWN = "?";
	
	private Util() {}

	public static final String getDefaultString(String value, String defaultValue) {
		// Blank text counts as missing, and other text is returned trimmed.
		return (value == null || value.trim().length() == 0)? defaultValue : value.trim();
	}

	public static final boolean getDefaultBoolean(String value, boolean defaultValue) {
		// Any non-blank text other than "true", in any case, gives false.
		return (value == null || value.trim().length() == 0)? defaultValue : value.trim().equalsIgnoreCase("true");
	}

	public static final int getDefaultInt(String value, int defaultValue) {
		// Non-numeric text throws NumberFormatException instead of falling back to the default.
		return (value == null || value.trim().length() == 0)? defaultValue : new Integer(value.trim());
	}
	
	/** Returns java.home property */
	public static final String getJavaHome() {
		return System.getProperty("java.home");
	}

	/**
	 * 	Returns a string that uniquely defines an input string. The following
	 * 	transformation is made on the input text: 
	 * 	<ul>
	 * 		<li> If the character is alphanumeric (i.e. letter or digit), then
	 * 			it is converted to lower case and attached to the return value.
	 * 		<li> If the character is any other symbol, it is ignored. 
	 * 	</ul>
	 * 
	 * 	Therefore, the value returned can be directly compared against other input
	 * 	text string to be identified as "the same" within MireRix algorithms.
	 * 
	 * @param identifier	A text input reference.
	 * 
	 * @return				A transformed string that can be used for direct comparison. 
	 */	
	public static String getStringIdentifier(String identifier) {
		StringBuffer formatted = new StringBuffer();
		
		// Keep only letters and digits, converted to lower case. Symbols like
		// '.', '-', '_' are ignored.
		for (int i = 0;  i < identifier.length(); i++) {
			// "Soa-Lib_1.0" becomes "mirerix10".
			char c = identifier.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				formatted.append(Character.toLowerCase(c));
			}
		}
		
		return formatted.toString();
	}
	
	/**
	 *	Extracts RGB components from a hexadecimal color reference. If the reference
	 *	is missing, black (all zeros) is returned. 
	 *	If the string is missing digits, zeros are attached till it fills all 6 digits. 
	 *  
	 * @param rgb		A hexadecimal reference like (#)FFFFFF or F0F0F0
	 * 
	 * @return			RGB reference between 0 - 255.
	 * 
	 */	
	public static int[] colorSeparate(String rgb) {
		if (rgb == null || rgb.trim().length() == 0)  {
			return new int[3];
		}
		
		String color = rgb.trim();
		if (color.startsWith("#")) {
			color = color.substring(1);
		}
		
		// Prepare zeros on the right
		String list = color.trim()+"000000";
		
		// Sections
		String r = list.substring(0, 2);
		String g = list.substring(2, 4);
		String b = list.substring(4, 6);
		
		// "F0" is padded to "F00000" and gives {240, 0, 0}. Digits past the sixth are ignored, and
		// non-hex digits throw NumberFormatException.
		int red = Integer.parseInt(r, 16);
		int green = Integer.parseInt(g, 16);
		int blue = Integer.parseInt(b, 16);		
		
		return new int[]{red, green, blue};
	}

	/**
	 * 	Returns the canonical path of the current working directory if the given
	 * 	file exists in it. 
	 * 
	 * @param filename	A filename expected in the working directory
	 * 
	 * @return			The working directory path, an empty string if the file is
	 * 					not found there, or null on error
	 * 
	 */
	public static final String getApplicationDir(String filename) 
	{
		String path = null;
		
		try {
			// An empty File resolves to the working directory through getCanonicalPath.
			File dir = new File("");
			path = dir.getCanonicalPath();
			File file = new File(path + File.separator + filename);
			
			// An empty string means the file is missing, while null means an error was logged.
			if (file.exists() == false) {
				path = "";
			}
		} catch (Exception e) {
			Logger.LOG.log("@error "+e.getMessage());
			path = null;
		}
		
		return path;		
	}
	
	/** Loads the given data input stream. */
	public static byte[] loadBytes(InputStream in) throws Exception {
	  Vector<Object> buffers = new Vector<Object>();
	  
		byte[] buffer = new byte[1024];
		int rtn = -1;
		int bl = 0;
		
		do {
			// read() returns -1 only at the end of the stream. Each chunk is copied because the
			// buffer is reused, and bl accumulates the total size.
			rtn = in.read(buffer);
			if (rtn >= 0) {
				bl += rtn;
				byte[] data = new byte[rtn];
				System.arraycopy(buffer, 0, data, 0, rtn);
				buffers.add(data);
			}
		} while (rtn >= 0);
		
		buffer = new byte[bl];
		int add = 0;
		
		for (int k=0; k<buffers.size(); k++) {
			byte[] buf = (byte[])buffers.get(k);
			System.arraycopy(buf, 0, buffer, add, buf.length);
			add += buf.length;
		}
		
		return buffer;
		
	}
	
	/** Loads the given file to a byte[]. */

	public static byte[] loadBytes(String filename) throws Exception {
		
		// The stream is opened here and closed after it has been read.
		FileInputStream in = new FileInputStream(filename);
		byte[] buffer = loadBytes(in);
		in.close();
		return buffer;
		
	}

	/**
	 * 	Returns the name of the operating system. The following operating systems
	 * 	are supported. 
	 * 
	 * 	<ul>
	 * 		<li>	Windows Family	(Starts with Windows)
	 * 		<li>	MacOS X
	 * 		<li>	Solaris
	 * 		<li>	Android
	 * 		<li>	Linux
	 * 	</ul>
	 *    
	 * @return	The name of the OS. 
	 */
	public static final String getOS() {
		
		String os = System.getProperty("os.name");
		// The first matching substring wins, so the order of the checks matters. "Windows 10"
		// matches "window".
		if (os.toLowerCase().indexOf("mac") >= 0) 				return OS_MACOSX;
		else if (os.toLowerCase().indexOf("window") >= 0)		return OS_WINDOWS;
		else if (os.toLowerCase().indexOf("solaris") >= 0)		return OS_SOLARIS;
		else if (os.toLowerCase().indexOf("android") >= 0)		return OS_ANDROID;
		else if (os.toLowerCase().indexOf("linux") >= 0)		return OS_LINUX;
		else return OS_UNKNOWN;
		
	}
	
	/** Returns the default operating system temp directory */
	public static final String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}
	
	/**
	 * 	Returns the architecture of <b>Java Virtual Machine</b> in bits.
	 * 
	 * @return	32 or 64 as found in the os.arch property, 0 if unknown.
	 */
	public static final int getArchitectureBit() {
		
		String arch = System.getProperty("os.arch");
		// "32" is tested first. "amd64" gives 64, and "x86" contains neither, so it gives 0.
		if (arch.indexOf("32") >= 0) return 32;
		else if (arch.indexOf("64") >= 0) return 64;
		else return 0;
		
	}
	
	/**
	 * 	Returns the normalized path. This changes any series of backslashes or
	 * 	forward slashes with a single forward slash. 
	 * 
	 * @param path	the path to be normalized. 
	 * 
	 * @return		The normalized path, or null if the path is null.
	 */
	public static final String getNormalizedPath(String path) {

		if (path != null) {
			// Runs of either separator collapse, so "a\\\\b//c" becomes "a/b/c".
			path = path.replaceAll("[\\\\]+", "/");		// Replace with the forward slash dir separator
			path = path.replaceAll("[\\/]+", "/");		// Replace with the forward slash dir separator
		}

		return path;
	}
	/**
	 * 	Returns whether the given class is derived from the given inherited class. 
	 * 
	 * @param classToCheck		The potentially derived class
	 * @param classInherited	The potentially inherited class
	 * 
	 * @return					True if the inherited class is in the same inheritance chain of the class to check.
	 */
	public static final boolean isDerivedFrom(Class classToCheck, Class classInherited) {
		
		// Only the superclass chain is walked, so interfaces are not considered. Passing
		// Object.class as the inherited class always gives false.
		while (classToCheck != null && classToCheck != Object.class) {
			if (classToCheck == classInherited) {
				return true;
			}
			classToCheck = classToCheck.getSuperclass();
		}
		return false;
	}
	
	/** Replaces all instances of the string found in the string list with the value given */
	public static String replace(String list, String replaceString, String replaceValue) {
		
		int last = 0;
		
		while (true) {
			
			int index = list.indexOf(replaceString, last);
			if (index < 0) {
				return list;
			}
			
			String prefix = list.substring(0, index);
			String postfx = list.substring(index + replaceString.length());
			
			list = prefix+replaceValue+postfx;
			// Continue right after the inserted value (one further for an empty key)
			last = index + replaceValue.length() + (replaceString.length() == 0 ? 1 : 0);
		
			if (last >= list.length()) {
				return list;
			}
		}
		
	}
	
	/**
	 * 	Lists the available keys in a property file passed on the parameters. 
	 * 
	 * @param properties				Properties passed on by the caller.
	 * @param startWithValue			A prefix the key must start with (case-insensitive)
	 * @param ignoreNumericAndSymbols	Whether keys not starting with a letter are ignored. 
	 * @param getAsValue				Whether the property values are listed instead of the keys. 
	 * 
	 * @return	The list of the properties in an array, or null if no properties are given
	 */
	public static String[] getKeyList(Properties properties, String startWithValue, boolean ignoreNumericAndSymbols, boolean getAsValue) {

		if (properties != null) {
		
	 		Vector<String> list = new Vector<String>();
			Enumeration keys = properties.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				
				// If we are forced to get the key as value, do so
				if (getAsValue) {
					// With getAsValue, the letter and prefix filters apply to the value instead of
					// the key.
					key = properties.getProperty(key);
				}
				
				// Ignore keys not starting with a letter
				if ((ignoreNumericAndSymbols && Character.isLetter(key.charAt(0)) == false)) {
					
					// CONTINUE, NO CRITERIA IS MET.
				}
				
				// If we are given a filter for the starting string, respect
				else if (startWithValue != null && startWithValue.trim().length() != 0) {
					// The prefix comparison ignores case, since both sides are uppercased.
					if (key.toUpperCase().startsWith(startWithValue.toUpperCase())) {
						list.add(key);
					}
				}
				
				// Default
				else {
					list.add(key);
				}
			}

			// The order follows the Properties enumeration, which is not sorted.
			return list.toArray(new String[]{});
		}
		return null;
	}
	
	/**
	 * 	Compresses the files listed by the file system under the given folder.
	 *  The filter is a CSV list of path prefixes: files whose relative path
	 *  starts with one of them are included. Entries starting with ~ give
	 *  prefixes of files that are skipped. If no include prefix is given,
	 *  all files that are not skipped are included. 
	 * 
	 * @param folder	The folder where the filesystem to be zipped is found
	 * @param incl		CSV separated path prefixes to include, or to skip when starting with ~
	 * @param output	The output file (zipped file to be saved)
	 * @param verbose	Whether the progress is reported
	 * 
	 */
	public static final void zipFiltered(String folder, String incl, String output, boolean verbose) 
	throws Exception
	{
		ZipOutputStream zipout = new ZipOutputStream(new
									BufferedOutputStream(new 
										FileOutputStream(output)));

		String[] filters, ignores;
		// An empty filter leaves both lists null, and then every listed file is zipped.
		if (incl.trim().length() != 0) {
			String[] f = incl.trim().trim().split(",");
			Vector<String> vi = new Vector<String>();
			Vector<String> vf = new Vector<String>();
			for (int i=0; i<f.length; i++) {
				f[i] = f[i].trim();
				if (f[i].startsWith("~")) {
					vi.add(f[i].substring(1));
				}
				else {
					vf.add(f[i]);
				}
			}
			
			filters = vf.toArray(new String[0]);
			ignores = vi.toArray(new String[0]);
		}
		else {
			filters = null;
			ignores = null;
		}
		
		try {
			File dir = new File(folder);
			String[] list = FileSystem.listRelative(folder);
			for (int n=0; n<list.length; n++) {
				list[n] = FileSystem.getNormalizedPath(list[n]);
				
				// Check if it is in ignore list
				boolean skip = false;
				// Skip prefixes are checked before include prefixes, so a "~" entry wins. With
				// "a,~a/b", files under a/b are left out.
				if (ignores != null) {
					for (int k=0; k<ignores.length; k++) {
						if (list[n].startsWith(ignores[k])) {
							skip = true;
							break;
						}
					}
				}
				
				// If it is not in ignore list, write if it is in filter list (or no filter is given)
				if (!skip) {
					boolean write = false;
					// With no include prefix, for example when only "~" entries are given, every
					// file that is not skipped is zipped.
					if (filters == null || filters.length == 0) {
						write = true;	// all are taken
					}
					else {
						for (int k=0; k<filters.length; k++) {
							if (list[n].startsWith(filters[k])) {
								write = true;
								break;
							}
						}	// end-for all filters
					}
					
					// Zip the entry now.
					if (write) {
						ZipEntry entry = new ZipEntry(list[n]);
						if (verbose) System.out.println(entry);
						zipout.putNextEntry(entry);
						byte[] data = FileSystem.loadBytes(folder+"/"+list[n]);
						zipout.write(data);
						
					}
				}	// end-non ignore
				
			}	// end-for list

		}
		
		finally {
			if (zipout != null) zipout.close();
		}
		
	}

	/**
	 * 	Lists the available classes in a given path excluding nested directories
	 * 	(only those having extension .class) that match the given criteria. 
	 * 	The names are returned without the .class extension.
	 * 
	 * @param path			The path URL to be searched on (file or jar protocol)
	 * @param filter_regx	The regular expression used with Pattern.matches() for the
	 * 						class name; "\.class" is appended to it.
	 */
	public static String[] listClasses(java.net.URL path, final String filter_regx) 
	throws IOException {
		
		String url = path.getPath();
		if (url.endsWith(".class")) {
			// A URL to a single class file is reduced to its folder, so sibling classes are
			// listed.
			url = url.substring(0, url.lastIndexOf('/'));
		}
		
		final Vector<String> classNames = new Vector<String>();
		// ".class" is appended to the caller's pattern, so the pattern matches the bare class
		// name. The length()-6 cuts drop those six characters again.
		String filter_regex = filter_regx+"\\.class";
	
		if (path.getProtocol().equalsIgnoreCase("file")) {
			
			// Only %20 is decoded from the URL, back to a space.
			File file = new File(url.replaceAll("%20", " "));
			file.list(new java.io.FilenameFilter() {
				public boolean accept(File file, String name) {
					if (java.util.regex.Pattern.matches(filter_regex, name)) {
						classNames.add(name.substring(0, name.length()-6));
						return true;
					}
					return false;
				}
			});
		}
		
		else if (path.getProtocol().equalsIgnoreCase("jar")) {
			// A jar URL path looks like "file:/c:/jar/archive.jar!/org/sql". substring(5, split)
			// drops "file:" and gives "/c:/jar/archive.jar". split+2 skips "!/" and gives
			// "org/sql".
			int split = url.lastIndexOf('!'); 	// jar:file:/c:/jar/archive.jar!/org/sql/
			String folderpath = url.substring(split+2);	// bypass ! and / characters
			String jarpath = url.substring(5, split);

			java.util.zip.ZipFile zip = new java.util.zip.ZipFile(jarpath.replaceAll("%20", " "));
			java.util.Enumeration entr = zip.entries();
			
			while (entr.hasMoreElements()) {
				java.util.zip.ZipEntry k = (java.util.zip.ZipEntry)entr.nextElement();
				String name = k.getName();

				if (!name.startsWith(folderpath)) {
					continue;
				}
				// The +1 skips the slash after the folder. Any remaining slash marks a nested
				// directory, and such entries are left out.
				name = name.substring(folderpath.length()+1);
				
				if (name.indexOf('/') != -1) {
					continue;
				}
				if (!java.util.regex.Pattern.matches(filter_regex, name)) {
					continue;
				}
				
				classNames.add(name.substring(name.lastIndexOf('/')+1, name.length()-6));
			}
			zip.close();
		}
		
		return classNames.toArray(new String[0]);
	}
		
	public static String getBaseDirectory(String relpath) {

		File file = new File(relpath);
		File dir = file.getParentFile();
		// A path with no parent gives the current directory, so "a.txt" gives "." plus the
		// separator.
		return dir == null? "."+File.separator : dir.getPath();
	}

	/**
	 * 	Loads a resource from the class path. Should be called when running on a jar file. 
	 * 
	 * @param relpath	The path of the resource relative to the class path root. 
	 */
	public static byte[] loadResource(String relpath) {
		
		try {
		Package[] p = Package.getPackages();

		if (p == null || p.length == 0) {
			return null;
		}
		
		String base = getBaseDirectory(relpath);
		if (base == null) {
			return null;
		}
		
		// Base to package format
		base = base.replaceAll("/", ".");
		if (base.startsWith(".")) {
			base = base.substring(1);
		}
		
		// Check if package exists
		Package pk = null;
		for (int k=0; k<p.length; k++) {
			if (p[k].getName().equals(base)) {			// e.g. appointments/support/
				// FOUND
			}
			pk = p[k];
		}
		
		if (pk == null) {
			return null;
		}
		
		// all relative path must start with /
		if (!relpath.startsWith("/")) {
			relpath = "/"+relpath;
		}
		
		// Load the resource from the main loader
		InputStream in = SecurityManager.class.getResourceAsStream(relpath);
		if (in != null) {
			try {
				return loadBytes(in);
			} finally {
				in.close();
			}
		}
		
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;

	}
	
	/**
	 * 	Applies zipping to all files in a folder including jar or zip files. 
	 * 
	 * @param zipdir	The directory where files to be zipped reside or jars to be expanded
	 * @param zippath	The path where the zip file will be saved (override)
	 * @param expand	Whether jar or zip files will be expanded to be zipped
	 */
	public static final void zipFolder(String zipdir, String zippath, boolean expand) 
	throws Exception
	{
		ZipOutputStream zipout = new ZipOutputStream(new
									BufferedOutputStream(new 
										FileOutputStream(zippath)));
		try {
			File source = new File(zipdir);
			// Only top-level names are taken. Directories are reported and skipped.
			String[] jars = source.list();
			
			// Display jars
			System.out.println("Found the following jars: ");
			for (int k=0; k<jars.length; k++) {
				String file = jars[k];
				File dir = new File(zipdir+"/"+jars[k]);
				if (dir.isDirectory()) {
					System.out.println("[SKIPPED] " + jars[k] + " is a directory.");
					continue;
				}
				else if (expand && (jars[k].endsWith(".zip") || jars[k].endsWith(".jar"))) {
					System.out.println("Processing Jar: " + jars[k]);
					// Entries keep their names from the source archive. A name already written
					// makes putNextEntry throw, and that entry is printed and skipped.
					ZipFile zip = new ZipFile(zipdir+"/"+file);
					java.util.Enumeration<? extends ZipEntry> e = zip.entries();
					while (e.hasMoreElements()) {
						ZipEntry entry = e.nextElement();
						InputStream in = zip.getInputStream(entry);
						byte[] data = Util.loadBytes(in);
						try {
							ZipEntry copy = new ZipEntry(entry);
							copy.setCompressedSize(-1);
							zipout.putNextEntry(copy);
							zipout.write(data);
						} catch (Exception ex) {
							System.out.println("  [EXCEPTION] " + ex.getLocalizedMessage() + " [IGNORED]");
						}
					}
					zip.close();
				}
				else {
					// Add to the zip
					ZipEntry entry = new ZipEntry(jars[k]);
					byte[] data = Util.loadBytes(zipdir+"/"+jars[k]);					
					zipout.putNextEntry(entry);
					zipout.write(data);
				}
			}
			
		} catch (IOException e) {
			throw e;
		}
		
		finally{
			if (zipout != null) zipout.close();
		}

		System.out.println("Generated new jar: " + zippath);
	}	

	/** Returns the filename of a path */
	public static String getFilename(String path) {
		
		// String.split drops trailing empty strings, so "a/b/" gives "b" and "a/b\\c.txt" gives
		// "c.txt".
		String[] filename = path.split("[\\/\\\\]");
		return filename[filename.length-1];
	}
	
	/**
	 * 	Searches an array as to see if it contains an object. 
	 * 
	 * @param objectToSearch	Object to searched within the array
	 * @param whereToSearch		Objects where it will be searched within
	 * @param sortArray			Sorts the array if needed before search
	 * @param ignoreCase		Ignores the case as to search through the toString() method
	 * 
	 * @return					Index of the item or -1 if not found
	 */
	public static int searchStringArray(Object objectToSearch, Object[] whereToSearch, boolean sortArray, boolean ignoreCase) {
		
	    // Any case-insensitive search is a linear scan over toString() values, even when sorting
	    // was requested.
	    if (!sortArray || ignoreCase) {    	
	        for (int i = 0; i < whereToSearch.length; i++) {
	        	
		    	// Values match
	            if ((ignoreCase && whereToSearch[i].toString().equalsIgnoreCase(objectToSearch.toString())) 
						|| ((!ignoreCase) && whereToSearch[i].equals(objectToSearch))) {
	        	
	            	return i;
	            }

	        }
	  
	    	// No match found!
	        return -1;
	        
	    }
	    
	    // Use binary search on the sorted array
	    else {
	        // The caller's array is sorted in place. When the item is missing, binarySearch
	        // returns a negative insertion point, which is reported as -1.
	        java.util.Arrays.sort(whereToSearch);
	        int index = java.util.Arrays.binarySearch(whereToSearch, objectToSearch);
	        return index < 0 ? -1 : index;
	    }

	}
			
	/** Returns the date object representation from date string representation. */
	public static final java.util.Date getDate(String date) throws IllegalArgumentException {
		
		// The first non-blank token is the date and the second is the time. Any further tokens are
		// ignored.
		String[] datetime = date.trim().split(" ");
		
		String dt = null;
		String tm = null;
		
		for (int k=0; k<datetime.length; k++) {
			
			// Ignore in-between spaces.
			if (datetime[k].trim().length() != 0) {
				if (dt == null)		dt = datetime[k];
				else if (tm == null)	tm = datetime[k];
			}
			
		}
		
		String[] dtformat = dt.split("\\-");
		if (dtformat.length != 3) {
			throw new IllegalArgumentException("Date format is not found to be in YYYY:MM:DD [HH:MM:SS.NN] format.");
		}

		// Acquire time representation
		int year 	= Integer.parseInt(dtformat[0]);
		int month 	= Integer.parseInt(dtformat[1]) - 1;	// CAL stores Jan as 0.
		int day 	= Integer.parseInt(dtformat[2]);		
		
		// Set current time as defaults
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// Hour, minute, second and millisecond default to the current time when no time token is
		// given.
		calendar.setTime(new java.util.Date());
		
		int hour	= calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int minute	= calendar.get(java.util.Calendar.MINUTE);
		int second	= calendar.get(java.util.Calendar.SECOND);
		int millisecond	= calendar.get(java.util.Calendar.MILLISECOND);
		
		
		// Accept time if specified
		if (tm != null) {
			String[] tmformat = tm.split(":");
			if (tmformat.length != 3) {
				throw new IllegalArgumentException("Date format is not found to be in YYYY:MM:DD [HH:MM:SS.NN] format.");
			}
	
			hour 	= Integer.parseInt(tmformat[0]);
			minute 	= Integer.parseInt(tmformat[1]);
			
			// Must be dot separated between seconds and milliseconds, e.g. 09:55:06.126
			String[] fract = tmformat[2].split("\\.");
			// The fraction is parsed as a whole number of milliseconds. "06.126" gives 6 s and 126
			// ms, while "06.5" gives 5 ms.
			second = Integer.parseInt(fract[0]);
			
			millisecond = 0;
			if (fract.length > 1) {
				millisecond = Integer.parseInt(fract[1]);
			}
		}
		
		// Set
		calendar.set(year, month, day, hour, minute, second);
		// The six-field set() leaves milliseconds alone, so they are set separately.
		calendar.set(java.util.Calendar.MILLISECOND, millisecond);
		
		return new java.util.Date(calendar.getTimeInMillis()); 
		
	}

	/** Returns the hex representation of the byte array */
	public static String getHex(byte[] bytes) {
		
		String text = "0x";
		
		if (bytes != null) {
			
			for (int k=0; k<bytes.length; k++) {
				// toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the
				// last two digits are kept. Values below 16 are padded, so {10, -1} gives
				// "0x0aff".
				String hex = Integer.toHexString(bytes[k]);
				if (hex.length() < 2) {
					text += "0"+hex;
				}
				else {
					text += hex.substring(hex.length()-2, hex.length());
				}				
			}
			
		}
		
		else {
			text = "(null)";
		}
		
		
		return text;
				
	}

	/** Converts hexadecimal string to a byte array (reverse operation of getHex()) */
	public static byte[] fromHex(String hex) {
		
		hex = hex.toLowerCase();
		
		if (hex.startsWith("0x")) {
			hex = hex.substring(2);
		}

		int len = hex.length();
		byte[] result = new byte[len / 2];
		for (int i = 0, j = 0; i < len;) {
			char c = hex.charAt(i++);
			// The first digit of each pair is the high nibble and the second the low one, so
			// "0x1F" gives {0x1F}. Letters are read as a to f, which is why the text is lowercased
			// first.
			byte b = (byte) ((c >= '0' && c <= '9') ? (byte) (c - '0') << 4 : (byte) (c - 'a' + 10) << 4);
			c = hex.charAt(i++);
			b |= (c >= '0' && c <= '9') ? (byte) (c - '0') : (byte) (c - 'a' + 10);
			result[j++] = b;
		}
		
		return result;
		
	}
	
	/**
		Returns the current years month and date. 
	 
		@param	delimiter	A character like / or - where the date components are separated
	 */
	public static String getTodaysDate(String delimiter) {

		Calendar cal = Calendar.getInstance();
		
		// The delimiter becomes part of the format string, so it must not contain "%". Month and
		// day are always two digits.
		return String.format("%tY"+delimiter+"%tm"+delimiter+"%td", cal, cal, cal);

	}

}
