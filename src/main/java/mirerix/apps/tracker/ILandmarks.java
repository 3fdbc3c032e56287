/*
 * Named places, each pairing a display label with a mapsforge LatLong built once when the constant
 * is created. Only one place is defined, and TrackerLogic reads both values to add it as a map
 * marker.
 */
package mirerix.apps.tracker;

import org.mapsforge.core.model.LatLong;

/*****************************************************************
* class: ILandmarks                                             *
*                                                               *
* Description: predefined known places                          *
*****************************************************************/
public enum ILandmarks {
  JENCE_OFFICE ("NORTHWIND BRANCH", 23.74714, 90.38265);
  
  /**
   * Set in the constructor, and getLatLong returns this same instance each time.
   */
  private LatLong latlong_ = null;
  private String desc_ = "";
  
  ILandmarks(String desc, double latitude, double longitude){
    latlong_ = new LatLong(latitude, longitude);
    desc_ = desc;
  }
  
  public LatLong getLatLong(){
    return latlong_;
  }
  
  public String getDescription(){
    return desc_;
  }
}
