package mirerix.file;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import mirerix.util.Date;
import mirerix.util.DateException;
import mirerix.util.Util;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 Implements a general file and folder found in the file system.
 */
public class Files implements Cloneable {

	/**
	 No checksum
	 */
	public static final int CHECKSUM_NONE = 0;
	/**
	 Checksum is MD5
	 */
	public static final int CHECKSUM_MD5 = 1;
	/**
	 Checksum is CRC32
	 */
	public static final int CHECKSUM_CRC = 2;
	/**
	 Name of the checksum, md5
	 */
	public static final String CHECKSUM_NAME_MD5 = "md5";
	/**
	 Name of the checksum, CRC
	 */
	public static final String CHECKSUM_NAME_CRC = "crc";

	private Vector files_ = new Vector();
	private long length_;
	private String basepath_ = "." + File.separator;
	private boolean isdir_ = true;
	private Date date_ = new Date();
	private int checksumMode_ = CHECKSUM_NONE;
	private String checksum_ = null;
	private int maxDepth_ = -1;
	private int filecount_ = 0;
	private int dircount_ = 0;
	private boolean fromXML_ = false;
	private String readMode_ = "RW";
	private boolean hidden_ = false;
	private boolean deleted_ = false;
	private boolean renamed_ = false;
	private String renameto_ = null;
	private Files parent_ = null;
	private boolean refreshed_ = false;
	/**
	 XML stream tag name
	 */
	public static final String XML_TAG = "files";

	/**
	 Create a Files instance that represents the base folder used (./)
	 */
	public Files() {
		this.setPath(basepath_);
	}

	/**
	 Create a Files instance with a given path as root node
	 @param path
	 */
	public Files(String path) {
		this.setPath(path);
	}

	/**
	 Create a Files instance from an XML stream.<BR>
	 WARNING - this can be a long process<BR>
	 @param parser
	 @throws mirerix.xml.XMLParserException
	 @throws XMLParserException
	 */
	public Files(XMLParser parser) throws XMLParserException,
			XMLParserException {
		this.parse(parser, 0);
	}

	/**
	 * Parses the current element into this node and turns each nested start element into a child
	 * by recursing. depth counts open elements and currentDepth is the level this call started at.
	 */
	private void parse(XMLParser parser, int depth)
			throws XMLParserException, XMLParserException {
		XMLStreamReader reader = parser.getReader();
		int currentDepth = depth;
		try {
			while (reader.hasNext()) {
				if (reader.isStartElement()) {
					// Only true after this node's own element has been read and depth increased,
					// so any later start element is a child.
					if (depth > currentDepth) {
						Files child = new Files();
						// The child reads the element the reader is now on and returns at its
						// matching end element. The reader.next() below then moves past that end
						// element.
						child.parse(parser, depth);
						this.addFiles(child);
					} else {
						String filename = reader.getAttributeValue(null, "name");
						String kind = reader.getAttributeValue(null, "kind");
						// No kind attribute means a file. Any other value leaves isdir_ as it was,
						// which is true by default.
						if (kind == null) {
							isdir_ = false;
						} else if (kind.equalsIgnoreCase("dir")) {
							isdir_ = true;
						}
						readMode_ = reader.getAttributeValue(null, "mode");
						String checksum = reader.getAttributeValue(null, "checksum");
						if (checksum != null) {
							// The attribute has the form "<name>:<value>". For example, "md5:abc"
							// gives CHECKSUM_MD5 and checksum "abc".
							String[] split = checksum.split(":");
							String checksumMode = split[0].trim();
							if (split.length > 1) {
								this.checksum_ = split[1].trim();
							}
							if (checksumMode.equalsIgnoreCase(this.CHECKSUM_NAME_MD5)) {
								this.checksumMode_ = this.CHECKSUM_MD5;
							} else if (checksumMode.equalsIgnoreCase(this.CHECKSUM_NAME_CRC)) {
								this.checksumMode_ = this.CHECKSUM_CRC;
							}
						}
						if (!this.isdir_) {
							// Size is read only for files, so directories keep length 0.
							length_ = (Long.parseLong(reader.getAttributeValue(null, "size")));
						}
						date_ = new Date(reader.getAttributeValue(null, "date"));
						// The name attribute is kept as written and does not go through fixPath.
						basepath_ = filename;
						fromXML_ = true;
						// Any further start element before the matching end element becomes a
						// child.
						depth++;
					}
				} else if (reader.isEndElement()) {
					depth--;
					// At the outermost level (depth 0) this never breaks, so the root call reads
					// to the end of the stream.
					if (depth > 0) {
						if (depth == currentDepth) {
							break;
						}
					}
				}
				reader.next();
			}
		} catch (Exception e) {
			// Every failure, including bad size or date values, is reported as an
			// XMLParserException with this prefix.
			throw new XMLParserException("[XML.READER] " + e.toString());
		}
	}

