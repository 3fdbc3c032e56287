/*
 * Describes the card table: its column names, and coded values for card type, status and issue
 * type. Its calls look up cards by user, number or keyword and create, edit, delete or change the
 * status of cards. The codes are the short strings returned by Constants.toString, not the enum
 * names.
 */
package mirerix.logic;

import android.content.ContentValues;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.util.Util;

public interface ICard {
    /**
     * Removes the first character of the name that Util.getClassNameOnly returns for this
     * interface.
     */
    public final static String TABLE_NAME = Util.getClassNameOnly(ICard.class).substring(1);
    public static enum Columns {
    	UserId, CardNo, TagNo, CVV2, TagTech, 
    	CardType, CardPin, IssueType, CreateDate, DeleteDate, 
    	ExpireDate, Status, Checksum;
    }
    
    public static enum Constants {
    	CardType_NFC("N"), CardType_MASTERCARD("M"), CardType_VISA("V"), CardType_AMEX("X"),
    	Status_ACTIVE("A"), Status_INACTIVE("I"), Status_DELETED("D"),
    	IssueType_ACCESS("A"), IssueType_ID("I"), IssueType_CREDIT("C"), 
    	IssueType_DEBIT("D"), IssueType_ATM("T"), IssueType_MISC("X"),
    	IssueType_MEMBERSHIP("M"),IssueType_REGISTRATION("R");
    	
    	String value;
    	Constants(String v){
    		value = v;
    	}

    	public String toString(){
    		return value;
    	}
    }
    
    public String[] getColumnNames() throws MirerixException;
    public ArrayList<String> getCardNumbers(String user) throws MirerixException;
    public ArrayList<String> retriveAllCards() throws MirerixException;
    /**
     * columnNames limits which columns the keyword is matched against.
     */
    public ArrayList<String> searchCardBySearchKeyWord(String searchKeyWord, String[] columnNames) throws MirerixException;
    public ContentValues[] select(String columns, String where) throws MirerixException;
    public ContentValues getDataForEditCard(String cardNo) throws MirerixException;
    public String getUserOfCard(String cardno) throws MirerixException;
    /**
     * Takes eleven strings in a row with no type difference between them, so swapping two
     * arguments still compiles.
     */
    public void createCard(String fingerPrint, String card, String tag, String cvv2, String tech, String cardType, String cardPin, String issueType, String entryDate, String endDate, String cardStatus) throws MirerixException;
    public void deleteCard(String cardNo) throws MirerixException;
    /**
     * Only the PIN, expiry date and status can be changed here; the card number identifies the
     * row.
     */
    public void editCardInfo(String cardNo, String cardPin, String expireDate, String cardStatus) throws MirerixException;
    public void checkActive(String cardno) throws MirerixException;
    public void merge(String userid, ContentValues values) throws MirerixException;
    public void setStatus(String userid, String cardNo, String status) throws MirerixException;
}
