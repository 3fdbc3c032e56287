package mirerix.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.util.Date;
import mirerix.util.DateException;
import mirerix.util.Util;

public final class FileSystem {
	// ----------------------------------------------------
	// file system errors
	// ----------------------------------------------------
	public final static int OK = 0;
	/**
	 * All error codes are negative, and OK is 0. The copy methods return these codes.
	 */
	public final static int FILE_NOT_EXIST = -1;
	public final static int FILE_EXIST = -2;
	public final static int EXCEPTION = -3;
	public final static int DIR_NOT_EXIST = -4;
	public final static int FILE_COPY_BAD_MODE = -5;
	public final static int FILE_NOT_COPIED = -6;

	/**
	 * These values select what list returns.
	 */
	public final static int FILE_LIST = 0;
	public final static int SUBDIR_LIST = 1;

	/**
	 * Find files
	 * @param basedir Top directory from where to search files.
	 * @return Array of all files found under the directory
	 */
	public static String[] fileList(String basedir) {
		Vector files = new Vector();
		// Walks a directory tree recursively and collects the paths of all files
		class DirEntry {
			Vector list_ = null;

			DirEntry(Vector list) {
				list_ = list;
			}

			public void list(File dir) {
				// Directories are only descended into, never added. A null from list() means the
				// directory could not be read, and it is skipped.
				if (dir != null && dir.isDirectory()) {
					String[] children = dir.list();
					if (children != null) {
						for (int i=0; i<children.length; i++) {
							File newEntry = new File(dir, children[i]);
							if (newEntry.isDirectory()) {
								list(newEntry);
							} else {
								list_.add(newEntry.getPath());
							}
						}
					}
				}
			}
		}
		(new DirEntry(files)).list(new File(basedir));
		// The typed zero-length array makes toArray return a String[].
		String[] ar = new String[0];
		ar = (String[])files.toArray(ar);
		return ar;
	}

	/**
	 * Returns the filename without extension part
	 * @param path
	 * @return
	 */
	public static String getFilenameOnly(String path) {
		String filename = (new File(path)).getName();
		// The cut is at the last dot: "a.tar.gz" gives "a.tar" and ".bashrc" gives "".
		int ind = filename.lastIndexOf('.');
		if (ind >= 0) {
			filename = filename.substring(0, ind);
		}
		return filename;
	}

	/**
	 * Truncate the file content to length 0
	 * @param filepath File path
	 */
	public static void truncateFile(String filepath) throws IOException {
		// Opening without append creates the file, or cuts an existing one to zero bytes.
		new FileOutputStream(filepath).close();
	}

	/**
	 * Get the filename part
	 * @param path
	 * @return
	 */
	public static String getFilename(String path) {
		// Both '/' and '\\' split the path, and split drops trailing empty parts. So "a/b/" gives
		// "b", while "/" gives an empty array and the index throws.
		String filename[] = path.split("[\\/\\\\]");
		return filename[filename.length-1];
	}

	/**
	 * Return the the time a file was last modified as a long value
	 * @param filepath Full path of the file
	 * @return Timestamp
	 */
	public static long getFileTimestamp(String filepath) {
		return new File(filepath).lastModified();
	}

	/**
	 * Return the the time a file was last modified as a Date value
	 * @param filepath Full path of the file
	 * @return Timestamp
	 */
	public static Date getFileDate(String filepath) {
		Date date = null;
		// Calculate the date
		try {
			// The result stays null if Date rejects the value. lastModified gives 0 for a missing
			// file.
			date = new Date(getFileTimestamp(filepath));
		} catch (DateException e) { }
		// Return the date
		return date;
	}

	public static void touch(String filepath) {
		try {
			File f = new File(filepath);
			// No file is created. For a missing path, setLastModified just returns false.
			f.setLastModified(System.currentTimeMillis());
		} catch (Exception e) { }
	}