	/**
	 Add a chid file reference
	 @param files
	 @return
	 */
	public boolean addFiles(Files files) {
		if (files_ == null) {
			files_ = new Vector();
		}
		files.parent_ = this;
		// Clears the cached depth so getMaxDepth recomputes it after the tree grows.
		maxDepth_ = -1;
		return files_.add(files);
	}

	/**
	 Add a chid file reference. Same as addFiles
	 @param f
	 @return
	 */
	public boolean add(Files f) {
		// Sets the parent as addFiles does, but leaves maxDepth_ unchanged.
		f.parent_ = this;
		return this.files_.add(f);
	}

	/**
	 List all supported  checksums
	 @return
	 */
	public static String[] supportedChecksums() {
		// The index matches the CHECKSUM_ constants, so mode 1 gives "md5" and mode 2 gives "crc".
		// toString and toXML rely on this order.
		return new String[]{"NONE", CHECKSUM_NAME_MD5, CHECKSUM_NAME_CRC};
	}

	/**
	 Set the root path of this instance
	 @param path
	 */
	public void setPath(String path) {
		basepath_ = this.fixPath(path);
	}

	/**
	 Get the parent node. Can be null if none
	 @return
	 */
	public Files parent() {
		return parent_;
	}

	/**
	 Recursively read path and maintain all contents, unlimited depth.
	 @return true on success
	 */
	public boolean refresh() {
		return this.refresh(Integer.MAX_VALUE);
	}

	/**
	 Recursively read path and maintain all contents within depth levels.
	 Contents are maintained in memory until refreshed.
	 @param depth
	 @return true on success
	 */
	public boolean refresh(int depth) {
		// depth counts levels below this node. refresh(0) lists the direct entries, and subfolders
		// get -1, so they return true without being listed.
		boolean result = false;
		// remove any contents
		files_.clear();
		filecount_ = 0;
		dircount_ = 0;
		File f = new File(basepath_);
		if (f.exists()) {
			maxDepth_ = -1;
			if (f.isDirectory()) {
				if (depth >= 0) {
					result = true;
					String[] filepaths = f.list();
					if (filepaths == null) {
						filepaths = new String[0];
					}
					int childDepth = depth - 1;
					for (int j = 0; j < filepaths.length; j++) {
						String fullpath = f.getPath() + File.separator + filepaths[j];
						Files files = new Files(fullpath);
						// Children inherit the checksum mode before their own refresh, so MD5 sums
						// are computed throughout the tree.
						files.checksumMode_ = this.checksumMode_;
						files.refresh(childDepth);
						if (files.isDirectory()) {
							// These counters cover direct entries only. Counts from subfolders are
							// not added.
							dircount_++;
						} else {
							filecount_++;
						}
						if (!this.add(files)) {
							result = false;
						}
					}
					isdir_ = true;
					refreshed_ = true;
					// check the mode for this directory
					this.readMode_ = this.getMode(f);
					// modified date
					date_.setDate(f.lastModified());
					// sort
					this.sort();
				} else {
					// Beyond the depth limit a directory is left empty but still counts as a
					// success.
					result = true;
				}
			} else {
				isdir_ = false;
				date_.setDate(f.lastModified());
				length_ = f.length();
				hidden_ = f.isHidden();
				// check the mode
				readMode_ = this.getMode(f);
				refreshed_ = true;
				// MD5
				if (this.checksumMode_ == this.CHECKSUM_MD5) {
					this.checksum_ = FileSystem.getMD5(f.getAbsolutePath());
				}
				// one file
				this.filecount_++;
				result = true;
			}
		}
		return result;
	}

