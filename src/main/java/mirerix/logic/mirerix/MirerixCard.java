/*
 * Manages card records in the remote Card table through StubManager: creating rows, editing PIN,
 * expiry and status, listing and keyword searches, lookups by card number or user, a soft delete
 * and an activity check. Writes merge either an XML MemoryTable or a ContentValues map into Card.
 * Reads run SQL, parse the first fetched XML page and turn rows into strings or ContentValues.
 * checkActive ties several of these together: it reads through select, may downgrade an expired
 * card through getUserOfCard and merge, then rejects anything not active. Failures are rethrown as
 * MirerixException with the original message.
 */
package mirerix.logic.mirerix;

import android.content.ContentValues;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.android.TimeUtils;
import mirerix.database.sqlite.SqliteUtil;
import mirerix.logic.ICard;
import mirerix.logic.IUsers;
import mirerix.service.util.StubManager;
import mirerix.util.Date;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;

public class MirerixCard implements ICard{
  
  private String key_ = null;
  
  public MirerixCard(String key)
  {
    key_ = key; 
  }  
  
  
  @Override
  public void createCard(String userId, String cardNo, String tagNo, String cVV2,String tagTech,
        String cardType, String cardPin, String issueType, String createDate, String expireDate,
        String cardStatus) throws MirerixException 
  {
    try
    {
      // The column names must match Card's columns, because the table is merged as XML under the
      // name Card.
      byte[]      queryid = StubManager.connectQuery( key_ );
      MemoryTable mt      = new MemoryTable( 
          "Card", 
          new String[]
          {
              "UserId", 
              "CardNo", 
              "TagNo", 
              "CVV2", 
              "TagTech", 
              "CardType", 
              "CardPin", 
              "IssueType", 
              "CreateDate", 
              "ExpireDate", 
              "Status" 
          }
          );
      
      // Values are matched to columns by position, so this array must keep the same eleven entries
      // in the same order as the names above.
      mt.insert( 
          new Object[]
          { 
              userId, 
              cardNo, 
              tagNo, 
              cVV2, 
              tagTech, 
              cardType, 
              cardPin, 
              issueType, 
              createDate, 
              expireDate, 
              cardStatus 
          }
          );
      
      StubManager.getQueryStub().doMerge( queryid , mt.toXML() );
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }

  }
  
  @Override
  public void editCardInfo(String cardNo, String cardPin, String expireDate, String cardStatus)
      throws MirerixException 
  {
    try 
    {
      byte[] queryid = StubManager.connectQuery(key_);
      // Only PIN, expiry and status change, and the row is chosen by CardNo. Each value is
      // quote-escaped before being placed in its literal.
      StubManager.getQueryStub().doExecuteQuery(queryid,
              "UPDATE Card SET "+
              "CardPin='"+sqlText(cardPin)+"', "+
              "ExpireDate='"+sqlText(expireDate)+"', "+
              "Status='"+sqlText(cardStatus)+"' WHERE "+
              "CardNo='"+ sqlText(cardNo)+"'",
              1);
      
      String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
      MemoryTable mt = new MemoryTable( new XMLParser(xml));
      StubManager.getQueryStub().doMerge(queryid, mt.toXML());
     } catch (Exception exception) { throw new MirerixException(exception.getLocalizedMessage()); }

  }

  
  @Override
  public ArrayList<String> retriveAllCards() throws MirerixException 
  {
    try
    {
      ArrayList<String> searchCardInfo = new ArrayList<String>();
      byte[] queryid = StubManager.connectQuery( key_ );
      // With Integer.MAX_VALUE as the row limit, every card is read.
      StubManager.getQueryStub().
       doExecuteQuery(
          queryid, 
          "SELECT CardNo, CreateDate, ExpireDate, Status " +
                    " FROM Card",
          Integer.MAX_VALUE
          ); 
      String xml = StubManager.getQueryStub().fetchNext( queryid, 0 );
      MemoryTable mt = new MemoryTable( new XMLParser( xml ) );
      // The result is flat, with four strings per card in the order number, create date, expiry,
      // status, so two cards give eight entries. A null cell is replaced by its column name.
      for(int i=0; i<mt.rowCount(); i++) 
      {
        Object row[] = mt.fetch( i );
        searchCardInfo.add( row[0]==null?"CardNo"      : row[0].toString() ); //Card Number
        searchCardInfo.add( row[1]==null?"CreateDate"  : row[1].toString() ); //Create Date
        searchCardInfo.add( row[2]==null?"ExpireDate"  : row[2].toString() ); //Expire Date
        searchCardInfo.add( row[3]==null?"Status"      : row[3].toString() ); //Card Status
      } //for loop  
      return searchCardInfo;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }    
  } //retriveAllCards()


