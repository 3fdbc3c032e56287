/*
 * Static snapshot of the device's identity and radio capabilities. Build fields are copied when
 * the class loads. refresh runs each probe in turn, fills the network, telephony, Wi-Fi, GPS,
 * Bluetooth and NFC fields, and then exports the underscore-prefixed fields into DeviceSpec. Every
 * probe catches its own exceptions and leaves its fields false or null on failure, so callers must
 * run refresh, or the single probe they need, before reading the values.
 */
package mirerix.android;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;

import welronia.visualization.Dialogs;

public abstract class AndroidDevice
{
	/**
	 * Stay 0 until getScreenResolution runs.
	 */
	public static int ScreenResolutionWidth = 0;
	public static int ScreenResolutionHeight = 0;
	
	/**
	 * Fields starting with "_" are exported by getContentValues, and the rest stay internal.
	 * OperatorName and the NFC flags are therefore not in DeviceSpec.
	 */
	public static String _Manufacturer = Build.MANUFACTURER;
	public static String _Model = Build.MODEL;
	public static String _Fingerprint = Build.FINGERPRINT;
	public static String _Product = Build.PRODUCT;
	public static String _Serial = Build.SERIAL;
	public static String _Brand = Build.BRAND;
	public static String _Display = Build.DISPLAY;
	public static String _Hardware = Build.HARDWARE;
	public static String _Board = Build.BOARD;
	public static String _Bootloader = Build.BOOTLOADER;
	public static String _CpuAbi = Build.CPU_ABI;
	public static String _CpuAbi2 = Build.CPU_ABI2;
	public static String _Device = Build.DEVICE;
	public static String _Host = Build.HOST;
	public static String _ID = Build.ID;
	public static String _Tags = Build.TAGS;
	public static String _Time = "" + Build.TIME;
	public static String _Type = Build.TYPE;
	public static String _Users = Build.USER;
	
	public static String _MacId = null;
	public static String _DeviceId = null;
	public static String _SimSerialNumber = null;
	public static String _PhoneNumber = null;
	public static String _PhoneType = null; // null, gsm, cdma, sip
	public static String _SubscriberId = null;
	public static String _NetOperator = null;
	public static String OperatorName = null;
	public static String _BluetoothId = null;

	public static boolean _IsNetSupported = false;
	public static boolean _IsTelSupported = false;
	public static boolean _IsGpsSupported = false;
	public static boolean _IsWifiSupported = false;
	public static boolean _IsBtSupported = false;
	
	public static boolean IsNfcSupported = false;
	public static boolean IsNdefPushSupported = false;

	public static boolean _IsNetEnabled = false;
	public static boolean _IsTelEnabled = false;
	public static boolean _IsGpsEnabled = false;
	public static boolean _IsWifiEnabled = false;
	public static boolean _IsBtEnabled = false;

	public static boolean IsNfcEnabled = false;
	public static boolean IsNdefPushEnabled = false;


	/**
	 * Null until the first refresh; each later refresh replaces it with a new set.
	 */
	public static ContentValues DeviceSpec = null;
	
	private AndroidDevice()
	{
	}
	