	/**
	 Is this file deleted
	 @return true if deleted
	 */
	public boolean isDeleted() {
		return deleted_;
	}

	/**
	 Can this file be read
	 @return true if can
	 */
	public boolean isReadable() {
		return readMode_.equals("R") || readMode_.equals("RW");
	}

	/**
	 Can this file be written to
	 @return true if can
	 */
	public boolean isWriteable() {
		return readMode_.equals("W") || readMode_.equals("RW");
	}

	/**
	 Get the hidden flag
	 @return true if hidden
	 */
	public boolean isHidden() {
		return hidden_;
	}

	/**
	 Can this file be read and written to
	 @return true if can
	 */
	public boolean isReadWrite() {
		return readMode_.equals("RW");
	}

	/**
	 Get the file modify date
	 @return
	 */
	public Date getDate() {
		return date_;
	}

	/**
	 Mark this file for deletion. To implement call the apply() method
	 */
	public void delete() {
		deleted_ = true;
	}

	/**
	 Does this file really exist
	 @return true is does
	 */
	public final boolean exists() {
		File file = new File(this.getPath());
		// The recorded kind must match the disk, so a node recorded as a file whose path is now a
		// directory counts as missing.
		return (this.isDirectory() && file.isDirectory()) || (this.isFile() && file.isFile());

	}

	/**
	 Perform the required changes to the file system to match this list.
	 Delete those that are marked, rename those that are marked.
	 @return
	 */
	public boolean apply() {
		// Returns false when this node is missing on disk. Otherwise it returns true only if every
		// child existed and applied.
		boolean result = false;
		boolean status = true;
		if (this.exists()) {
			// The rename runs before delete, so a node marked for both is deleted under its new
			// name.
			if (this.isRenamed()) {
				String basedir = FileSystem.getBaseDirectory(this.getPath());
				String newpath = FileSystem.appendPath(basedir, renameto_);
				if (FileSystem.rename(this.getPath(), newpath)) {
					this.renamed_ = false;
					this.setPath(newpath);
				}
			}
			if (this.isDeleted()) {
				File file = new File(this.getPath());
				if (this.isDirectory()) {
					FileSystem.deleteDir(file);
				} else {
					FileSystem.deleteFile(this.getPath());
				}
				// A deleted node takes itself out of its parent's list and does not visit its own
				// children.
				if (this.parent() != null) {
					this.parent().files_.remove(this);
				}
			} else {
				for (int i = 0; i < this.entries(); i++) {
					Files files = this.get(i);
					if (!files.exists()) {
						// A missing child makes the result false, but the remaining children are
						// still applied.
						status = false;
					} else {
						boolean childStatus = files.apply();
						if (i < this.entries() && this.get(i) != files) {
							// the child took itself out of the list, so revisit this index
							i--;
						}
						if (status) {
							status = childStatus;
						}
					}
				}
			}
			// are we suppose to set this to read only
			if (this.isReadOnly()) {
				File file = new File(this.getPath());
				file.setReadOnly();
			}
			// After apply the in-memory tree may differ from the disk until refresh is called
			// again.
			refreshed_ = false;
			result = status;
		}
		return result;
	}

	/**
	 Checks whether this is empty or not
	 @return true is empty
	 */
	public boolean isEmpty() {
		return this.entries() == 0;
	}

	/**
	 Is this represent a directory item.
	 If false then this is a file
	 @return true is a directory, false is a file
	 */
	public boolean isDirectory() {
		// return isDirectory
		return isdir_;
	}

	/**
	 Get the file size in bytes
	 @return
	 */
	public long getSize() {
		return length_;
	}

	/**
	 Get the number of files represented
	 @return
	 */
	public int getFileCount() {
		return this.filecount_;
	}

	/**
	 Get the number of directories represented
	 @return
	 */
	public int getDirCount() {
		return this.dircount_;
	}

	/**
	 Get any child directories in own collection
	 @return
	 */
	public Files[] getDirs() {
		Vector v = new Vector();

		for (int i = 0; i < this.files_.size(); i++) {
			Files f = this.get(i);
			if (f.isDirectory()) {
				v.add(f);
			}
		}

		return (Files[]) (v.toArray(new Files[0]));
	}

