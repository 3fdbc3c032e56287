package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import mirerix.MirerixException;
import mirerix.android.Global;
import mirerix.android.Trial;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.BusinessLogic;
import mirerix.logic.IApp;
import mirerix.util.MemoryTable;

/**
 * SQLite implementation of the interface IApp
 * @see IApp
 */

public class SqliteApp implements IApp
{
  private Context context_ = null;
  private ContentResolver cr_ = null;
  
  /**
   * The content resolver is fetched once here, and every read and write in this class goes through
   * it.
   */
  public SqliteApp(Context context)
  {
    context_ = context;
    cr_ = context.getContentResolver();
  }
  
  
  @Override
  public void setApp() throws MirerixException
  {
    try
    {
        ContentValues values = BusinessLogic.getAppContentValues(context_);
        SqliteResolver.merge(SqliteResolver.URI, cr_, "App", values);
    }
    catch(Exception e)
    {
      throw(new MirerixException(e.getLocalizedMessage()));
    }
  }
  
  
  @Override
  public ContentValues getApp() throws MirerixException
  {
    try
    {
      // Only the row for Global.APP_ID is read. The first row found is returned, or null when
      // there is none.
      MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, "SELECT * FROM App WHERE AppId='" + Global.APP_ID + "'");
      ContentValues[] values = SqliteUtil.toContentValues(mt);
      if(values == null || values.length == 0)
        return null;
      return values[0];
    }
    catch(Exception e)
    {
      throw(new MirerixException(e.getLocalizedMessage()));
    } 
  }
  
  
  /**
   * Reads a string resource
   * @param id the resource id
   * @return the string, or an empty string if there is none
   */
  private String getValue(int id)
  {
    String value = context_.getResources().getString(id);
    if(value == null)
      value = "";
    return value;
  }

  /**
   * Sets the Upgrade-status for this application
   * @param data The upgrade details
   * @throws MirerixException 
   */
  public final void setUpgrade(String data) throws MirerixException 
   {
      // This delegates entirely to setAppData, so the Trial flags are updated here too.
      setAppData(data);
   }
   
   
    
  /**
   * Checks the application if it is Upgraded
   * @return Constants: AppData_TRIAL_VERSION, AppData_PRO_VERSION or AppData_ENT_VERSION
   * @throws MirerixException
   */
   public final Constants isUpgrade() throws MirerixException
   {
     // A missing App row and a null AppData column both count as the trial version.
     ContentValues values = getApp();
     if(values == null)
       return (Constants.AppData_TRIAL_VERSION);
     
     String appdata = values.getAsString(Columns.AppData.name());
     if(appdata == null)
       return (Constants.AppData_TRIAL_VERSION);

     // This is a substring match, and PRO is tested before ENT, so data containing both markers
     // reports PRO.
     if(appdata.indexOf(Constants.AppData_PRO_VERSION.toString()) >= 0)
         return (Constants.AppData_PRO_VERSION);
     if(appdata.indexOf(Constants.AppData_ENT_VERSION.toString()) >= 0)
         return (Constants.AppData_ENT_VERSION);
     return(Constants.AppData_TRIAL_VERSION);
   }
    
  
  /**
   * Sets the app data for this application if it is upgraded
   * @param data the data to set: TRIAL, PRO or ENT_VERSION versions
   * @throws MirerixException
   */
  @Override
  public void setAppData(String data) throws MirerixException 
  {
    ContentValues values = getApp();
    values.put(Columns.AppId.name() , Global.APP_ID );
    
    if(data != null) 
      {
        values.put(Columns.AppData.name(), data);
      }
    else
      {
        values.putNull(Columns.AppData.name());
      }

    // The row is merged before isUpgrade runs, so the flags follow the stored row rather than the
    // argument.
    SqliteResolver.merge(SqliteResolver.URI, cr_, TABLE_NAME, values);

    // bring the Trial flags in line with the stored version
    Constants version = isUpgrade();
    // Only the trial outcome clears both flags. PRO or ENT set their own flag and leave the other
    // one unchanged.
    if(version == Constants.AppData_PRO_VERSION)
      {
        Trial.PRO_VERSION = true;
      } 
    else if(version == Constants.AppData_ENT_VERSION)
      {
        Trial.ENT_VERSION = true;
      } 
    else if(version == Constants.AppData_TRIAL_VERSION)
        {
          Trial.PRO_VERSION = false;
          Trial.ENT_VERSION = false;
        }
  }
  
} // end of class
