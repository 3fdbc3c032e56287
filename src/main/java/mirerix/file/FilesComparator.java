package mirerix.file;

import java.util.Comparator;

/**
 Compare flie trees with a given mode. Used to sort and compare tree instances
 by various modes. Comparison is on path name by default.
 */
public class FilesComparator implements Comparator {

	private boolean checksum_ = false;
	private boolean path_ = true;
	private boolean size_ = false;
	private boolean time_ = false;

	/**
	 Set the mode of comparison
	 @param checksum
	 @param path
	 @param size
	 @param time
	 */
	public void setMode(boolean checksum, boolean path, boolean size, boolean time) {
		checksum_ = checksum;
		path_ = path;
		size_ = size;
		time_ = time;
	}

	/**
	 Compare two files and return the result
	 @param files1
	 @param files2
	 @return positive greater than, 0 equal, negative less than
	 */
	@Override
	public int compare(Object files1, Object files2) {
		Files f1 = (Files) files1;
		Files f2 = (Files) files2;

		int result = 0;

		// Checksum is compared first. The remaining criteria are checked only when checksums are
		// equal or not compared.
		if (checksum_) {
			// are they the same checksum
			result = (f1.getChecksum().compareTo(f2.getChecksum()));
		}
		if (result == 0) {
			// Enabled criteria are checked in order (path, size, time); a later one decides
			// only when the earlier ones are equal.
			if (path_) {
				// path compare
				result = (f1.getPath().compareTo(f2.getPath()));
			}
			if (size_ && result == 0) {
				if (f1.getSize() > f2.getSize()) {
					result = 1;
				} else if (f1.getSize() == f2.getSize()) {
					result = 0;
				} else {
					result = -1;
				}
			}
			if (time_ && result == 0) {
				result = (f1.getDate().compareTo(f2.getDate()));
			}
		}
		return result;
	}
}
