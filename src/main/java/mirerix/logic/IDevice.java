/*
 * Lists the device table's columns (hardware identifiers, telephony data and capability flags) and
 * the calls that read, write and check device records per user. Device in this package implements
 * these calls by choosing a backend per call.
 */
package mirerix.logic;

import android.content.ContentValues;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface IDevice {
    public final static String TABLE_NAME = Util.getClassNameOnly(IDevice.class).substring(1);
    /**
     * The IsXxxEnabled and IsXxxSupported columns pair each radio or service with a current state
     * and a capability.
     */
    public static enum Columns {
    	UserId, AppId, CreateDate, IsInstalled,
    	Manufacturer, Model, Fingerprint, Product, Serial,
    	Brand, Display, Hardware, Board, Bootloader,
    	CpuAbi, CpuAbi2, Device, Host, ID,
    	Tags, Time, Type, Users, MacId, 
    	DeviceId, SimSerialNumber, PhoneNumber, PhoneType, SubscriberId, 
    	NetOperator, BluetoothId, IsNetEnabled, IsTelEnabled, IsGpsEnabled,
    	IsWifiEnabled, IsBtEnabled, IsNetSupported, IsTelSupported, IsGpsSupported,
    	IsWifiSupported, IsBtSupported, Checksum;
    }
    
    /**
     * The second parameter is named appid here but fingerprint in Device; CleanUser passes
     * Global.APP_ID in that slot.
     */
    public String isInstalled(String userid, String appid) throws MirerixException;
    /**
     * values carries the device columns; isInstalled is passed separately as a boolean.
     */
    public void setDevice(String userid, String appid, ContentValues values, boolean isInstalled) throws MirerixException;
    public ContentValues[] getDevice(String userid, String appid) throws MirerixException;
    public int hasEntry(String userid, String appid, String imei) throws MirerixException;
}
