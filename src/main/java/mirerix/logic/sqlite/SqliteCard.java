/*
 * Manages card records in the Card table through the content resolver, pairing each card number
 * with a user, PIN, expiry and status. Single-card reads go through getDataForEditCard or select.
 * deleteCard, checkActive and setStatus build on these reads and change the Status column instead
 * of removing rows. checkActive also writes: it demotes an expired card to inactive through
 * getUserOfCard and merge before failing. createCard, editCardInfo and the keyword search show a
 * Toast after their work.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.Toast;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteDatabase;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.database.sqlite.SqliteTable;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.ICard;
import mirerix.logic.IUsers;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.visualization.AbstractActivity;

/**
 * SQLite implementation of the interface ICard
 * @see ICard
 */

public class SqliteCard implements ICard
{
  /**
   * Used as the Toast context in the keyword search; the other Toasts use the top activity
   * instead.
   */
  private Context context_;
  private ContentResolver cr_;
  
  public SqliteCard(Context context)
  {
     context_= context;
     cr_= context.getContentResolver();
  }
  
  
  /**
   * The value is wrapped in single quotes with inner quotes doubled, and a null argument becomes
   * the string 'null' through String.valueOf.
   */
  private static String quote(String value)
  {
     return(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
  }
  
  
  @Override
  public final void createCard(String userId, String cardNo, String tagNo, String cVV2, String tagTech, String cardType,
                               String cardPin, String issueType, String createDate, String expireDate,  String cardStatus) throws MirerixException
  {
     // Each argument maps to one Card column, and the row is inserted at the Card table's own URI.
     ContentValues v = new ContentValues();
     
     v.put("UserId", userId);
     v.put("CardNo", cardNo);
     v.put("TagNo", tagNo);
     v.put("CVV2", cVV2);
     v.put("TagTech", tagTech);
     v.put("CardType", cardType);
     v.put("CardPin", cardPin);
     v.put("IssueType", issueType);
     v.put("CreateDate", createDate);
     v.put("ExpireDate", expireDate);
     v.put("Status", cardStatus);
     
     cr_.insert(SqliteResolver.getUri("Card"), v);
     // The confirmation Toast is shown once the insert call returns, on whichever activity
     // AbstractActivity.getTop reports.
     Toast.makeText(AbstractActivity.getTop(), "Card Creation Successfull..", Toast.LENGTH_LONG).show();
  }
   
  
  /*
   * updates the Card info
   */
  @Override
  public final void editCardInfo(String cardNo, String cardPin, String expireDate, String cardStatus) throws MirerixException
    {
     try
        {         
           ContentValues v = new ContentValues();
           // Only PIN, expiry and status change; the row is matched by card number alone, so the
           // owner and tag fields keep their stored values.
           v.put("CardPin", cardPin);     
           v.put("ExpireDate", expireDate);
           v.put("Status", cardStatus);
           cr_.update(SqliteResolver.URI, v, "CardNo=" + quote(cardNo), null);
           Toast.makeText(AbstractActivity.getTop(), "Card Info Updated", Toast.LENGTH_LONG).show();     
        } 
     
     catch (Exception exception)
        {
           throw(new MirerixException(exception.getLocalizedMessage()));
        }
    }
  
  
  @Override
  public final ArrayList<String> retriveAllCards() throws MirerixException
    {     
     try 
     {
        ArrayList<String> arrayList_ = new ArrayList<String>();
        
        try 
        {
           String myQuery = "SELECT UserId, CardNo, Status FROM Card";
           MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
        
           // Only column 0 of each row, the UserId, is added to the list, so a user with several
           // cards appears once per card.
           for (int i = 0; i < mt.rowCount(); i++) 
              {
                 arrayList_.add(mt.fetch(i)[0].toString());
              }        
        } 
        catch (Exception e) 
        {
           // The inner and outer handlers both rewrap with the same message, so callers see a
           // single MirerixException either way.
           throw (new MirerixException(e.getLocalizedMessage()));
        } 
       
        return (arrayList_);
     } 
  
     catch (Exception e)
     {
        throw (new MirerixException(e.getLocalizedMessage()));
     }
     
    }
  
    
    @Override
    public final ArrayList<String> searchCardBySearchKeyWord(String keyWord, String[] columnNames) throws MirerixException
      {
        ArrayList<String> arrayList_ = new ArrayList<String>();
        MemoryTable mt;
        Object[] row;
        
        try 
           {
              SqliteDatabase db = SqliteResolver.getDatabase(SqliteResolver.URI, cr_);        
              // The keyword search runs over the whole Card table object fetched from the
              // database, and the matches are sorted by UserId and then CardNo before they are
              // flattened.
              mt = SqliteUtil.search((SqliteTable) db.getTables().get("Card"), keyWord);
              mt.sort(new String[] {"UserId", "CardNo"});
              for (int i = 0; i < mt.rowCount(); i++) 
                  {
                     // Rows are flattened into one list in columnNames order, so columns
                     // {"CardNo", "Status"} over two matches give CardNo1, Status1, CardNo2,
                     // Status2. Null cells become empty strings so the positions stay aligned.
                     row = mt.fetch(columnNames, i);
                     for (int j = 0; j < row.length; j++)
                        {
                           if (row[j] == null)
                              {
                                row[j] = "";
                              }
                           arrayList_.add(row[j].toString());                 
                        }
                  }
              
                // The Toast appears only when something matched.
                if (mt.rowCount() > 0)
                   {
                      Toast.makeText(context_, "Search by: " + keyWord, Toast.LENGTH_LONG).show();
                   }
           }
        
        catch (Exception e)
           {
             throw (new MirerixException(e.getLocalizedMessage()));
           }
        
        return (arrayList_);
      }
    
    
    @Override
    public final ContentValues getDataForEditCard(String cardNo) throws MirerixException
    {
      try 
      {
         String myQuery = "SELECT UserId, CardNo, TagNo, CVV2, TagTech, CardType, CardPin, IssueType, CreateDate, DeleteDate, ExpireDate, Status"
               + " FROM Card WHERE CardNo=" + quote(cardNo);
   
         MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
         ContentValues[] values = SqliteUtil.toContentValues(mt);
         // Only the first matching row is returned; null means the card number is unknown, and
         // deleteCard relies on that.
         if (values == null || values.length == 0)
         {
            return (null);
         }
         
         return (values[0]);
      }
      
      catch (Exception e)
      {
         throw (new MirerixException(e.getLocalizedMessage()));
      } 
    }
    
        
    /**
     * Select columns from the Card table and applies the conditional string
     * 
     * @param columns
     *           column names separated by comma
     * @param where
     *           the condition of the query
     * @return the selected rows, or null if there are none
     * @throws MirerixException
     */
    @Override
    public final ContentValues[] select(String columns, String where) throws MirerixException
       {
          ContentValues[] values;
          
          try
             {
               // Both arguments are spliced into the SQL verbatim, so callers must quote values
               // themselves, as checkActive does with quote(cardNo).
               String myQuery = "SELECT " + columns + " FROM Card WHERE " + where;
               MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
               values = SqliteUtil.toContentValues(mt);
               if(values == null || values.length == 0)
                  return(null);
             }
          
          catch(Exception e)
             {
               throw(new MirerixException(e.getLocalizedMessage()));
             } 
          
          return(values);
       }
   
    
    /**
     * Gets a list of all the assigned cards for the specified user
     * 
     * @param userId
     * @return the list of cards or null if the query returned no table
     * @throws MirerixException
     */
    @Override
    public final ArrayList<String> getCardNumbers(String userId) throws MirerixException
      {
         ArrayList<String> list;
        
         try
            {
              String myQuery = "SELECT CardNo FROM Card WHERE UserId=" + quote(userId);
              MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
              // Null is returned only when the query yields no table at all; a user without cards
              // gets an empty list.
              if(mt == null)
                return(null);
              list = new ArrayList<String>();
              for(int i=0; i<mt.rowCount(); i++)
                 list.add(mt.fetch(i)[0].toString());
            } 
         catch(Exception e)
            {
              throw(new MirerixException(e.getLocalizedMessage()));
            }
         return(list);
      }
    
    
    @Override
    public void deleteCard(String cardNo)  throws MirerixException
    { 
      // The owner is read from the stored row so that the update matches both UserId and CardNo.
      ContentValues values = getDataForEditCard(cardNo);
      if(values == null)
        throw(new MirerixException("Card No " + cardNo + " is not registered."));
      // Deletion is a status change: the row stays, and its Status becomes Status_DELETED.
      String sql = "UPDATE " + TABLE_NAME + " SET " + Columns.Status.name() + "='" + Constants.Status_DELETED.toString() + "' WHERE " +
                    Columns.UserId.name() + "=" + quote(values.getAsString(Columns.UserId.name())) + " AND " + Columns.CardNo.name() + "=" + quote(cardNo);
      SqliteResolver.execSql(SqliteResolver.URI, cr_, sql);
    }

    
    @Override
    public final String[] getColumnNames() throws MirerixException
      {
       // The column names come from the Card table's schema through the resolver.
       return(SqliteResolver.getColumnNames(SqliteResolver.URI, cr_, "Card"));
      }
    
    
    @Override
    public void merge(String uid, ContentValues values)  throws MirerixException
    {
      // UserId is forced into the caller's ContentValues before the merge; checkActive uses this
      // to rewrite the status of an expired card.
      values.put("UserId", uid);
      SqliteResolver.merge(SqliteResolver.URI, cr_, "Card", values);
    }
    
    
    @Override
    public String getUserOfCard(String cardNo) throws MirerixException
    {
      try
      {
         // Only cards whose Status equals the users' active constant are found, so an inactive or
         // deleted card yields null.
         String myQuery = "SELECT UserId FROM Card WHERE CardNo=" + quote(cardNo) + " AND Status='" +  IUsers.Constants.Status_ACTIVE + "'";
         MemoryTable mt = SqliteResolver.fetchAll(SqliteResolver.URI, cr_, myQuery);
         
         if (mt == null || mt.rowCount() == 0)
         {
            return (null);
         }         
         return(mt.fetch(0)[0].toString());        
      }
      
      catch (Exception e)
      {
         throw (new MirerixException(e.getLocalizedMessage()));
      }
    }
    
    
    @Override
    public void checkActive(String cardNo) throws MirerixException
    {
      ContentValues[] select;
      String userid;
      
      try
        {
         // Expiry is checked before status, so an expired card is set inactive and reported as
         // expired even if its status already was not active.
         select = select("Status, ExpireDate", Columns.CardNo.name() + "=" + quote(cardNo));
         if(select == null || select.length == 0)
            throw(new MirerixException("Card No " + cardNo + " is not registered."));
         
         String expiration = select[0].getAsString(Columns.ExpireDate.name());
         Date exp = new Date(expiration);
         Date today =  new Date();
         today.now();
         // For example, an expiry that lies one millisecond before now already counts as expired.
         if(exp.millis() < today.millis())
           {
            // The card is demoted through merge, keyed by the owner found here, and the expiry is
            // then still reported as an error.
            userid = getUserOfCard(cardNo);
            ContentValues values = new ContentValues();
            values.put(Columns.CardNo.name(), cardNo);
            values.put(Columns.Status.name(), Constants.Status_INACTIVE.toString());
            merge(userid, values);
            throw(new MirerixException("Card No " + cardNo + " was expired on " + exp));
           } 
         
         String status = select[0].getAsString(Columns.Status.name());
         // The comparison ignores case, and any other status, such as inactive or deleted, is
         // rejected.
         if(status.equalsIgnoreCase(Constants.Status_ACTIVE.toString()) == false)
           {
            throw(new MirerixException("The card " + cardNo + " is NOT active"));
           }
        }
      catch(Exception e)
       {
         // Every failure, including the messages thrown above, is rewrapped in a new
         // MirerixException with the same message.
         throw(new MirerixException(e.getLocalizedMessage()));
       } 
    }
    
    
    @Override
    public void setStatus(String userid, String cardNo, String status) throws MirerixException
    {
      // The status text is stored exactly as passed, and only the row matching both the user and
      // the card number changes.
      String sql = "UPDATE " + TABLE_NAME + " SET " + Columns.Status.name() + "=" + quote(status) + " WHERE " + 
                    Columns.UserId.name() + "=" + quote(userid) + " AND " + Columns.CardNo.name() + "=" + quote(cardNo);
      SqliteResolver.execSql(SqliteResolver.URI, cr_, sql);     
    }
    
}  // end of class
