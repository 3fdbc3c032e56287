/*
 * Holds two public boolean flags for NFC use, both on by default.
 */
package mirerix.android;

public class Settings {
	public boolean nfc_attendance = true;
	public boolean nfc_enable = true;
}