	/**
	 Determine if this file is marked for renaming
	 @return true is marked for renaming
	 */
	public boolean isRenamed() {
		return renamed_;
	}

	/**
	 Rename this file. It is only marked renamed.
	 Call apply() to actually rename
	 @param to
	 */
	public void rename(String to) {
		renameto_ = to;
		renamed_ = true;
	}

	/**
	 Set this file to be read only
	 */
	public void setReadOnly() {
		this.readMode_ = "R";
	}

	/**
	 Is this file read only
	 @return true if is
	 */
	public boolean isReadOnly() {
		return this.readMode_.equals("R");
	}

	/**
	 Get file
	 @param i
	 @return
	 */
	public Files getFiles(int i) {
		return (Files) files_.get(i);
	}

	/**
	 Get file
	 @param filepath
	 @return
	 */
	public Files getFile(String filepath) {
		Files f = this;
		// found in here
		String p = FileSystem.getNormalizedPath(getPath());
		// Matches when the requested text appears anywhere in this node's normalized path. The
		// search is depth-first and the first hit wins.
		if (p.indexOf(filepath) < 0) {
			// not found
			for (int i = 0; i < files_.size(); i++) {
				Files file = (Files) files_.get(i);
				f = file.getFile(filepath);
				if (f != null) {
					return f;
				}
			}
			return null;
		}
		return f;
	}

	/**
	 Get the array of files under path. Array is not sorted.
	 Filter is not implemented
	 @param path
	 @return
	 */
	public Files[] getEntries(String path) {
		return (Files[]) files_.toArray(new Files[0]);
	}

	/**
	 Is this node a file - same as !isDirectory
	 @return true is a file
	 */
	public boolean isFile() {
		return !isdir_;
	}

