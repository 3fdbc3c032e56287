/*
 * Adds named places as non-GPS map markers. addPlace fills an OfflineRefresh.MarkerType and passes
 * it, with a key from Util.generateKey, to the OfflineRefresh instance for the admin user id that
 * DBHelper reads. displayPlacesMarkers sends the one predefined landmark through addPlace.
 */
package mirerix.apps.tracker;

import android.content.Context;

import org.mapsforge.core.model.LatLong;

import mirerix.MirerixException;
import mirerix.android.location.DBHelper;
import mirerix.android.location.OfflineRefresh;
import mirerix.util.Util;

public class TrackerLogic {
  private Context context_ = null;
  
  public TrackerLogic(final Context context){
    context_ = context;
  }
  
  public void addPlace(final LatLong latLong, final String placeName) throws MirerixException{
    try{
      final String placesid = Util.generateKey(9, false);
      final OfflineRefresh.MarkerType mtype = new OfflineRefresh.MarkerType();
      
      mtype.gps = false;
      mtype.icon = R.drawable.ic_marker;
      mtype.latLong = latLong;
      mtype.name = placeName;
      
      // A new DBHelper is built on every call just to read the admin user id.
      OfflineRefresh offlineRefresh = OfflineRefresh.getInstance(new DBHelper(context_).getAdminUserId());
      offlineRefresh.add(placesid, mtype);
    }
    catch(MirerixException e){
      // Only the message is rethrown, so the original cause and stack trace are dropped.
      throw new MirerixException(e.getLocalizedMessage());
    }
  }
  
  public void displayPlacesMarkers() throws Exception{
    try{
      addPlace(ILandmarks.JENCE_OFFICE.getLatLong(), ILandmarks.JENCE_OFFICE.getDescription());
    }
    catch(Exception e){
      // Any failure, including a MirerixException, becomes a plain Exception that carries only the
      // message.
      throw new Exception(e.getLocalizedMessage());
    }
  }
}
