/*
 * Runs queries for one ParserTable on the SQL parser of its database, after that table's memory
 * table has been registered there. A table without a parser is marked so the SQL parser can be
 * told.
 */
package mirerix.parser;

import java.sql.ResultSet;

import mirerix.database.FetchException;
import mirerix.database.Fetcher;
import mirerix.parser.sql.SqlParser;

/**
 * ParserFetcher.java: Execute query on the specified ParserTable
 * through the SQL parser of its database.
 * @see mirerix.database.Fetcher
 */
public class ParserFetcher extends Fetcher 
{
    private SqlParser parser_ = null;
    
    public ParserFetcher(ParserTable table)
    {
        super(table);
        parser_ = ((ParserDatabase)table.getDatabase()).getSqlParser();
        if ( table.getParser() == null )
            no_table_ = true;
        else
        {
            parser_.putTable(table.getParser().getResultSet().getMemoryTable());
        }
    }
    /**
     * Close any resources open.
     */
    public void close()
    {
     
    }
    protected void prepare(String sql) throws FetchException
    {
        // NOT SUPPORTED
    }
    
    protected ResultSet execute(String sql) throws FetchException
    {
        // The statement text held before the call is put back if execution fails; the error
        // reaches the caller as a FetchException with the same message.
        String temp = getSql();
        try
        {
            parser_.setNoTable(no_table_);
            parser_.execute(sql);
            return parser_.getResultSet();
        }catch(Exception e)
        {
            setSql(temp);
            throw new FetchException(e.getMessage());
        }
    }
}
