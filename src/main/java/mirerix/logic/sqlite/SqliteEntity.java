/*
 * Reads and writes the entity table named by IEntity.TABLE_NAME through a content resolver taken
 * once in the constructor. merge stamps the caller's values with the EntityId before handing them
 * to the resolver's merge. The read methods return every EntityId, the table's column names, or
 * the Phone0 value of one entity. Those that fetch rows wrap any failure in a MirerixException
 * that keeps only the message.
 */
package mirerix.logic.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteResolver;
import mirerix.logic.IEntity;
import mirerix.util.MemoryTable;

public class SqliteEntity implements IEntity {

	/********************************************************************************
	 * Opens to the sqlite entity table through the given context.
	 * @param context - Application Context required to get the Context Resolver.
	 ********************************************************************************/
	public SqliteEntity(Context context) {
		cr_ = context.getContentResolver();
	}

	/**
	 * Set once by the constructor and used by every method here.
	 */
	private ContentResolver cr_;

	/**
	 * Escapes and single-quotes the value for inlining into SQL; a null argument becomes the
	 * quoted text 'null'.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

    @Override
    public void merge(String entityid, ContentValues values) throws MirerixException {
        // Overwrites any EntityId already in the caller's values, so the id argument always
        // decides which row is merged.
        values.put("EntityId", entityid);
        SqliteResolver.merge(SqliteResolver.URI, cr_, "Entity", values);
    }

    @Override
    public String[] getColumnNames() throws MirerixException {
        // Column names come from the resolver for IEntity.TABLE_NAME, not from the Columns enum.
        return SqliteResolver.getColumnNames(SqliteResolver.URI, cr_, IEntity.TABLE_NAME);
	}

	@Override
	public ArrayList<String> getAllEntityId() throws MirerixException {
		ArrayList<String> arrayList_ = new ArrayList<String>();
		try {
			MemoryTable mt = SqliteResolver.fetchAll(
					SqliteResolver.URI,
					cr_,
					"SELECT " + Columns.EntityId + " FROM " + IEntity.TABLE_NAME 
			);
			// Each row's first column goes through toString, so a NULL EntityId ends the loop with
			// a MirerixException.
			for(int i = 0; i < mt.rowCount(); i++) {
                arrayList_.add(mt.fetch(i)[0].toString());
			}
		} catch (Exception e){
			throw new MirerixException(e.getLocalizedMessage());
		}
		return arrayList_;
	}

	@Override
	public String getUserPhoneNumber(String userId) throws MirerixException {
		String userPhoneNumber = "";
	       try { 
	            // The userId is matched against EntityId, so the user's entity row must share that
	            // id.
	            String sql = "SELECT " + Columns.Phone0.name() + " FROM " + IEntity.TABLE_NAME + " WHERE " + Columns.EntityId.name() + "=" + quote(userId);
	            MemoryTable mt = SqliteResolver.fetchAll( SqliteResolver.URI, cr_, sql );
	            // With no matching row the result is null. A row with a NULL Phone0 makes toString
	            // throw, and that surfaces as a MirerixException.
	            if(mt != null && mt.rowCount() != 0)
	            {
					userPhoneNumber = mt.fetch(0)[0].toString();
	            } else {
	            	userPhoneNumber = null;
	            }
	        }
	        catch ( Exception e ) {
	            throw new MirerixException(e.getLocalizedMessage());
	        }
	        return userPhoneNumber;
	}

}