	public static String getFilename(String path, String ext) {
		if (ext == null || ext.length() == 0 || ext.equals(".")) {
			return getFilename(path);
		}
		// With no usable extension, only the last path segment is returned. Otherwise the
		// directory part is kept: "a/b.txt" with "csv" gives "a/b.csv", with a dot added when
		// missing.
		return getFilenameNoExtension(path) + (ext.startsWith(".") ? ext : "." + ext);
	}

	public static String getFilenameNoExtension(String path) {
		int ext = path.lastIndexOf('.');
		int sep = path.lastIndexOf('/');
		// Only '/' counts as a separator here, so "dir.v1/file" is returned unchanged, not cut at
		// the dot.
		return (sep > ext || ext < 0 ? path : path.substring(0, ext));
	}

	/**
	 * Returns the file size
	 * @param filepath
	 * @return Filesize in bytes or -1 on any error
	 */
	public static long getFileSize(String filepath) {
		// File.length reports 0 for a missing file, so -1 appears only when an exception is
		// thrown.
		long length = -1;
		try {
			File f = new File(filepath);
			length =  f.length();
		} catch (Exception e) { }
		return length;
	}

	/**
	 * Deletes file
	 * @param filename
	 * @return
	 */
	public static boolean deleteFile(String filename) {
		return (new File(filename)).delete();
	}

