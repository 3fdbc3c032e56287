/*
 * Callback contract for map events: taps and long taps with their position and map name, refresh
 * notices, and an attached data object.
 */
package mirerix.android.location.offline;

import org.mapsforge.core.model.LatLong;

public interface OnMapActionListener
{
	public abstract boolean onTap(LatLong point, String mapName, boolean isAlreadyLoaded);
	public abstract boolean onLongTap(LatLong point, String mapName);
	public abstract boolean onRefresh(boolean done);
	public abstract void setData(Object data);
	public abstract Object getData();
}
