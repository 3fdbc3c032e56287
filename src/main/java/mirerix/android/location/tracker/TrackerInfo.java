package mirerix.android.location.tracker;

/**
 * One tracker row of the list: the Entity columns in the order the list passes them.
 */
public class TrackerInfo {
	private String name_, id_, phone_, type_, tracking_, imei_, password_;

	public TrackerInfo(String name, String id, String phone, String type, String tracking) {
		this(name, id, phone, type, tracking, null, null);
	}

	public TrackerInfo(String name, String id, String phone, String type, String tracking, String imei, String password) {
		name_ = name;
		id_ = id;
		phone_ = phone;
		type_ = type;
		tracking_ = tracking;
		imei_ = imei;
		password_ = password;
	}

	public String getName() {
		return name_;
	}

	public String getId() {
		return id_;
	}

	public String getPhone() {
		return phone_;
	}

	public String getType() {
		return type_;
	}

	/** The Optional column: SON while periodic tracking is on, SOFF otherwise. */
	public String getTracking() {
		return tracking_;
	}

	public String getImei() {
		return imei_;
	}

	public String getPassword() {
		return password_;
	}
}