	/**
	 Get a text representation of this file
	 @return
	 */
	@Override
	public String toString() {
		String str = "[" + (isDirectory() ? "dir" : "file") + ":" + basepath_ + "]";
		str += "[" + this.getMode() + (this.isHidden() ? "H" : "") + "]";
		str += "[" + this.getDate() + "]";
		// A directory prints only its children, one per line. An empty directory prints its own
		// line.
		if (!isFile()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < files_.size(); i++) {
				Files f = (Files) files_.get(i);
				sb.append(f.toString());
				if (sb.lastIndexOf("\n") != sb.length() - 1) {
					sb.append("\n");
				}
			}
			if (files_.size() == 0) {
				sb.append(str + "\n");
			}
			str = sb.toString();
		} else {
			str += "[" + this.getSize() + "]";
			if (this.getChecksumMode() > 0) {
				str += "[" + this.supportedChecksums()[this.getChecksumMode()] + ":" + this.getChecksum() + "]";
			}
			if (this.isRenamed()) {
				str += "<RENAMED:" + this.getRenamedTo() + ">";
			}
			if (this.isRefreshed()) {
				str += "[REFRESHED]";
			}
		}
		return str;
	}

	/**
	 Get this files base path
	 @return
	 */
	public String getPath() {
		return basepath_;
	}

	/**
	 Get the new name for this file.
	 @return null if not mared for renaming
	 */
	public String getRenamedTo() {
		return renameto_;
	}

	/**
	 Get the readable mode fo the file
	 @return
	 */
	public String getMode() {
		return readMode_;
	}

	private String getMode(File f) {
		// check the mode
		boolean canRead = f.canRead();
		boolean canWrite = f.canWrite();
		// readable anc writeable
		String readMode;
		// When the file is neither readable nor writable the mode is "L", which isReadable and
		// isWriteable both treat as false.
		if (canRead & canWrite) {
			// read write
			readMode = "RW";
		} else if (canRead) {
			// read only
			readMode = "R";
		} else if (canWrite) {
			// write only
			readMode = "W";
		} else {
			// locked
			readMode = "L";
		}
		return readMode;
	}

	/**
	 Has this file been refreshed
	 @return
	 */
	public boolean isRefreshed() {
		return refreshed_;
	}

	/**
	 Returns the number of entries
	 @return
	 */
	public int entries() {
		return files_.size();
	}

	/**
	 * Files inside directories are matched on their normalized path. A file at the root is matched
	 * on its raw path.
	 */
	private void searchRecurse(String pattern, Files files) {
		if (isDirectory()) {
			for (int i = 0; i < files_.size(); i++) {
				Files file = (Files) files_.get(i);
				if (file.isDirectory()) {
					file.searchRecurse(pattern, files);
					continue;
				}
				String p = FileSystem.getNormalizedPath(file.getPath());
				// no string found
				if (p.indexOf(pattern) >= 0) {
					// found, so lets copy
					files.add(file);
				}

			}
		} else {
			if (getPath().indexOf(pattern) >= 0) {
				files.add(this);
			}
		}
	}

	/**
	 Search own list for any files residing under basePath and whose
	 name contains the part string
	 @param pattern
	 @return
	 */
	public Files search_(String pattern) {
		Files files = new Files("." + File.separator);
		searchRecurse(pattern, files);
		return files;
	}

	/**
	 Search in current instance for matching files. Loop through current contents to find any matches
	 """path=./myfile.ext&size=9000&date>2008-02-01&checksum=md5"""
	 @param pattern of search
	 @return files matched
	 */
	public Files[] search1(String pattern) {
		// Terms are joined by '&'. The path value is a substring match, and checksum only chooses
		// the mode.
		String[] split = pattern.split("&");
		String path = null;
		Date date = null;
		int datetype = '=';
		long size = -1;
		int sizetype = '=';
		int checksum = CHECKSUM_NONE;
		for (int i = 0; i < split.length; i++) {
			String param = split[i].trim();
			if (param.startsWith("path=")) {
				path = param.split("=")[1];
			} else if (param.startsWith("checksum=")) {
				String chk = param.split("=")[1];
				if (chk.equalsIgnoreCase("md5")) {
					checksum = CHECKSUM_MD5;
				} else if (chk.equalsIgnoreCase("crc")) {
					checksum = CHECKSUM_CRC;
				}
			} else if (param.startsWith("date")) {
				String op = param.substring("date".length()).trim();
				// The operator is the first character after "date". For "!=" two characters are
				// skipped. For example, "date>2008-02-01" gives '>' and "2008-02-01".
				datetype = op.charAt(0);
				String dt;
				if (datetype == '!') {
					dt = op.substring(2).trim();
				} else {
					dt = op.substring(1).trim();
				}
				try {
					date = new Date(dt);
				} catch (DateException e) {
					// An unreadable date makes the whole search return null.
					return null;
				}
			} else if (param.startsWith("size")) {
				String op = param.substring("size".length()).trim();
				sizetype = op.charAt(0);
				String sz;
				if (sizetype == '!') {
					sz = op.substring(2).trim();
				} else {
					sz = op.substring(1).trim();
				}
				// A non-numeric size throws NumberFormatException from here.
				size = Long.parseLong(sz);
			}
		}
		// Object.clone is shallow, so the clone shares files_ and the child nodes with this
		// instance.
		Files files = (Files) this.clone();
		if (files != null) {
			// Flattened to files and to directories with no files counted, sorted by path.
			Files[] filearray = files.toArray();
			int count = filearray.length;
			for (int j = 0; j < filearray.length; j++) {
				Files f = filearray[j];
				boolean found = true;
				// PATH
				if (path != null) {
					if (f.getPath().indexOf(path) < 0) {
						filearray[j] = null;
						count--;
					}
				}
				// DATE
				if (date != null) {
					switch (datetype) {
						case '!':
							// not equal
							if (!f.getDate().equals(date)) {
								found = true;
							} else {
								found = false;
							}
							break;
						case '>':
							// greater than
							if (f.getDate().compareTo(date) > 0) {
								found = true;
							} else {
								found = false;
							}
							break;
						case '<':
							//less than
							if (f.getDate().compareTo(date) < 0) {
								found = true;
							} else {
								found = false;
							}
							break;
						case '=':
							// equal
							if (f.getDate().equals(date)) {
								found = true;
							} else {
								found = false;
							}
							break;
					}
					// Each entry is nulled at most once, so count stays equal to the number of
					// non-null entries.
					if (!found && filearray[j] != null) {
						filearray[j] = null;
						count--;
					}
				}
				if (size > -1) {
					// SIZE
					switch (sizetype) {
						case '!':
							// not equal
							if (f.getSize() != size) {
								found = true;
							} else {
								found = false;
							}
							break;
						case '>':
							// greater than
							if (f.getSize() > size) {
								found = true;
							} else {
								found = false;
							}
							break;
						case '<':
							//less than
							if (f.getSize() < size) {
								found = true;
							} else {
								found = false;
							}
							break;
						case '=':
							// equal
							if (f.getSize() == size) {
								found = true;
							} else {
								found = false;
							}
							break;
					}
					if (!found && filearray[j] != null) {
						filearray[j] = null;
						count--;
					}
				}
				// CHECKSUM
				if (checksum != CHECKSUM_NONE) {
					switch (checksum) {
						case CHECKSUM_MD5:
							// equal
							if (f.getChecksumMode() == Files.CHECKSUM_MD5 && f.getChecksum() != null) {
								found = true;
							} else {
								found = false;
							}
							break;
						case CHECKSUM_CRC:
							if (f.getChecksumMode() == Files.CHECKSUM_CRC && f.getChecksum() != null) {
								found = true;
							} else {
								found = false;
							}
							break;
					}
					if (!found && filearray[j] != null) {
						filearray[j] = null;
						count--;
					}
				}

			}
			Files[] filtered = new Files[count];
			// Compacts the surviving entries in their sorted order.
			for (int i = 0, n = 0; n < filtered.length; i++) {
				if (filearray[i] != null) {
					filtered[n++] = filearray[i];
				}
			}
			return filtered;
		}

		return null;
	}

	/**
	 Search own list for any files residing under stub folder relative to this
	 @param basedir
	 @return
	 */
	public Files getDir(String basedir) {
		Files f = this;
		// make sure path is correct
		String s = this.fixPath(basedir);
		// A path not starting with the separator is taken as relative to this node's path.
		if (s.charAt(0) != File.separatorChar) {
			// not absolute
			s = FileSystem.appendPath(this.getPath(), s);
		}
		if (this.getPath().equals(s)) {
			return f;
		}
		Files files = this;
		for (int i = 0; i < files.entries(); i++) {
			f = files.get(i);
			if (f.isDirectory()) {
				if (f.getPath().equals(s)) {
					return f;
				} else if (s.startsWith(f.getPath().endsWith(File.separator) ? f.getPath() : f.getPath() + File.separator)) {
					// descend into this directory and restart the scan
					i = -1;
					files = f;
				}
			}
		}
		return null;
	}

	/**
	 Get the child files residing in own list
	 @param i
	 @return
	 */
	public Files get(int i) {
		return (Files) files_.get(i);
	}

	/**
	 Get the file node as a XML representation.
	 """<files name="myfile.ext" mode="R/RW/W/L" date="2001-08-21" checksum="md5:..." size="123456"/>"""
	 """<files name="myfolder/" mode="R/RW/W/L" date="2001-08-21" kind="dir">...</files>"""
	 @return
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + XML_TAG + " ");
		sb.append("name=\"" + Util.toXmlQutoable(this.getPath()) + "\"");
		sb.append(" mode=\"" + this.getMode() + "\"");
		sb.append(" date=\"" + this.getDate() + "\"");
		if (isFile()) {
			// check checksum
			if (checksumMode_ > CHECKSUM_NONE) {
				// Written as "<name>:<value>", the same form parse splits on ':'.
				sb.append(" checksum=\"" + supportedChecksums()[checksumMode_] + ":" + this.getChecksum() + "\"");
			}
			sb.append(" size=\"" + this.getSize() + "\"");
			sb.append("/>\n");
			return sb.toString();
		} else {
			if (isDirectory()) {
				// The kind attribute is written only for directories, which is what parse uses to
				// tell directories from files.
				sb.append(" kind=\"dir\"");
			}
			sb.append(">\n");
			for (int i = 0; i < entries(); i++) {
				Files files = this.get(i);
				sb.append(files.toXML());
			}
			sb.append("</" + Files.XML_TAG + ">\n");
			return sb.toString();
		}
	}

	/**
	 Fix path to have the correct system separator char
	 @param path
	 @return
	 */
	public String fixPath(String path) {
		// Only separators are swapped. For example, on Unix "a\\b" becomes "a/b".
		if (File.separatorChar == '\\') {
			// windows
			path = path.replace('/', File.separatorChar);
		} else if (File.separatorChar == '/') {
			// unix based
			path = path.replace('\\', File.separatorChar);
		}
		return path;
	}

	/**
	 Determine whether we are representing an external file list.
	 @return true is external
	 */
	public boolean isExternal() {
		return this.fromXML_;
	}

	/**
	 Test whether this file is equal to another file
	 @param files
	 @return true is equal
	 */
	public boolean equalsFile(Files files, boolean path, boolean time, boolean size, boolean checksum) {
		boolean result = false;

		// Directories never compare equal here. Only two files can match.
		if (!this.isDirectory() && !files.isDirectory()) {
			result = true;
			if (checksum) {
				// Checksums are compared only when both modes agree and this node has a checksum.
				if (this.getChecksumMode() == files.getChecksumMode()) {
					if (this.getChecksum() != null) {
						if (!this.getChecksum().equals(files.getChecksum())) {
							result = false;
						}
					}
				}
			}
			if (size) {
				if (this.getSize() != files.getSize()) {
					result = false;
				}
			}
			if (path) {
				if (!this.getPath().equals(files.getPath())) {
					result = false;
				}
			}
			if (time) {
				if (!this.getDate().equals(files.getDate())) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 Test whether this node and all its entries equal another Files instance.
	 @param f
	 @return true if equal
	 */
	@Override
	public boolean equals(Object f) {
		boolean result = false;
		Files files = (Files) f;
		// 1. kind and size
		if (this.isDirectory() == files.isDirectory()) {
			if (this.getSize() == files.getSize()) {
				// 2. paths
				if (this.getPath().equals(files.getPath())) {
					// 3. mode
					if (this.getMode().equals(files.getMode())) {
						// 4. entries
						if (this.entries() == files.entries()) {
							// 5. checksum
							boolean gocontinue = true;

							if (this.getChecksumMode() == files.getChecksumMode()) {
								if (this.getChecksum() != null) {
									if (!this.getChecksum().equals(files.getChecksum())) {
										gocontinue = false;
									}
								}
							}
							if (gocontinue) {
								if (this.isDirectory()) {
									// 6. all entries to see if all same
									for (int i = 0; i < this.entries(); i++) {
										Files f1 = this.get(i);
										boolean passed = false;
										for (int j = 0; j < files.entries(); j++) {
											Files f2 = files.get(j);
											if (f1.equals(f2)) {
												passed = true;
												break;
											}
										}
										if (!passed) {
											return result;
										}
									}
									result = true;
								} else {
									// passed
									result = true;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 Sort the contents by name
	 */
	public void sort() {
		Files[] files = (Files[]) files_.toArray(new Files[0]);
		Arrays.sort(files, new FilesComparator());
		// files_ is replaced by a new Vector ordered by path, which is the comparator's default.
		files_ = new Vector(Arrays.asList(files));
	}

	/**
	 Compare files within. All files are put into a single column array.
	 The flags define what to compare by.<BR>
	 returns array list of [0]-[missing from right]   [1]-[missing from left]
	 @param right
	 @param checksum
	 @param path
	 @param size
	 @param time
	 @return
	 */
	public Vector[] diff(Files right, boolean checksum, boolean path, boolean size, boolean time) {
		// list for left
		Files[] left = this.toArray();
		// list to be matched to left
		Files[] right_ = right.toArray();

		// create comparator for this mode
		FilesComparator comparator = new FilesComparator();
		comparator.setMode(checksum, path, size, time);

		// output list, file missing from right
		Vector v1 = new Vector();
		for (int i = 0; i < left.length; i++) {
			v1.add(left[i]);
			// find this in right
			int index = java.util.Arrays.binarySearch(right_, left[i], comparator);
			if (index >= 0) {
				v1.remove(left[i]);
				// found and removed
				right_ = removeIndex(right_, index);
			}
		}
		// now take out stragglers, missing from left
		Vector v2 = new Vector();
		for (int i = 0; i < right_.length; i++) {
			if (right_[i] != null) {
				v2.add(right_[i]);
			}
		}
		return (new Vector[]{v1, v2});
	}

	private static Files[] removeIndex(Files[] array, int index) {
		Files[] result = new Files[array.length - 1];
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	private void listRecurse(Vector v, int depth) {
		// A file is listed while depth is still 0 or more. list(1) gives the files directly in
		// this folder, and list(0) on a folder gives nothing.
		if (depth >= 0) {
			int childDepth = depth - 1;
			if (isFile()) {
				v.add(getPath());
			} else {
				for (int i = 0; i < files_.size(); i++) {
					Files f = (Files) files_.get(i);
					f.listRecurse(v, childDepth);
				}
			}
		}
	}

	/**
	 Generate a recursive	 list of files without unique references
	 @param depth number of levels to go deep, 1 is just the files in this folder
	 @return
	 */
	public String[] list(int depth) {
		Vector v = new Vector();
		listRecurse(v, depth);
		return (String[]) v.toArray(new String[0]);
	}

	/**
	 Generate a recursive (unlimited depth) list of files without unique references.
	 Same as calling list(Integer.MAX_VALUE)
	 @return
	 */
	public String[] list() {
		return list(Integer.MAX_VALUE);
	}

	/**
	 Make all path names relative to own base path
	 @param paths
	 @return
	 */
	public String[] listRelative(String[] paths) {
		// The array is changed in place and also returned.
		for (int i = 0; i < paths.length; i++) {
			paths[i] = FileSystem.relativePath(paths[i], this.getPath());
		}
		return paths;
	}

	/**
	 Get the number of levels deep this structure goes.
	 @return
	 */
	public int getMaxDepth() {
		// Cached until addFiles or refresh reset it to -1. A folder holding only files has depth
		// 0, and one level of subfolders gives 1.
		if (maxDepth_ < 0) {
			if (!isFile()) {
				int depth = 0;
				for (int i = 0; i < this.entries(); i++) {
					Files file = this.get(i);
					if (file.isDirectory()) {
						int thisDepth = file.getMaxDepth() + 1;
						if (depth < thisDepth) {
							depth = thisDepth;
						}
					}
				}
				maxDepth_ = depth;
			} else {
				maxDepth_ = 0;
			}
		}
		return maxDepth_;
	}

	/**
	 Get the path as relative to a stub path node
	 @param files is the stub node
	 @return own path relative to the stub node, or own path if files is null
	 */
	public String getRelativePath(Files files) {
		String ownPath;
		if (files == null) {
			ownPath = this.getPath();
		} else {
			String basedir = files.getPath();
			ownPath = this.getPath();
			basedir = fixPath(basedir);
			ownPath = fixPath(ownPath);
			// see if basedir is found in ths path
			if (ownPath.startsWith(basedir)) {
				// For example, base "./a" and own path "./a/b/c.txt" give "b/c.txt". If the path
				// is not under the base it is returned unchanged.
				ownPath = ownPath.substring(basedir.length());
				if (ownPath.length() != 0) {
					// ignore slash
					if (ownPath.charAt(0) == File.separatorChar) {
						ownPath = ownPath.substring(1);
					}
				}
			}
		}
		return ownPath;
	}

	/**
	 Set the representation checksum mode.
	 @param mode
	 */
	public void setChecksumMode(int mode) {
		checksumMode_ = mode;
	}

	/**
	 * Get the representation checksum mode
	 * @return
	 */
	public int getChecksumMode() {
		return checksumMode_;
	}

	/**
	 Get the assigned checksum
	 @return
	 */
	public String getChecksum() {
		return checksum_;
	}

	/**
	 Get a non-dirty array of the contents.
	 @return
	 */
	public Files[] toArray() {
		Vector v = new Vector();
		this.toArray(this, v);
		Files[] files = (Files[]) v.toArray(new Files[0]);
		java.util.Arrays.sort(files, new FilesComparator());
		return files;
	}

	private void toArray(Files files, Vector v) {
		if (!files.isDirectory()) {
			// contains relies on equals, so a node equal to one already collected is skipped.
			if (!v.contains(files)) {
				v.add(files);
			}
		} else if (files.isDirectory() && files.getFileCount() == 0) {
			if (!v.contains(files)) {
				v.add(files);
			}
		} else {
			for (int i = 0; i < files.files_.size(); i++) {
				files.toArray((Files) files.files_.get(i), v);
			}
		}
	}

	/**
	 Clone own instance
	 @return
	 */
	@Override
	public Object clone() {
		Files files = null;
		try {
			files = (Files) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return files;
	}
}