	/**
	 * Deletes a directory recursively
	 * @param dir
	 * @return Returns true if all deletions were successful
	 */
	public static boolean deleteDir(File dir) {
		// The deletion is depth-first and stops at the first failure, leaving the remaining
		// entries in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Get the temp directory
	 * @return
	 */
	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Load a file content into a string
	 * @param filename Path of the file to load
	 * @return
	 */
	public static String loadString(String filename) throws IOException {
		// FileReader uses the platform default charset.
		FileReader fr = new FileReader(filename);
		BufferedReader reader = new BufferedReader(fr);
		StringBuffer buffer = new StringBuffer();
		char[] tempBuffer = new char[4096];
		while (true) {
			int count = reader.read(tempBuffer, 0, tempBuffer.length);
			if (count == -1) {
				break;
			}
			buffer.append(tempBuffer, 0, count);
		}
		reader.close();
		fr.close();
		return buffer.toString();
	}

	public static byte[] loadBytes(String filename) throws java.io.IOException {
		FileInputStream fis = new FileInputStream(filename);
		byte[] buffer = FileSystem.loadBytes(fis);
		fis.close();
		return buffer;
	}

	public static byte[] loadBytes(String filename, long offset, int length) throws IOException {
		byte[] bytes;
		// A length of 0 or less loads the whole file. With a 100-byte file, offset 90 and length
		// 20 return 10 bytes.
		if (length <= 0) {
			bytes = FileSystem.loadBytes(filename);
		} else {
			File file = new File(filename);
			// A missing file has length 0, so it lands here and returns an empty array before the
			// existence check is reached.
			if (offset >= file.length()) {
				bytes = new byte[0];
			} else if (!file.exists() || file.isDirectory()) {
				throw new IOException("[FILE.GET] Invalid filename, or the path points to a directory");
			} else {
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
				in.skip(offset);
				// The sum is computed as a long because offset is long, so a large length cannot
				// overflow int here.
				if (length + offset > file.length()) {
					bytes = new byte[(int)(file.length() - offset)];
				} else {
					bytes = new byte[length];
				}
				in.read(bytes);
				in.close();
			}
		}
		return bytes;
	}

	public static byte[] loadBytesAll(InputStream is) throws Exception {
		Vector bytes = new Vector();
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		int n = 0;
		do {
			n = is.read(buffer);
			if (n < 0) break;
			bytesRead += n;
			byte[] b = new byte[n];
			System.arraycopy(buffer, 0, b, 0, n);
			bytes.add(b);
		} while(n>=0);
		byte[] ba = new byte[bytesRead];
		int offset = 0;
		for (int i=0; i<bytes.size(); i++) {
			byte[] b = (byte[])bytes.get(i);
			System.arraycopy(b, 0, ba, offset, b.length);
			offset += b.length;
			if (Arrays.equals(b,ba)) {
				System.out.println("match");
			}
		}
		return ba;
	}

	public static byte[] loadBytes(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = bis.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		bis.close();
		return bos.toByteArray();
	}

	/**
	 * Load a stream content into a string
	 * @param is
	 * @return
	 */
	public static String loadString(InputStream is) throws IOException {
		StringBuffer buffer = new StringBuffer();
		// Each byte becomes one char, so multi-byte encodings are not decoded. The stream is
		// closed here.
		while (is.available() > 0) {
			int n = is.read();
			buffer.append((char)n);
		}
		is.close();
		return buffer.toString();
	}

	/**
	 * Save a string into a file
	 * @param filename Path of the file to save
	 * @param value String to save into the file
	 */
	public static void saveString(String filename, String value) throws java.io.IOException {
		// Check if the directory exist first
		String dir = getBaseDirectory(filename);
		// Parent directories are created before writing, so a new nested path can be saved.
		if (!dirExists(dir)) {
			createDir(dir);
		}
		// Now, save the file
		FileWriter fr = new FileWriter(filename);
		BufferedWriter writer = new BufferedWriter(fr);
		writer.write(value);
		writer.flush();
		writer.close();
		fr.close();
	}

	public static void saveBytes(String filename, byte[] value) throws java.io.IOException {
		saveBytes(filename, value, false);
	}

	public static void saveBytes(String filename, byte[] value, boolean append) throws java.io.IOException {
		// Check if the directory exist first
		String dir = getBaseDirectory(filename);
		if (!dirExists(dir)) {
			createDir(dir);
		}
		// Now, save the file
		FileOutputStream fos = new FileOutputStream(filename, append);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bos.write(value);
		bos.flush();
		bos.close();
		fos.close();
	}

	/**
	 * Save a string array into a file
	 * @param filename
	 * @param value
	 * @throws java.io.IOException
	 */
	public static void saveStringArray(String filename, String[] value) throws java.io.IOException {
		// Every line ends with "\n" on all platforms. The parent directory must already exist.
		BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
		for (int i=0; i<value.length; i++) {
			writer.write(value[i] + "\n");
		}
		writer.close();
	}

	/**
	 * Save a string into a file
	 * @param basedir
	 * @param filename
	 * @param value
	 */
	public static void saveStringX(String basedir, String filename, String value) throws java.io.IOException {
		if (!dirExists(basedir)) {
			// Try to create the directory structure
			File dir = new File(basedir);
			dir.mkdirs();
		}
		FileWriter fr = new FileWriter(basedir + File.separator + filename);
		BufferedWriter writer = new BufferedWriter(fr);
		writer.write(value);
		writer.close();
		fr.close();
	}

	/**
	 * Returns the current working directory(CWD)
	 * @return A string representing the absolute path of the CWD
	 */
	public static String getCurrentDir() {
		// An empty path resolves against the working directory.
		File dir = new File("");
		return dir.getAbsolutePath();
	}

	public static boolean fileExists(String filename) {
		boolean result = false;
		if (filename != null) {
			File file = new File(filename);
			// A null path or a directory counts as not existing.
			if (!file.isDirectory()) {
				result = file.exists();
			}
		}
		return result;
	}

	public static boolean dirExists(String dirname) {
		File dir = new File(dirname);
		// This is true for any existing entry that is not a regular file.
		return (dir.isFile() ? false : dir.exists());
	}

	/**
	 * Returns file list given a base directory
	 * @param dir Base directory
	 * @return List of paths. The paths exclude base directory path.
	 */
	private static String[] list(String dir, int type) {
		// The result is null when dir does not exist. The base path is removed from each entry
		// after backslashes are turned into '/'. type selects plain files or subdirectories.
		String[] result = null;

		File directory = new File(dir);
		if (directory.exists()) {
			String s = dir.replace('\\','/');
			File[] files = directory.listFiles();
			Vector list = new Vector();
			for (int i=0; i<files.length; i++) {
				String val = files[i].getPath();
				val = val.replace('\\','/');
				int n = val.indexOf(s);
				if (n==0) {
					val = val.substring(s.length());
				}
				if (val.charAt(0)=='/' || val.charAt(0)=='\\') {
					val = val.substring(1);
				}

				if (type==FILE_LIST && files[i].isFile()) {
					list.add(val);
				} else if (type==SUBDIR_LIST && files[i].isDirectory()) {
					list.add(val);
				}
			}

			result = new String[0];
			result = (String[])list.toArray(result);
		}

		if (result!=null) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Get the list of files directly in the directory
	 * @param dir Base directory
	 * @return List of file paths. The paths exclude base directory path.
	 */
	public static String[] listFiles(String dir) {
		return list(dir, FILE_LIST);
	}

	/**
	 * Get file list, including subdirectories
	 * @param dir Base directory
	 * @return List of file paths. The paths exclude base directory path.
	 */
	public static String[] listRelative(String dir) {
		// Paths are made relative to dir, with separators turned into '/'.
		String[] list = fileList(dir);
		for (int i=0; i<list.length; i++) {
			list[i] = relativePath(list[i], dir);
			list[i] = list[i].replaceAll("\\\\","/");
		}
		return list;
	}

	/**
	 * Get file list
	 * @param dir Base directory
	 * @return List of file names
	 */
	public static String[] listFilesOnly(String dir) {
		// dir must exist, since list returns null otherwise.
		String[] files = list(dir, FILE_LIST);
		for (int i=0; i<files.length; i++) {
			files[i] = FileSystem.getFilename(files[i]);
		}
		return files;
	}

	/**
	 * Get file list
	 * @param dir Base directory
	 * @return List of file names
	 */
	public static String[] listFileNamesOnly(String dir) {
		String[] files = list(dir, FILE_LIST);
		for (int i=0; i<files.length; i++) {
			files[i] =  FileSystem.getFilenameOnly(files[i]);
		}
		return files;
	}

	/**
	 * Get directory list
	 * @param dir Base directory
	 * @return List of directory paths. The directory paths exclude base directory path.
	 */
	public static String[] listSubdirectories(String dir) {
		return list(dir, SUBDIR_LIST);
	}

	public static String getExtension(String filename) {
		String ext;
		int i = filename.lastIndexOf(".");
		if (i < 0) {
			ext = "";
		} else {
			ext = filename.substring(i + 1);
			// A dot that belongs to a directory name is ignored: "a.b/c" has no extension when '/'
			// is the separator. A trailing dot gives "".
			if (ext.indexOf(File.separatorChar) >= 0) {
				ext = "";
			}
		}
		return ext;
	}

	/**
	 * Rename a file
	 * @param oldFile
	 * @param newFile
	 * @return
	 */
	public static boolean rename(String oldFile, String newFile) {
		File old = new File(oldFile);
		return old.renameTo(new File(newFile));
	}

	/**
	 * Any exception, including a missing file, ends in false.
	 */
	public static boolean compareFile(String file1, String file2) {
		final int chunkSize = 4096;
		byte[] f1 = new byte[chunkSize];
		byte[] f2 = new byte[chunkSize];
		DataInputStream in1 = null;
		DataInputStream in2 = null;
		try {
			in1 = new DataInputStream(new BufferedInputStream(new FileInputStream(file1)));
			in2 = new DataInputStream(new BufferedInputStream(new FileInputStream(file2)));
			while(true) {
				int l1 = in1.available();
				int l2 = in2.available();
				if (l1 != l2) {
				    return false;
				}
				if (l1 == 0) {
				    return true;
				}
				l1 = in1.read(f1);
				l2 = in2.read(f2);
				if (l1 != l2) {
				    return false;
				}
				for (int i = 0; i < l1; i++) {
					if (f1[i] != f2[i]) {
					    return false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}  finally {
			try {
			    if (in1 != null) {
			    	in1.close();
			    }
			    if (in2 != null) {
			    	in2.close();
			    }
			} catch (Exception e) { }
		}
		return false;
	}

	public static boolean createDir(String dir) {
		boolean result;
		if (dirExists(dir)) {
			result = true;
		} else {
			File d = new File(dir);
			result = d.mkdirs();
		}
		return result;
	}

	public static String appendPath(String base, String path) {
		String s, s1;

		int lastIndex = base.length() - 1;
		// One trailing separator on base and one leading separator on path are dropped before
		// joining with File.separator. "a/" and "/b" give "a" + separator + "b". An empty path
		// throws at charAt(0).
		s = (lastIndex >= 0) && ((base.charAt(lastIndex) == '/') || (base.charAt(lastIndex) == '\\')) ? base.substring(0, lastIndex) : base;
		s1 = (path.charAt(0) == '/') || (path.charAt(0) == '\\') ? path.substring(1) : path;
		return s + File.separator + s1;
	}

	public static String appendExtention(String base, String extension) {
		int lastIndex = base.length() - 1;
		// The extension is appended exactly as given, with no dot added. "dir/" with ".txt" gives
		// "dir.txt".
		String s = base.endsWith("/") || base.endsWith("\\") ? base.substring(0, lastIndex) : base;
		return s + extension;
	}

	/**
	 * Filter an string array using a filter
	 */
	public static String[] filterList(String[] list, String filter) {
		// This is a case-insensitive substring match, not a glob. "TXT" matches "a.txt" and
		// "txtnotes", and "*.txt" is matched literally. A null, blank or "*" filter returns the
		// same array instance.
		if (filter != null && filter.trim().length() != 0 && !filter.equals("*")) {
			Vector v = new Vector();
			String s = filter.toLowerCase();
			for (int i=0; i<list.length; i++) {
				String entry = list[i].toLowerCase();
				if (entry.indexOf(s)>=0) {
					v.add(list[i]);
				}
			}
			list = (String[])v.toArray(new String[0]);
		}
		return list;
	}

	public static String getBaseDirectory(String filename) {
		File file = new File(filename);
		File parent = file.getParentFile();
		// A bare file name yields "./", which always exists, so the save methods skip creating a
		// directory for it.
		return (parent==null ? "."+File.separator : parent.getPath());
	}

	/**
	 * Copies a directory (with content) in the target.
	 * @param source Path of the source directory
	 * @param target Target directory where the source directory will be copied
	 * @return Returns error code if fails, else OK
	 */
	public static int dirCopy(String source, String target, boolean overwrite) {
		int returnValue;
		if (dirExists(source)) {
			if (!dirExists(target)) {
				File dir = new File(target);
				dir.mkdirs();
			}
			returnValue = OK;
			File[] children = (new File(source)).listFiles();
			// The source directory itself is recreated under target. Source "/src/lib" with target
			// "/out" copies into "/out/lib".
			String s = appendPath(target, getFilename(source));
			(new File(s)).mkdir();
			for (int i=0; i<children.length; i++) {
				if (children[i].isFile()) {
					returnValue = FileSystem.fileCopy(children[i].getAbsolutePath(), s, overwrite);
				} else {
					returnValue = FileSystem.dirCopy(children[i].getAbsolutePath(), s, overwrite);
				}
				// The copy stops at the first child that fails. With overwrite false, an existing
				// file yields FILE_EXIST and ends the copy.
				if (returnValue != OK) {
					return returnValue;
				}
			}
		} else {
			returnValue = DIR_NOT_EXIST;
		}
		return returnValue;
	}

	/**
	 * Copies a directory content into the target
	 * @param source Path of the source directory from where the content to be copied
	 * @param target Target directory where the source directory will be copied
	 * @return Returns error code if fails, or OK
	 */
	public static int dirContentCopy(String source, String target, boolean overwrite) {
		int returnValue = OK;
		if (dirExists(source)) {
			File[] files = (new File(source)).listFiles();
			for (int i=0; i<files.length; i++) {
				if (files[i].isDirectory()) {
					// Subdirectories keep their own names under target, while plain files land
					// directly in target.
					returnValue = dirCopy(files[i].getAbsolutePath(), target, overwrite);
					if (returnValue != OK) {
						return returnValue;
					}
				} else {
					returnValue = FileSystem.fileCopy(files[i].getAbsolutePath(), target, overwrite);
					if (returnValue != OK) {
						return returnValue;
					}
				}
			}
		} else {
			returnValue = DIR_NOT_EXIST;
		}
		return returnValue;
	}

	/**
	 * Get FILE properties
	 * @param filepath Path of file
	 * @return Properties collection in the following order:
	 * <li> absolute: absolute path
	 * <li> parent: parent's absolute path
	 * <li> kind: file/dir
	 * <li> name: file name
	 * <li> ext: extension (without dot)
	 * <li> base: sub-directories, in case of kind=dir
	 * <li> length: length of file in bytes, in case of kind=file
	 * <li> timestamp: last modification time
	 * <li> read: file is reable
	 * <li> write: file is writable
	 * <li> hidden: file is hidden
	 */
	public static final Properties getFilePropery(String filepath) {
		File file = new File(filepath);
		// The result is null when the path does not exist.
		if (!file.exists()) return null;

		Properties properties = new Properties();
		String abspath = file.getAbsolutePath();

		properties.setProperty("absolute", abspath);
		properties.setProperty("parent", getBaseDirectory(abspath));
		properties.setProperty("kind", (file.isDirectory() ? "dir" : "file"));
		properties.setProperty("ext", getExtension(abspath));
		if (!file.isDirectory()) {
			properties.setProperty("length", ""+file.length());
		} else {
			properties.setProperty("base", abspath);
		}
		properties.setProperty("name", FileSystem.getFilename(abspath));

		// The timestamp has millisecond precision and ends with the time zone name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
		String df = format.format(new java.util.Date(file.lastModified()));
		properties.setProperty("timestamp", df);
		properties.setProperty("read", ""+file.canRead());
		properties.setProperty("write", ""+file.canWrite());
		properties.setProperty("hidden", ""+file.isHidden());

		return properties;
	}

	public static int fileCopy(String source, String target, boolean overwrite, boolean timestamp, boolean filesize, boolean checksum) {
		int result = OK;
		if (!fileExists(target)) {
			// If target file does not exist, just copy
			result = FileSystem.fileCopy(source, target, false);
		} else {
			boolean copy = false;
			// Check timestamps
			if (timestamp) {
				long tsrc = getFileTimestamp(source);
				long ttgt = getFileTimestamp(target);
				if (tsrc > ttgt) {
					copy = true;
				}
			}
			if (!copy && filesize) {
				long tsrc = getFileSize(source);
				long ttgt = getFileSize(target);
				if (tsrc != ttgt) {
					copy = true;
				}
			}
			if (!copy && checksum) {
				String tsrc = getMD5(source);
				String ttgt = getMD5(target);
				if (!tsrc.equals(ttgt)) {
					copy = true;
				}
			}
			if (copy) {
				result = FileSystem.fileCopy(source, target, overwrite);
			} else {
				result = FILE_NOT_COPIED;
			}
		}
		return result;
	}

	public static int fileCopy(String source, String target, boolean overwrite) {
		int returnValue = OK;

		FileInputStream in = null;
		FileOutputStream out = null;
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;

		if (!fileExists(source)) {
			// Source file not found
			returnValue = FILE_NOT_EXIST;
		} else {
			// Check if the target is a directory
			if (dirExists(target)) {
				// A directory target receives the file under the source's own name.
				target = appendPath(target, getFilename(source));
			}

			if (fileExists(target) && !overwrite) {
			    // If we are not overwriting, just abort return failure
				returnValue = FILE_EXIST;
			} else {
				// Check if the base directory exists, and if not try to create it
				String targetbase = getBaseDirectory(target);
				if (!dirExists(targetbase)) {
					File dir = new File(targetbase);
					dir.mkdirs();
				}

				// The copy buffer is 64 KiB.
				int buffersize = 65536;
				try {
					byte[] buffer = new byte[buffersize];
					in = new FileInputStream(source);
					out = new FileOutputStream(target);
					bin = new BufferedInputStream(in);
					bout = new BufferedOutputStream(out);
					// Copy the input buffer to the output buffer
					int bytes;
					while (bin.available() > 0) {
						bytes = bin.read(buffer);
						bout.write(buffer, 0, bytes);
					}
				} catch (Exception e) {
					returnValue = EXCEPTION;
				} finally {
					if (bin!=null) { try { bin.close(); } catch (IOException e1) { } }
					if (in!=null) { try { in.close(); } catch (IOException e1) { } }
					if (bout!=null) { try { bout.close(); } catch (IOException e1) { } }
					if (out!=null) { try { out.close(); } catch (IOException e1) { } }
				}
			}
		}
		return returnValue;
	}

	public static String getMD5(String filename) {
		String result = null;
		String type = "MD5";
		// check if the filename is specified, and defines a file of type file
		File file = new File(filename);
		if (file.exists()) {
			boolean isFile = file.isFile();
			try {
				if (isFile) {
					// Create the digest specific to the type
					MessageDigest digest = MessageDigest.getInstance(type);
					// Load the file
					FileInputStream input = new FileInputStream(filename);
					BufferedInputStream bis = new BufferedInputStream(input);
					// Calculate the checksum
					byte[] buffer = new byte[4096];
					int length;
					while ((length = input.read(buffer)) != -1) {
						digest.update(buffer, 0, length);
					}
					bis.close();
					input.close();
					// Get the data digest in bytes
					byte[] csum = digest.digest();
					// BigInteger drops leading zero digits, so the hex string can be shorter than
					// 32 characters. Compare it only with other results of this method. The result
					// is null for a missing path, a directory, or any exception.
					result = (new BigInteger(1, csum)).toString(16);
				}
			} catch (Exception e) { }
		}
		return result;
	}

	public static String getSHA(String filename) {
		String result = null;
		String type = "SHA";
		// check if the filename is specified, and defines a file of type file
		File file = new File(filename);
		if (file.exists()) {
			boolean isFile = file.isFile();
			try {
				if (isFile) {
					// Create the digest specific to the type
					MessageDigest digest = MessageDigest.getInstance(type);
					// Load the file
					FileInputStream input = new FileInputStream(filename);
					BufferedInputStream bis = new BufferedInputStream(input);
					// Calculate the checksum
					byte[] buffer = new byte[4096];
					int length;
					while ((length = input.read(buffer)) != -1) {
						digest.update(buffer, 0, length);
					}
					bis.close();
					input.close();
					// Get the data digest in bytes
					byte[] csum = digest.digest();
					result = (new BigInteger(1, csum)).toString(16);
				}
			} catch (Exception e) { }
		}
		return result;
	}

	/**
	 * Return the normalized path of fullpath relative to startwith
	 * */
	public static String relativePath(String fullpath, String startwith) {
		// The prefix is matched by characters, not by path segments. "/data/ab/x" against
		// "/data/a" yields "b/x".
		String relative = getNormalizedPath(fullpath.startsWith(startwith) ? fullpath.substring(startwith.length()) : fullpath);
		if (relative.length()!=0 && relative.charAt(0)==File.separatorChar) {
			relative = relative.substring(1);
		}
		return relative;
	}

	/**
	 * Suggest filename by alterring the original, if exist *
	 * */
	public static String suggestFilename(String filepath, String separator, boolean position) {
		String f;
		// Numbering starts at 1 and takes the first free name. With position true the suffix goes
		// after the whole name: "a.txt" with "_" gives "a.txt_1". Otherwise it goes before the
		// extension: "a_1.txt". A path that does not exist is returned unchanged.
		if (fileExists(filepath)) {
			int i = 1;
			if (position) {
				String s = filepath + separator;
				while(true) {
					f = s + (i++);
					// fileExists is false for directories, so a directory with this name counts as
					// free.
					if (!fileExists(f)) {
						break;
					}
				}
			} else {
				String filename = getFilenameNoExtension(filepath);
				String ext = getExtension(filepath);
				if (ext==null || ext.length()==0) {
					ext = "";
				} else {
					ext = "." + ext;
				}
				String s = filename + separator;
				while(true) {
					f = s + (i++) + ext;
					if (!fileExists(f)) {
						break;
					}
				}
			}
		} else {
			f = filepath;
		}
		return f;
	}

	/**
	 * Changes seperators so that paths are normalized for all platforms
	 * @param path
	 * @return
	 */
	public static final String getNormalizedPath(String path) {
		if (path!=null) {
			StringBuffer buffer = new StringBuffer();
			char prev = 0;
			boolean colon = false;
			for (int i=0; i<path.length(); i++) {
				char c = path.charAt(i);
				if (c=='/' || c=='\\') {
					if (prev==':') {
						colon = true;
						buffer.append('/');
					} else if (prev=='/' | prev=='\\') {
						if (colon) {
							buffer.append('/');
						}
						colon = false;
						continue;
					} else {
						buffer.append('/');
					}
				} else {
					buffer.append(c);
				}
				prev = c;
			}
			if (buffer.length()>2 && buffer.charAt(1)==':') {
				buffer.insert(0, '/');
			}
			path = buffer.toString();
		}
		return path;
	}

	/**
	 * Prepare normalized path to be used into a FileInput/OutputStream
	 */
	public static final String getAbsolutePath(String normalizedPath) {
		if (normalizedPath!=null && normalizedPath.trim().length()!=0) {
			normalizedPath = normalizedPath.trim();
			// This undoes the leading '/' that getNormalizedPath puts before a drive letter, so
			// "/c:/x" becomes "c:/x".
			if (normalizedPath.length()>2 && normalizedPath.charAt(0)=='/' && normalizedPath.charAt(2)==':') {
				normalizedPath = normalizedPath.substring(1);
			}
			if (File.separatorChar=='\\') {
				Util.replace(normalizedPath, "\\", "/");
			}
		}
		return normalizedPath;
	}

	/**
	 * Any ".." or ':' anywhere in the path is rejected. For a directory, the leading and trailing
	 * '/' are stripped first, so "/a/" passes as "a". Any '/' left after that, as in "a/b", is
	 * rejected. Only the local copy is stripped; the caller's string is unchanged.
	 */
	public static void checkPath(String path, boolean dir) throws MirerixException {
		if (dir) {
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			while (path.endsWith("/")) {
				path = path.substring(0,path.length()-1);
			}
		}
		if (path.indexOf("..")>=0) {
			throw new MirerixException("@FILE.NO.RELATIVE");
		}
		if (path.indexOf(":")>=0) {
			throw new MirerixException("@FILE.NO.ABSOLUTE");
		}
		if (dir) {
			// This runs after the outer slashes are removed, so only inner separators fail here.
			if (path.indexOf('/')>=0) {
				throw new MirerixException("@FILE.DIRECTORY.SEPARATOR");
			}
			if (path.equals(".") || path.equals("..")) {
				throw new MirerixException("@FILE.DIRECTORY.NAME");
			}
		}
	}

	public static final boolean equalsPath(String path1, String path2) {
		// Separator style and doubled separators are ignored, but letter case still matters.
		return getNormalizedPath(path1).equals(getNormalizedPath(path2));
	}

	public static final String getHomeDir() {
		return System.getProperty("user.home");
	}
}
