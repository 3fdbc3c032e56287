package mirerix.apps.tracker;

import android.net.Uri;

import mirerix.database.sqlite.SqliteContentProvider;
import mirerix.database.sqlite.SqliteResolver;

/*****************************************************************
* class: TrackerProvider                                        *
*                                                               *
* Description: class which streams the content provider content *
* to other applications                                         *
*****************************************************************/
public class TrackerProvider extends SqliteContentProvider {
  public TrackerProvider(){
    SqliteResolver.URI = Uri.parse("content://tracker");
  }
}
