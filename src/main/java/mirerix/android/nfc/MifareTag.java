package mirerix.android.nfc;

import android.nfc.tech.MifareClassic;

/**
 * Holds a tag's MifareClassic technology, through which its sectors can be read.
 */
public class MifareTag {

	final MifareClassic tag_;

	public MifareTag(MifareClassic tag) {
		tag_ = tag;
	}
}