	public static final void getScreenResolution(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		ScreenResolutionHeight = dm.heightPixels;
		ScreenResolutionWidth = dm.widthPixels;
	}
	/**
	 * Supported means there is an active network and it is available. Enabled means that network
	 * is connected. When there is no active network, both stay false.
	 */
	public static final void isNetworkAvailable(Context context)
	{
		_IsNetSupported = false;
		_IsNetEnabled = false;
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			if (ni != null) _IsNetSupported = ni.isAvailable();
			_IsNetEnabled = ni != null && ni.isConnected() == true;
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * All telephony fields are reset first, so values from an earlier refresh never survive a
	 * failed probe. If any getter throws, every field after it stays null.
	 */
	public static final void isTelephonyAvailable(Context context)
	{
		_IsTelSupported = false;
		_DeviceId = null;
		_SimSerialNumber = null;
		_PhoneNumber = null;
		_PhoneType = null;
		_SubscriberId = null;
		_NetOperator = null;
		OperatorName = null;
		TelephonyManager tm = null;
		try
		{
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch(Exception e1)
		{
			e1.printStackTrace();
		}
		if (tm != null)
		{
			// A TelephonyManager is returned even on devices without a SIM, so "supported" here
			// only means the service could be obtained.
			_IsTelSupported = true;
			try
			{
				_DeviceId = tm.getDeviceId();
				_SimSerialNumber = tm.getSimSerialNumber();
				_PhoneNumber = tm.getLine1Number();
				_NetOperator = tm.getNetworkOperator();
				// An empty operator code is turned into null, so _IsTelEnabled below is false when
				// there is no registered network.
				if (_NetOperator != null && _NetOperator.length() == 0) _NetOperator = null;
				OperatorName = tm.getNetworkOperatorName();
				// PHONE_TYPE_NONE and any unlisted type both leave _PhoneType null.
				switch (tm.getPhoneType())
				{
				case TelephonyManager.PHONE_TYPE_NONE: _PhoneType = null; break;
				case TelephonyManager.PHONE_TYPE_GSM: _PhoneType = "gsm"; break;
				case TelephonyManager.PHONE_TYPE_CDMA: _PhoneType = "cdma"; break;
				case TelephonyManager.PHONE_TYPE_SIP: _PhoneType = "sip"; break;
				}
				_SubscriberId = tm.getSubscriberId();
			} catch(Exception e) { }
		}
		_IsTelEnabled = _NetOperator != null;
	}

	/**
	 * Supported means the Wi-Fi radio state is enabled, not that the hardware exists. Enabled and
	 * the MAC address are set only when connection info is returned.
	 */
	public static final void isWifiAvailable(Context context)
	{
		_IsWifiSupported = false;
		_IsWifiEnabled = false;
		_MacId = null;
		try
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wm != null)
			{
			    try
			    {
					_IsWifiSupported = wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED ? true : false;
			    }
			    catch (Exception e)
			    {
			    	_IsWifiEnabled = false;
			    }
				if (_IsWifiSupported)
				{
					WifiInfo wi = wm.getConnectionInfo();
					if (wi != null)
					{
						WifiInfo info = wm.getConnectionInfo ();
						_MacId = info.getMacAddress();
						_IsWifiEnabled = true;
					}
				}
			}
			
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * The two flags come from different sources. Enabled comes from the GPS provider state, and
	 * supported means only that the allowed-providers setting could be read. If reading that
	 * setting throws, enabled may already be true while supported stays false.
	 */
	public static final void isGpsAvailable(Context context)
	{
		_IsGpsSupported = false;
		_IsGpsEnabled = false;
		try
		{
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) _IsGpsEnabled = true;
			String provider = Secure.getString(context.getContentResolver(), Secure.LOCATION_PROVIDERS_ALLOWED);
			if (provider != null)_IsGpsSupported = true;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Only the enabled flag and the adapter address are probed here; a device without an adapter
	 * leaves both at false and null.
	 */
	public static final void isBluetoothAvailable(Context context)
	{
		_IsBtEnabled = false;
		_BluetoothId = null;
		try
		{
			BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			if (bluetooth != null)
			{
				try
				{
					_IsBtEnabled = bluetooth.isEnabled();
					_BluetoothId = bluetooth.getAddress();
				}
				catch (Exception e)
				{
					_IsBtEnabled = false;
					_BluetoothId = null;
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * IsNfcSupported is not reset before the probe. If hasSystemFeature throws, the value from an
	 * earlier run stays. An exception while reading the adapter state is shown to the user as an
	 * error dialog instead of being swallowed.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static final void isNfcAvailable(Context context)
	{
		IsNfcEnabled = false;
		IsNdefPushEnabled = false;
		try
		{
			IsNfcSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
			if (IsNfcSupported)
			{
				NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);
				if (nfc != null)
				{
					try
					{
						IsNfcEnabled = nfc.isEnabled();
						IsNdefPushEnabled = nfc.isNdefPushEnabled();
					}
				    catch (Exception e)
				    {
				    	Dialogs.openError(context, e.getLocalizedMessage());
				    }
				}
			}
		}
		catch (Exception e)
		{
		}
	}	
	
	/**
	 * DeviceSpec is built last so it reflects the values the probes just wrote.
	 */
	public static final void refresh(Context context)
	{
		AndroidDevice.getScreenResolution(context);
		AndroidDevice.isNetworkAvailable(context);
		AndroidDevice.isTelephonyAvailable(context);
		AndroidDevice.isWifiAvailable(context);
		AndroidDevice.isGpsAvailable(context);
		AndroidDevice.isBluetoothAvailable(context);
		AndroidDevice.isNfcAvailable(context);
		DeviceSpec = getContentValues();
	}
	
	/**
	 * Reads every public field by reflection and keeps those named with "_", with the prefix
	 * removed. Null values are skipped, and booleans become "T" or "F". For example, _IsGpsEnabled
	 * = true becomes IsGpsEnabled = "T", and _Time becomes Time with Build.TIME as text.
	 */
	private static final ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		// The fields are static, so Field.get ignores its object argument; this instance only
		// fills that argument.
		AndroidDevice device = new AndroidDevice() {};
		
		// Public fields starting with "_" are exported without the prefix.
		Field[] field = AndroidDevice.class.getFields();
		for (int i = 0; i < field.length; i++)
		{
			Field f = field[i];
			String name = f.getName();
			if (!name.startsWith("_")) continue;
			try
			{
				Object value = f.get(device);
				name = name.substring(1);
				if (value == null)
					;
				else if (value instanceof Boolean == true)
					values.put(name, ((Boolean)value) == true ? "T" : "F");
				else
					values.put(name, value.toString());
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
        return values;
	}

	/**
	 * Delegates to TelephonyInfo, logs whether each IMEI is present and each SIM ready, and
	 * returns only the dual-SIM flag.
	 */
	public static boolean isDualSim(Context context)
	{
		TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);

		String imeiSIM1 = telephonyInfo.getImeiSIM1();
		String imeiSIM2 = telephonyInfo.getImeiSIM2();


		boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
		boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

		boolean isDualSIM = telephonyInfo.isDualSIM();

		Log.i("Dual = " , " IME1 PRESENT : " + (imeiSIM1 != null) +
                "\n" +
                " IME2 PRESENT : " + (imeiSIM2 != null) +
                "\n" +
                " IS DUAL SIM : " + isDualSIM +
                "\n" +
                " IS SIM1 READY : " + isSIM1Ready +
                "\n" +
                " IS SIM2 READY : " + isSIM2Ready +
                "\n");

		return isDualSIM;
	}
}
