package mirerix.android.location;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.mapsforge.core.model.LatLong;

import mirerix.android.location.offline.MapsforgeWidget;
import mirerix.android.location.offline.OnMapActionListener;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.IMark;

/**
 * Markers for the offline map, registered per user id under a key; each is drawn with its key as
 * the marker's tag. OFFLINE draws the markers of every user.
 */
public class OfflineRefresh {
	public static class MarkerType {
		public boolean gps;
		public int icon;
		public String displayText;
		public LatLong latLong;
		public String userid;
		public String name;
		public boolean circle;
		public float radius;
		public OnMapActionListener markerListener;
	}

	private static final Hashtable<String, OfflineRefresh> USERS = new Hashtable<String, OfflineRefresh>();
	public static final OfflineRefresh OFFLINE = new OfflineRefresh();
	private final Map<String, MarkerType> markers_ = new LinkedHashMap<String, MarkerType>();

	public static synchronized OfflineRefresh getInstance(String userid) {
		OfflineRefresh r = USERS.get(userid);
		if (r == null)
			USERS.put(userid, r = new OfflineRefresh());
		return r;
	}

	public synchronized void add(String key, MarkerType type) {
		markers_.put(key, type);
	}

	/**
	 * Draws the markers whose source is chosen (gps markers with gps, the others with net), with
	 * their radius circles when circle is set, and hides the rest. Markers of Mark rows that are
	 * deleted are dropped. Nothing is drawn before the widget has a map.
	 */
	public void onOfflineRefresh(MapsforgeWidget mw, boolean gps, boolean net, boolean circle) {
		if (mw.getMapFileName() == null)
			return;
		Set<String> deleted = deletedMarks(mw.getContext());
		for (OfflineRefresh r : USERS.values())
			synchronized (r) {
				for (Iterator<Map.Entry<String, MarkerType>> i = r.markers_.entrySet().iterator(); i.hasNext();) {
					Map.Entry<String, MarkerType> e = i.next();
					String key = e.getKey();
					MarkerType t = e.getValue();
					mw.unsetCircle(key);
					mw.unsetMarker(key);
					if (deleted.contains(key))
						i.remove();
					else if (t.gps ? gps : net) {
						if (circle && t.radius > 0)
							mw.setCircle(key, t.latLong, t.radius, t.markerListener);
						mw.setMarker(key, t.latLong, t.icon, t.markerListener);
					}
				}
			}
	}

	private static Set<String> deletedMarks(Context context) {
		Set<String> ids = new HashSet<String>();
		Cursor c = context.getContentResolver().query(SqliteResolver.getUri(IMark.TABLE_NAME), new String[] { "MarkId" },
				"Status=?", new String[] { IMark.Constants.Status_DELETED.toString() }, null);
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		return ids;
	}
}
