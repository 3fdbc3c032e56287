package mirerix.android.location;

/**
 * A ghost as the lists show it; track is the Users.Optional value (SON while tracked), "" when not given.
 */
public class GhostUserInfo {
	private String name_;
	private String userid_;
	private String phone_;
	private String track_;

	public GhostUserInfo(String name, String userid, String phone) {
		this(name, userid, phone, "");
	}

	public GhostUserInfo(String name, String userid, String phone, String track) {
		name_ = name;
		userid_ = userid;
		phone_ = phone;
		track_ = track == null ? "" : track;
	}

	public String getName() {
		return name_;
	}

	public String getUserid() {
		return userid_;
	}

	public String getPhone() {
		return phone_;
	}

	public String getTrack() {
		return track_;
	}
}