  @Override
  public ArrayList<String> searchCardBySearchKeyWord(String keyWord, String[] columnNames)
      throws MirerixException 
  {
    try
    {
      ArrayList<String> searchCardInfo = new ArrayList<String>();
      byte[] queryid = StubManager.connectQuery( key_ );
      // The keyword is matched as a substring against eight lowercased columns. Status and
      // CardType are not searched, and at most 100 rows are read.
      StubManager.getQueryStub().
       doExecuteQuery(
          queryid, 
          "SELECT CardNo, CreateDate, ExpireDate, Status"+
          " FROM Card"+
          " WHERE ("+
          "lower(UserId) LIKE '%"+sqlText(keyWord)+ "%'" +
          " OR lower(CardNo) LIKE '%"+sqlText(keyWord)+ "%'" +
          " OR lower(TagNo) LIKE '%"+sqlText(keyWord)+ "%'" +
          " OR lower(CVV2) LIKE '%"+sqlText(keyWord)+ "%'" +
          " OR lower(TagTech) LIKE '%"+sqlText(keyWord)+ "%'" +
          " OR lower(CardPin) LIKE '%"+sqlText(keyWord)+ "%'" +
          " OR lower(CreateDate) LIKE '%"+sqlText(keyWord)+ "%'" +
          " OR lower(ExpireDate) LIKE '%"+sqlText(keyWord)+ "%')" 
          ,
          100
          ); 
      String xml = StubManager.getQueryStub().fetchNext( queryid, 0 );
      MemoryTable mt = new MemoryTable( new XMLParser( xml ) );
      for(int i=0; i<mt.rowCount(); i++) 
      {
        Object row[] = mt.fetch( i );
        searchCardInfo.add( row[0]==null?"CardNo"      : row[0].toString() ); //Card Number
        searchCardInfo.add( row[1]==null?"CreateDate"  : row[1].toString() ); //Create Date
        searchCardInfo.add( row[2]==null?"ExpireDate"  : row[2].toString() ); //Expire Date
        
        //Card Status
        String status = row[3]==null? "Status" : row[3].toString();
        if(status.equals("A"))         status = "Active";
        else if(status.equals("I"))    status = "Inactive";
        else if(status.equals("D"))    status = "Delete";        
        searchCardInfo.add(status);
      } //for loop  
      return searchCardInfo;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); }
    
  } //searchCardBySearchKeyWord()
  
   
  @Override
  public ContentValues getDataForEditCard(String cardNo) throws MirerixException 
  {
    try 
    {
      // Reads every stored column except CardNo for the one matching card.
      byte[] queryid = StubManager.connectQuery( key_ );
      StubManager.getQueryStub().
       doExecuteQuery(
          queryid,
          "SELECT UserId, TagNo, CVV2"+ 
          ", TagTech, CardType, CardPin"+ 
          ", IssueType, CreateDate, DeleteDate"+ 
          ", ExpireDate, Status"+ 
          " FROM Card"+
          " WHERE CardNo='"+sqlText(cardNo)+"'" 
      ,1);
      String xml = StubManager.getQueryStub().fetchNext( queryid , 0 );
      MemoryTable mt = new MemoryTable( new XMLParser( xml ) );
      if( mt.rowCount()>0 ){
        // Only the first converted row is returned; the method gives null when the card is not
        // found.
        ContentValues cv[] = TimeUtils.getContentValues(mt);
        return (cv.length>0)? cv[0]:null;
      }
      return null;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); } 
  } //function end

  @Override
  public ArrayList<String> getCardNumbers(String userId) throws MirerixException 
  {
    try 
    {
      ContentValues contentValue = new ContentValues();
      byte[] queryid = StubManager.connectQuery( key_ );
      StubManager.getQueryStub().doExecuteQuery( queryid , 
          "SELECT CardNo"+
          " FROM Card"+
          " WHERE UserId='"+sqlText(userId)+"'"
          , 1);
      String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
      MemoryTable mt = new MemoryTable( new XMLParser( xml ) );
      ArrayList<String> cardNumbers = null;
      
      if ( mt == null ) return null;
      cardNumbers = new ArrayList<String>();
      // Each fetched row adds its CardNo as a string.
      for ( int i = 0; i < mt.rowCount(); i++ ) {
        Object[] objs = mt.fetch( i );
        cardNumbers.add( objs[0].toString() );
      }
      return cardNumbers;     
    }catch( Exception e ) {  throw new MirerixException( e.getLocalizedMessage() );  }
  }
  
  
  @Override
  public void deleteCard(String cardNo) throws MirerixException 
  {
    // The card row is kept; it is only marked as deleted.
    try 
    {
      // getUserOfCard runs before the status changes because it finds only active cards. When it
      // returns null, the UserId column is left out of the merge.
      ContentValues values = new ContentValues();
      String userId = getUserOfCard( cardNo );
      values.put(Columns.CardNo.name(), cardNo);
      if (userId != null) values.put(Columns.UserId.name(), userId );
      values.put(Columns.Status.name(), Constants.Status_DELETED.toString());
      // DeleteDate records, as a date string, when the card was marked deleted.
      values.put(Columns.DeleteDate.name(), (new Date()).toStringDate());
      merge( userId , values );
    }catch ( Exception e ) {  throw new MirerixException(e.getLocalizedMessage() );  }
  }


  /**
   * Same quote doubling as elsewhere, e.g. A'1 becomes A''1. A null input returns null.
   */
  private static String sqlText(String value) {
    return value == null ? null : value.replace("'", "''");
  }


  @Override
  public String[] getColumnNames() throws MirerixException {
     throw new MirerixException( "THIS METHOD IS NOT IMPLEMENTED" );     
  }


  @Override
  public final ContentValues[] select( String columns, String where ) throws MirerixException {
    try 
    {
      // columns and where are placed into the SQL as given, so callers must escape any literals
      // themselves, as checkActive does with sqlText.
      byte[] queryid = StubManager.connectQuery( key_ );
      StubManager.getQueryStub().
       doExecuteQuery(
          queryid,
          "SELECT "+columns+
          " FROM Card"+
          " WHERE "+where 
          ,1);
      String xml = StubManager.getQueryStub().fetchNext( queryid , 0 );
      MemoryTable mt = new MemoryTable( new XMLParser( xml ) );
      // Returns all converted rows, or null when nothing matched.
      if( mt.rowCount()>0 ){
        ContentValues cv[] = TimeUtils.getContentValues(mt);
        return (cv.length>0)? cv:null;
      }
      return null;
    } catch( Exception e ) { throw new MirerixException( e.getLocalizedMessage() ); } 
  }

  @Override
  public void merge( String uid, ContentValues values ) throws MirerixException {
    // The ContentValues become a map and are merged into Card through StubManager with this
    // object's key.
    StubManager.merge( key_, "Card", SqliteUtil.toMap( values ) );
  } //function end


  @Override
  public void setStatus( String userid , String cardNo, String status) throws MirerixException {
  } //function end


  @Override
  public String getUserOfCard( String cardNo) throws MirerixException {
    try 
    {
      // Only an active card yields its owner; an inactive, deleted or unknown card number returns
      // null.
      byte[] queryid= StubManager.connectQuery( key_ );
      StubManager.getQueryStub().
       doExecuteQuery(queryid, 
          "SELECT UserId"+
          " FROM Card"+
          " WHERE CardNo='"+sqlText(cardNo)+"'"+
          " AND Status='"+IUsers.Constants.Status_ACTIVE+"'", 
          1);
      String xml = StubManager.getQueryStub().fetchNext(queryid, 0);
      MemoryTable mt = new MemoryTable(new XMLParser( xml ) );
      if(mt.rowCount()      > 0 )     return (String) mt.fetch(0)[0];
    } catch( Exception e ) { throw new MirerixException(e.getLocalizedMessage()); } 
    return null;
  }
  
  @Override
  public void checkActive(String cardNo) throws MirerixException {
      try 
      {
        // Status and expiry are read together through select with an escaped card number. No row
        // means the card was never registered.
        ContentValues[] cv = select
            (
                "Status, ExpireDate", 
                "CardNo='"+sqlText(cardNo)+"'"
            );
        if (cv == null || cv.length==0) throw new MirerixException( "Card No "+cardNo +" is not registered.");
        
        String expiration = cv[0].getAsString(Columns.ExpireDate.name());
        // The parsed expiry is compared with the current time in milliseconds, so any ExpireDate
        // earlier than now counts as expired.
        Date exp = new Date(expiration);
        Date today = new Date();
        today.now();
        if (exp.millis()<today.millis())
        {
          // Before an expired card is rejected, its status is set to inactive so later checks fail
          // on status as well. The owner is looked up first, while the card may still be active
          // and therefore findable.
          String userid = this.getUserOfCard(cardNo);
          ContentValues values = new ContentValues();
          values.put(Columns.CardNo.name(), cardNo);
          values.put(Columns.Status.name(), Constants.Status_INACTIVE.toString());
          this.merge(userid, values);
          throw new MirerixException("Card No "+cardNo +" was expired on "+exp);
        }
        String status = cv[0].getAsString(Columns.Status.name());
        // A card that has not expired must still carry the active status, compared
        // case-insensitively.
        if (!status.equalsIgnoreCase(Constants.Status_ACTIVE.toString())) throw new MirerixException("The card "+ cardNo +" is NOT active");
      } catch (Exception e) {
        // The not-registered, expired and not-active errors and any other failure are all rethrown
        // as a new MirerixException with the same message.
        throw new MirerixException(e.getLocalizedMessage());
    } 
    
  } //function end
  
}
