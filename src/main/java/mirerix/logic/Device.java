/*
 * Routes device-record calls to one of two IDevice backends: a MirerixDevice built from the
 * connection key, or a SqliteDevice built from the context. A new backend object is created on
 * every call, so no state is kept between calls beyond the three constructor fields. Which backend
 * is used depends on whether key_ and db_ are null.
 */
package mirerix.logic;

import android.content.ContentValues;
import android.content.Context;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.logic.mirerix.MirerixDevice;
import mirerix.logic.sqlite.SqliteDevice;

/**
 * This class is responsible for everything related to device and its fingerprint.
 * 
 */
public class Device implements IDevice {
	/**
	 * db_ is only tested for null; the SQLite backend is built from context_, not from this
	 * object.
	 */
	private SqliteDatabase db_ = null;
	private String key_ = null;
	private Context context_ = null;
	
	public Device(Context context, SqliteDatabase db, String key) {
		db_ = db;
		key_ = key;
		context_ = context;
	}
	
	/**
	 * A non-null key always wins; otherwise SqliteDevice is used even when db_ is null.
	 */
	@Override
	public ContentValues[] getDevice(String userid, String fingerprint) throws MirerixException {
		return (key_ != null)
			? new MirerixDevice(key_).getDevice(userid, fingerprint)
			: new SqliteDevice(context_).getDevice(userid, fingerprint);
	}

	/**
	 * Unlike the reads, this can write to both backends when key_ and db_ are both set. CleanUser
	 * passes a null db, so it writes only through the keyed backend.
	 */
	@Override
	public void setDevice(String userid, String fingerprint, ContentValues devinfo, boolean isgood) throws MirerixException {
		if(key_ != null) {
			new MirerixDevice(key_).setDevice(userid, fingerprint, devinfo, isgood);
		}
		
		if(db_ != null) {
			new SqliteDevice(context_).setDevice(userid, fingerprint, devinfo, isgood);
		}
	}
	
	/**
	 * Returns 0 when neither key_ nor db_ is set.
	 */
	@Override
	public int hasEntry(String userid, String fingerprint, String imei) throws MirerixException {
		int ret = 0;
		if(key_ != null) {
			ret = new MirerixDevice(key_).hasEntry(userid, fingerprint, imei);
		}
		else if(db_ != null){
			ret = new SqliteDevice(context_).hasEntry(userid, fingerprint, imei);
		}
		
		return ret;
	}

	// Not implemented; always returns null.
	@Override
	public String isInstalled(String userid, String fingerprint)
			throws MirerixException {
		return null;
	}
}
