/*
 * Parses a small SQL dialect and runs each statement straight away against in-memory tables held
 * in sqlTables_. execute resets the token stream on the given text, peeks at the first token and
 * hands control to one statement routine; that routine consumes its tokens, validates table and
 * column names through check, and changes or reads the tables. The routines share mutable fields:
 * where() leaves the matching rows in tempTable_ and sets hasWhereClause_, which the calling
 * statement reads right after to choose between whole-table and per-row work. command_, columns_,
 * lastTableName_, resultset_, result_ and updatedrows_ record the last statement, so callers read
 * them after execute and before the next one. Token handling keeps a one-token lookahead in
 * jj_ntk, and errors surface as ParseException listing the expected token kinds.
 */
package mirerix.parser.sql;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import mirerix.Debug;
import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.parser.ParserDatabase;
import mirerix.parser.ParserTable;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;

public class SqlParser implements SqlParserConstants {

    /**
     * Tables that statements read and modify, matched by name without regard to case inside check;
     * the MemoryTable[] and no-argument constructors replace it.
     */
    SqlTables sqlTables_ = new SqlTables();
    /**
     * Rows produced by the last select, verify, update or delete; select, update, delete and
     * insert reset it to null first, so hasResultSet reflects only the latest statement.
     */
    MemoryResultSet resultset_ = null;
    /**
     * Column names of the last statement; getData passes them to fetch to project the rows of a
     * where-less select.
     */
    String[] columns_ = null;
    /**
     * Table names of the current statement; where() filters only the first entry, so each
     * statement must set this before calling where().
     */
    Vector whereTables_ = null;
    /**
     * -1 until a statement runs, then the code its routine stores; the isSelect style methods
     * compare against it.
     */
    private int command_ = -1;
    /**
     * Rows matched by the latest where clause; where() sets it to null and rebuilds it, and
     * update, delete, select and verify then read it.
     */
    MemoryTable tempTable_ = null;
    /**
     * Set true only at the end of where(); select, update and delete clear it at their start,
     * verify does not.
     */
    boolean hasWhereClause_ = false;
    boolean hasOrderBy_ = false;
    /**
     * Cleared at every execute; only createTable sets it, to the Table it built, so hasResult is
     * true only after a successful create.
     */
    Object result_ = null;
    String lastTableName_ = null;
    private ParserDatabase database_ = null;
    /**
     * Together with database_, makes check reload every referenced table from the database before
     * it validates the statement.
     */
    private boolean no_table_ = false;
    /**
     * Row count of the last insert, update, delete or create (zero); select, verify and drop leave
     * the previous value.
     */
    private int updatedrows_ = 0;

    public SqlParser(InputStream stream, String encoding) {
        try {
            jj_input_stream = new SimpleCharStream(stream, encoding, 1, 1);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        token_source = new SqlParserTokenManager(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        // Sets every choice-point stamp to -1, which can never equal jj_gen (it starts at 0 and
        // only grows), so generateParseException reports no stale expectations.
        for (int i = 0; i < 33; i++) {
            jj_la1[i] = -1;
        }
    }

    public SqlParser(Reader stream) {
        jj_input_stream = new SimpleCharStream(stream, 1, 1);
        token_source = new SqlParserTokenManager(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        for (int i = 0; i < 33; i++) {
            jj_la1[i] = -1;
        }
    }

    public SqlParser(SqlParserTokenManager tm) {
        token_source = tm;
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        for (int i = 0; i < 33; i++) {
            jj_la1[i] = -1;
        }
    }

    public SqlParser(MemoryTable[] tables) {
        // A one-space reader gives the token manager a stream to hold; execute later swaps in the
        // real statement text through ReInit.
        this(new StringReader(" "));
        sqlTables_ = new SqlTables(tables);
    }

    public SqlParser() {
        this(new StringReader(" "));
        sqlTables_ = new SqlTables();
    }

    public void setDatabaseName(String dbname) {
        sqlTables_.setDatabaseName(dbname);
    }

    public void putTable(MemoryTable table) {
        sqlTables_.addReplace(table);
    }

    public Object getResult() {
        return result_;
    }

    public boolean hasResult() {
        return result_ != null;
    }

    public MemoryTable[] getTables() {
        return sqlTables_.getTables();
    }

    /**
     * Strips the outer quotes and collapses doubled quotes, e.g. 'it''s' becomes it's; text
     * without a leading quote is returned unchanged. The input must be non-empty, because
     * charAt(0) is read first.
     */
    private String filterString(String input) {
        String s = input;
        if (s.charAt(0) == '\'') {
            s = s.substring(1, s.length() - 1).replaceAll("''", "'");
        }
        return s;
    }

    public String lastModifiedTable() {
        return lastTableName_;
    }

    public MemoryTable getTable(String tableName) {
        return sqlTables_.getTable(tableName);
    }

    public ResultSet getResultSet() {
        return resultset_;
    }

    /**
     * Builds a result only when the select had neither a where nor an order-by clause, projecting
     * the first table through columns_; in every other case resultset_ stays null, so a where-less
     * select with ORDER BY yields no result set.
     */
    public void getData(Vector tables) throws ParseException {
        resultset_ = null;
        if (hasWhereClause_ == false && hasOrderBy_ == false && tables.size() != 0) {
            MemoryTable table = sqlTables_.getTable((String) tables.get(0));
            resultset_ = new MemoryResultSet(table.fetch(columns_));
        }
    }

    public boolean hasResultSet() {
        return resultset_ != null;
    }

    // Filters the table by a single comparison given as {column, value, operator}
    private MemoryTable fetchData(MemoryTable from, Object o[], int command) {
        // Returns the table's fetch result for one condition; where() chains these calls, feeding
        // each result back in, to apply AND conditions one after another.
        return from.fetch(new String[] {
                (String) o[0]
            }, new Object[] {
                o[1]
            }, new String[] {
                (String) o[2]
            });
    }

    /**
     * Compares names without regard to case, so declaring "id" and then "ID" throws; a column is
     * appended only when no existing name matches.
     */
    protected void checkColumn(Vector cols, Column col) throws ParseException {
        for (int i = 0; i < cols.size(); i++) {
            String s = ((Column) cols.get(i)).getName();
            if (s.equalsIgnoreCase(col.getName()) == true) {
                throw new ParseException("Duplicate column name: " + col.getName());
            }
        }
        cols.add(col);
    }

    /**
     * Does nothing when the name is unknown; drop() checks existence first so that the user still
     * gets an error.
     */
    public void dropTable(String tableName) {
        if (sqlTables_.hasTable(tableName) == true) {
            sqlTables_.remove(tableName);
        }
    }

    public void setDatabase(ParserDatabase database) {
        database_ = database;
    }

    public void setNoTable(boolean no) {
        no_table_ = no;
    }

    /**
     * Validates table names and, when cols is not null, column names. Each requested name adds one
     * to found for every loaded table whose name matches without regard to case, and the sum must
     * equal the number of requested names. Columns pass only if a single table holds all of them:
     * with columns a and b, where a is in t1 and b is only in t2, no single table has both and the
     * check throws.
     */
    protected void check(Vector tableNames, Vector cols) throws ParseException {
        // Check if there are any tables to parse
        if (sqlTables_.getTableCount() == 0) {
            throw new ParseException("There are no table(s) to parse.");
        }
        // check if the table does exists.
        int found = 0;
        int i;
        for (i = 0; i < tableNames.size(); i++) {
            String tableName = (String) tableNames.get(i);
            MemoryTable[] tt = sqlTables_.getTables();
            for (int j = 0; j < tt.length; j++) {
            	if (tt[j].getTableName().equalsIgnoreCase(tableName)) {
                    // Before counting, the matching table is refreshed from its ParserTable and
                    // the refreshed rows replace the in-memory copy of the same name, so later
                    // reads see current data.
                    if (database_ != null && no_table_ == true) {
                        ParserTable tcv = (ParserTable) database_.getTables().get(tt[j].getTableName());
                        tcv.refresh();
                        putTable(tcv.getParser().getResultSet().getMemoryTable());

                    }
                    found++;
                }
            }
        }
        if (found != tableNames.size()) {
            throw new ParseException("Missing or incorrect table name");
        }
        // A null column list asks for table validation only; delete passes null, and insert passes
        // null when no column list was written.
        if (cols == null) {
            return;
        }
        if (cols.size() == 0) {
            throw new ParseException("There are columns to use.");
        }
        // Stops at the first table that holds every column; reaching the end of the loop means no
        // table did.
        for (int j = 0; j < tableNames.size(); j++) {
            MemoryTable table = getTable((String) tableNames.get(j));
            found = 0;
            for (i = 0; i < cols.size(); i++) {
                if (table.hasColumn((String) cols.get(i)) == true) {
                    found++;
                }
            }
            if (found == cols.size()) {
                return;
            }
        }
        throw new ParseException("One or more column has not been found.");
    }

    /**
     * These checks compare command_ with the value each statement routine stores; createTable
     * stores 53 and drop stores 51, which differ from the first-token kinds (35 and 33) that
     * execute switches on.
     */
    public boolean isSelect() {
        return command_ == 17;
    }

    public boolean isUpdate() {
        return command_ == 30;
    }

    public boolean isDelete() {
        return command_ == 32;
    }

    public boolean isInsert() {
        return command_ == 27;
    }

    public boolean isCreateTable() {
        return command_ == 53;
    }

    public boolean isDrop() {
        return command_ == 51;
    }

    public boolean isVerify() {
        return command_ == 34;
    }

    public int getLastUpdated() {
        return updatedrows_;
    }

    /**
     * Turns the next literal token into a value: kind 25 gives null, 52 an unquoted String, 47 a
     * Long, 58 a Double and 48 a DName column reference. Any other token records this choice point
     * and raises the parse error.
     */
    final public Object element() throws ParseException {
        Token t;
        Object o = null;

        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 25:
                jj_consume_token(25);

                o = null;
                break;
            case 52:
                t = jj_consume_token(52);
                o = filterString(t.image);
                break;
            case 47:
                t = jj_consume_token(47);
                o = new Long(t.image);
                break;
            case 58:
                t = jj_consume_token(58);
                o = new Double(t.image);
                break;
            case 48:
                t = jj_consume_token(48);
                o = new DName(t.image);
                break;
            default:
                jj_la1[0] = jj_gen;
                // Consuming kind -1 is used to raise the detailed parse error; it restores the
                // token position and builds the message through generateParseException.
                jj_consume_token(-1);
                throw new ParseException();
        }
        return o;
    }

    /**
     * ReInit drops every token left from the previous statement, so each call parses only the
     * given text. The dispatch peeks at the first token without consuming it, and the chosen
     * routine consumes it itself. Only result_ is cleared here; the other result fields are reset,
     * or not, by each routine.
     */
    final public void execute(String sql) throws ParseException {
        ReInit(new StringReader(sql));
        result_ = null;
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 17:
                select();
                break;
            case 30:
                update();
                break;
            case 27:
                insert();
                break;
            case 32:
                delete();
                break;
            case 35:
                createTable();
                break;
            case 33:
                drop();
                break;
            case 34:
                verify();
                break;
            default:
                jj_la1[1] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
    }

    /**
     * Like a select with a mandatory where clause: the statement succeeds only when the where
     * clause matches at least one row, and the matching rows become the result set.
     */
    final public void verify() throws ParseException {
        Token t;
        Vector tbls = new Vector();;
        Vector cols = null;

        command_ = 34;
        // The optional token 18 after the statement keyword is skipped here and in the other
        // statements; only the name token 48 matters.
        jj_consume_token(34);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 18:
                jj_consume_token(18);
                break;
            default:
                jj_la1[2] = jj_gen;
        }
        t = jj_consume_token(48);
        tbls.add(t.image);
        whereTables_ = tbls;
        where();
        check(tbls, cols);
        if (Debug.isDebug()) {
            System.out.println("VERIFYING: Table:" + tbls);
        }
        // A ParseException here tells the caller the check failed; when rows match, they stay
        // readable through getResultSet.
        if (tempTable_ != null) {
            resultset_ = new MemoryResultSet(tempTable_);
            // Should have at least 1 row to verify ...
            if (resultset_ == null || resultset_.getMemoryTable().rowCount() == 0) {
                throw new ParseException("Verification failed. Resultset: " + resultset_);
            }
        } else {
            throw new ParseException("Cannot execute the SELECT statement");
        }
    }

    /**
     * Without a where clause every row is deleted. With one, each matched row from tempTable_
     * supplies its values in the where columns as a key for deletion in the base table, and the
     * per-row counts are summed. The return value is 0; the row count is in getLastUpdated.
     */
    final public int delete() throws ParseException {
        Token t;
        Vector tbls = new Vector();;
        Vector cols = new Vector();;

        resultset_ = null;
        command_ = 32;
        Vector w = null;
        hasWhereClause_ = false;

        jj_consume_token(32);
        jj_consume_token(19);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 18:
                jj_consume_token(18);
                break;
            default:
                jj_la1[3] = jj_gen;
        }
        t = jj_consume_token(48);
        tbls.add(t.image);
        lastTableName_ = t.image;
        whereTables_ = tbls;
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 20:
                w = where();
                break;
            default:
                jj_la1[4] = jj_gen;

        }
        check(tbls, null);

        if (Debug.isDebug()) {
            System.out.println("DELETE: Table:" + tbls);
        }
        // cols is never filled in delete, so columns_ becomes an empty array.
        columns_ = (String[]) cols.toArray(new String[] {});
        if (hasWhereClause_ == false) {
            // tbls holds exactly the one name read above, so this loop empties a single table and
            // takes its count.
            for (int i = 0; i < tbls.size(); i++) {
                MemoryTable table = getTable((String) tbls.get(i));
                table.deleteAll();
                updatedrows_ = table.getLastUpdated();
            }
        } else {
            // Only the column names are kept; the values come from each matched row, e.g. WHERE
            // age > 30 matching ages 31 and 40 gives keys age=31 and age=40.
            String[] whereColumns = new String[w.size()];
            for (int i = 0; i < w.size(); i++) {
                Object[] z = (Object[]) w.get(i);
                whereColumns[i] = (String) z[0];
            }
            updatedrows_ = 0;
            for (int i = 0; i < tempTable_.rowCount(); i++) {
                Object[] z = tempTable_.fetch(whereColumns, i);
                MemoryTable table = getTable((String) tbls.get(0));
                table.delete(whereColumns, z);
                updatedrows_ += table.getLastUpdated();
            }
            // The result set shows the whole table as it is after the deletes, not just the rows
            // removed.
            resultset_ = new MemoryResultSet(getTable((String) tbls.get(0)));
        }
        return 0;
    }

    /**
     * Reads a name, an opening token 56, one column spec, then items separated by token 54 and a
     * closing 57. Each item is either another column spec or a primary-key clause (tokens 45, 46
     * and a parenthesised list of names). The new table then replaces any table of the same name.
     */
    final public Table createTable() throws ParseException {
        Token t;
        Column column;
        Vector columns = new Vector();;
        String tableName;
        Vector pks = new Vector();

        command_ = 53;
        jj_consume_token(35);
        jj_consume_token(18);
        t = jj_consume_token(48);
        tableName = t.image;
        lastTableName_ = t.image;
        jj_consume_token(56);
        column = columnSpec();
        checkColumn(columns, column);

        // Loops while the next token is the separator 54; any other token ends the item list and
        // the closing token must follow.
        label_1: while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 54:
                    ;
                    break;
                default:
                    jj_la1[5] = jj_gen;
                    break label_1;
            }
            jj_consume_token(54);
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 45:
                    jj_consume_token(45);
                    jj_consume_token(46);
                    jj_consume_token(56);
                    t = jj_consume_token(48);
                    pks.add(t.image);
                    label_2:
                    while (true) {
                        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                            case 54:
                                ;
                                break;
                            default:
                                jj_la1[6] = jj_gen;
                                break label_2;
                        }
                        jj_consume_token(54);
                        t = jj_consume_token(48);
                        pks.add(t.image);
                    }
                    jj_consume_token(57);
                    break;
                case 48:
                    column = columnSpec();
                    checkColumn(columns, column);
                    break;
                default:
                    jj_la1[7] = jj_gen;
                    jj_consume_token(-1);
                    throw new ParseException();
            }
        }
        jj_consume_token(57);
        Column[] cols = (Column[]) columns.toArray(new Column[0]);
        // Each primary-key name must match a declared column without regard to case; e.g. naming
        // "uid" when only "id" exists throws "Invalid primary key column: uid".
        for (int i = 0; i < pks.size(); i++) {
            boolean found = false;
            for (int j = 0; j < cols.length; j++) {
                String s = cols[j].getName();
                if (s.equalsIgnoreCase((String) pks.get(i))) {
                    cols[j].setPrimaryKey();
                    found = true;
                }
            }
            if (found == false) {
                throw new ParseException("Invalid primary key column: " + pks.get(i));
            }
        }
        Table table = new Table();
        table.setTableName(tableName);
        table.addColumns(cols);
        // The column types, sizes and unique flags are copied from the parsed Table into the
        // MemoryTable by position, so both keep the same column order.
        MemoryTable memtbl = new MemoryTable(tableName, table.getColumnNames());
        try {
            for (int i = 0; i < table.columnCount(); i++) {
                memtbl.setColumnType(i, table.getColumn(i).getColumnType());
                memtbl.setColumnSize(i, table.getColumn(i).getTypeSize());
                if (table.getColumn(i).isPrimaryKey()) {
                    // Primary-key columns are enforced as unique in the in-memory table.
                    memtbl.setUnique(i);
                }
            }
            putTable(memtbl);
        } catch (Exception e) {
            throw new ParseException(e.getMessage());
        }
        result_ = table;
        updatedrows_ = 0;
        return table;
    }

    /**
     * Unlike dropTable, an unknown name here throws, so the caller learns the statement had no
     * effect.
     */
    final public void drop() throws ParseException {
        Token t;

        command_ = 51;
        jj_consume_token(33);
        jj_consume_token(18);
        t = jj_consume_token(48);
        lastTableName_ = t.image;
        if (sqlTables_.hasTable(lastTableName_) == false) {
            throw new ParseException("Table name " + lastTableName_ + " was not found. Please check the table name.");
        }
        dropTable(lastTableName_);
    }

    /**
     * Reads a column name, one type token and an optional nullability clause. Each type sets a
     * fixed default size; types 39 and 40 accept an optional parenthesised size that overrides it,
     * and types 43 and 44 require one. A size that does not fit in an int makes Integer.parseInt
     * throw NumberFormatException rather than ParseException.
     */
    final public Column columnSpec() throws ParseException {
        Token t;
        Column column = new Column();

        t = jj_consume_token(48);
        column.setColumnName(t.image);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 26:
                t = jj_consume_token(26);
                column.setType(t.image, 91);
                column.setTypeSize(20);
                break;
            case 36:
                t = jj_consume_token(36);
                column.setType(t.image, 4);
                column.setTypeSize(14);
                break;
            case 37:
                t = jj_consume_token(37);
                column.setType(t.image);
                column.setTypeSize(21);
                break;
            case 38:
                t = jj_consume_token(38);
                column.setType(t.image);
                column.setTypeSize(31);
                break;
            case 39:
                t = jj_consume_token(39);
                column.setType(t.image);
                column.setTypeSize(1);
                switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                    case 56:
                        jj_consume_token(56);
                        t = jj_consume_token(47);
                        column.setTypeSize(Integer.parseInt(t.image));
                        jj_consume_token(57);
                        break;
                    default:
                        jj_la1[8] = jj_gen;
                }
                break;
            case 40:
                t = jj_consume_token(40);
                column.setType(t.image);
                column.setTypeSize(1);
                switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                    case 56:
                        jj_consume_token(56);
                        t = jj_consume_token(47);
                        column.setTypeSize(Integer.parseInt(t.image));
                        jj_consume_token(57);
                        break;
                    default:
                        jj_la1[9] = jj_gen;

                }
                break;
            case 42: {
                t = jj_consume_token(42);
                column.setType(t.image);
                column.setTypeSize(30);
            }
            break;
            case 43:
                t = jj_consume_token(43);
                column.setType(t.image);
                jj_consume_token(56);
                t = jj_consume_token(47);
                column.setTypeSize(Integer.parseInt(t.image));
                jj_consume_token(57);
                break;
            case 44:
                t = jj_consume_token(44);
                column.setType(t.image);
                jj_consume_token(56);
                t = jj_consume_token(47);
                column.setTypeSize(Integer.parseInt(t.image));
                jj_consume_token(57);
                break;
            default:
                jj_la1[10] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        // Token 25 alone marks the column nullable and tokens 24 then 25 mark it not nullable;
        // with neither, the nullability is left as the new Column has it.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 24:
            case 25:
                switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                    case 25:
                        jj_consume_token(25);
                        column.setNullable(true);
                        break;
                    case 24:
                        jj_consume_token(24);
                        jj_consume_token(25);
                        column.setNullable(false);
                        break;
                    default:
                        jj_la1[11] = jj_gen;
                        jj_consume_token(-1);
                        throw new ParseException();
                }
                break;
            default:
                jj_la1[12] = jj_gen;
        }
        return column;
    }

    /**
     * Reads a table, the set token 31, and assignments of the form name, token 9, literal. Without
     * a where clause all rows get the new values; with one, each matched row's where-column values
     * act as a key for the update in the base table, and the counts are summed. Returns 0; the
     * count is in getLastUpdated.
     */
    final public int update() throws ParseException {
        Token t;
        Vector tbls = new Vector();;
        Vector cols = new Vector();;
        Vector values = new Vector();;
        resultset_ = null;
        command_ = 30;
        Vector w = null;
        hasWhereClause_ = false;

        jj_consume_token(30);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 18:
                jj_consume_token(18);
                break;
            default:
                jj_la1[13] = jj_gen;
        }
        t = jj_consume_token(48);
        tbls.add(t.image);
        lastTableName_ = t.image;

        jj_consume_token(31);
        label_3:
        while (true) {
            t = jj_consume_token(48);
            cols.add(t.image);
            jj_consume_token(9);
            {
                {
                    Object v = element();

                    values.add(v);
                }
            }
            // The comma between assignments is optional, and the loop goes on while the next token
            // is a name, so "SET a=1 b=2" parses like "SET a=1, b=2".
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 54:
                    jj_consume_token(54);
                    break;
                default:
                    jj_la1[14] = jj_gen;
            }
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 48:
                    ;
                    break;
                default:
                    jj_la1[15] = jj_gen;
                    break label_3;
            }
        }
        whereTables_ = tbls;
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 20:
                w = where();
                break;
            default:
                jj_la1[16] = jj_gen;

        }
        // Checks both the table and the assigned column names, so an unknown column is rejected
        // before any row changes.
        check(tbls, cols);

        if (Debug.isDebug()) {
            System.out.println("UPDATE: Table:" + tbls + ", Column:" + cols + ", Values:" + values);
        }
        columns_ = (String[]) cols.toArray(new String[] {});
        if (hasWhereClause_ == false) {
            // Updates all rows
            MemoryTable table = getTable((String) tbls.get(0));
            table.update(columns_, null, values.toArray(new Object[]{}));
            updatedrows_ = table.getLastUpdated();
        } else {
            String[] whereColumns = new String[w.size()];
            Object[] whereValues = new Object[w.size()];

            for (int i = 0; i < w.size(); i++) {
                Object[] z = (Object[]) w.get(i);
                whereColumns[i] = (String) z[0];
                whereValues[i] = z[1];
            }
            updatedrows_ = 0;
            // tempTable_ was filled by where() above; the loop reads row i's values in the where
            // columns as the match key for the base table.
            for (int i = 0; i < tempTable_.rowCount(); i++) {
                Object[] z = tempTable_.fetch(whereColumns, i);
                MemoryTable table = getTable((String) tbls.get(0));
                table.update(columns_, values.toArray(new Object[]{}), whereColumns, z);
                updatedrows_ += table.getLastUpdated();
            }
            // As in delete, the result set holds the whole table after the change.
            resultset_ = new MemoryResultSet(getTable((String) tbls.get(0)));
        }
        return 0;
    }

    /**
     * Reads the table, an optional parenthesised column list and a parenthesised list of one or
     * more literals. Without a column list the table's columns are used in their declared order.
     * Returns 0; the count is in getLastUpdated.
     */
    final public int insert() throws ParseException {
        Token t;
        Vector cols = null;
        Vector table = new Vector();;
        Vector values = new Vector();;
        resultset_ = null;
        command_ = 27;

        jj_consume_token(27);
        jj_consume_token(28);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 18:
                jj_consume_token(18);
                break;
            default:
                jj_la1[17] = jj_gen;
        }
        t = jj_consume_token(48);
        table.add(t.image);
        lastTableName_ = t.image;

        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 56:
                jj_consume_token(56);
                cols = columns();
                jj_consume_token(57);
                break;
            default:
                jj_la1[18] = jj_gen;

        }

        jj_consume_token(29);
        jj_consume_token(56);
        {
            Object v = element();

            values.add(v);
        }

        label_4:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 54:
                    ;
                    break;
                default:
                    jj_la1[19] = jj_gen;
                    break label_4;
            }
            jj_consume_token(54);
            {
                {
                    Object v = element();

                    values.add(v);
                }
            }
        }
        jj_consume_token(57);
        check(table, cols);

        if (Debug.isDebug()) {
            System.out.println("Table:" + table + ", Columns:" + cols + ", Values:" + values);
        }

        MemoryTable refT = getTable((String) table.get(0));
        if (cols == null) {
            columns_ = refT.getColumnNames();
        } else {
            columns_ = (String[]) cols.toArray(new String[]{});
        }

        // The value count must equal the column count, e.g. a three-column table given two values
        // fails with "Values expected was 3.".
        if (columns_.length != values.size()) {
            throw new ParseException("Values entered do not match column referenced. Values expected was " + columns_.length + ".");
        }
        refT.insert(columns_, values.toArray(new Object[]{}));

        updatedrows_ = refT.getLastUpdated();
        return 0;
    }

    /**
     * Reads a star or a column list, the from token and comma-separated tables, validates them,
     * then takes an optional where clause and an optional order-by list. Without where, getData
     * builds the result; with where, the rows matched in the first table become the result.
     */
    final public void select() throws ParseException {
        Vector cols = new Vector();
        Vector tbls;
        Vector orderby = new Vector();;

        resultset_ = null;
        command_ = 17;
        lastTableName_ = null;
        hasWhereClause_ = false;
        hasOrderBy_ = false;
        jj_consume_token(17);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 7:
                jj_consume_token(7);
                // A star is stored as the single column "*", which is passed to check and later to
                // fetch as it stands.
                cols.add("*");
                break;
            case 23:
            case 48:
                cols = columns();
                break;
            default:
                jj_la1[20] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        jj_consume_token(19);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 18:
                jj_consume_token(18);
                break;
            default:
                jj_la1[21] = jj_gen;
        }
        tbls = tables();
        // Validation runs before where(), so an unknown table or column is reported before any
        // filtering work.
        check(tbls, cols);
        if (Debug.isDebug()) {
            System.out.println("Tables:" + tbls + ", Columns:" + cols);
        }
        if (tbls.size() > 0) {
            lastTableName_ = (String) tbls.get(0);
        }
        columns_ = (String[]) cols.toArray(new String[] {});
        whereTables_ = tbls;
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 20:
                where();
                break;
            default:
                jj_la1[22] = jj_gen;

        }
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 21:
                jj_consume_token(21);
                jj_consume_token(22);
                // The order-by column names are only logged; hasOrderBy_ is the part that has an
                // effect, by making getData build no result.
                orderby = columns();
                hasOrderBy_ = true;
                break;
            default:
                jj_la1[23] = jj_gen;

        }
        if (hasOrderBy_ == true) {
            if (Debug.isDebug()) {
                System.out.println("OrderBy:" + orderby);
            }
        }
        if (hasWhereClause_ == false) {
            getData(tbls);
        } else {
            if (tempTable_ != null) {
                resultset_ = new MemoryResultSet(tempTable_);
                // Only an exact "#" (COUNT(*)) as the first column triggers counting; the matched
                // rows are replaced by a one-row table whose single column _COUNT_ holds their
                // number, e.g. 5 matched rows give one row with 5. This happens only on the where
                // path.
                if ("#".equals((String) cols.get(0))) {
                    int rows = resultset_.getMemoryTable().rowCount();
                    MemoryTable tt = new MemoryTable("COUNT", new String[]{"_COUNT_"});
                    try {
                        resultset_ = new MemoryResultSet(tt);
                        resultset_.insertRow();
                        resultset_.updateInt(1, rows);
                        // Moves the cursor before the first row so that a caller's first next()
                        // lands on the count row; a failure in these three steps is swallowed,
                        // leaving the empty table as the result.
                        resultset_.beforeFirst();
                    } catch (Exception e) {
                        // ignore
                    }
                }

            } else {

                throw new ParseException("Cannot execute the SELECT statement");
            }
        }
    }

    /**
     * Evaluates the conditions from left to right with no precedence: AND narrows tempTable_
     * further, and OR filters the base table afresh and merges that into tempTable_. So "a=1 OR
     * b=2 AND c=3" acts as ((a=1 OR b=2) AND c=3). Returns every comparison triple in order for
     * callers that match rows by key.
     */
    final public Vector where() throws ParseException {
        Object o[];
        Vector w;
        Token t;
        tempTable_ = null;

        w = new Vector();

        jj_consume_token(20);
        o = comparison();
        if (tempTable_ == null) {
            // Filtering starts from the first table named in whereTables_; other tables in a
            // multi-table select are not filtered.
            tempTable_ = getTable((String) whereTables_.get(0));
        }
        tempTable_ = fetchData(tempTable_, o, command_);
        w.add(o);
        label_5:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 15:
                case 16:
                    ;
                    break;
                default:
                    jj_la1[24] = jj_gen;
                    break label_5;
            }
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 15:
                    t = jj_consume_token(15);
                    break;
                case 16:
                    t = jj_consume_token(16);
                    break;
                default:
                    jj_la1[25] = jj_gen;
                    jj_consume_token(-1);
                    throw new ParseException();
            }
            o = comparison();
            // The connective is told apart by token text compared without regard to case, so any
            // spelling of "and" narrows and the other connective merges.
            if (t.image.equalsIgnoreCase("and")) {
                tempTable_ = fetchData(tempTable_, o, command_);
            } else {
                // OR:
                MemoryTable tt = getTable((String) whereTables_.get(0));
                MemoryTable t1 = fetchData(tt, o, command_);
                // union reports failure by returning false, which is turned into a ParseException
                // here.
                if (tempTable_.union(t1) == false) {
                    throw new ParseException("Cannot unionize table.");
                }
            }
            w.add(o);
        }
        hasWhereClause_ = true;
        return w;
    }

    /**
     * Reads one or more table names separated by token 54, keeping their written order.
     */
    final public Vector tables() throws ParseException {
        Token t;
        Vector tables;

        tables = new Vector();;

        t = jj_consume_token(48);
        tables.add(t.image);
        label_6:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 54:
                    ;
                    break;
                default:
                    jj_la1[26] = jj_gen;
                    break label_6;
            }
            jj_consume_token(54);
            t = jj_consume_token(48);
            tables.add(t.image);
        }
        return tables;
    }

    /**
     * Encodes COUNT(*) as "#" and COUNT(col) as "#col", so a count stays in the same column list
     * as plain names.
     */
    final public String count() throws ParseException {
        Token t;
        String s;

        jj_consume_token(23);
        jj_consume_token(56);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 7:
                jj_consume_token(7);
                s = "#";
                break;
            case 48:
                t = jj_consume_token(48);
                s = "#" + t.image;
                break;
            default:
                jj_la1[27] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        jj_consume_token(57);
        return s;
    }

    /**
     * Reads one or more column names or counts separated by token 54; select, insert and order-by
     * all use it.
     */
    final public Vector columns() throws ParseException {
        Vector cols = new Vector();
        String s;

        s = column();
        cols.add(s);
        label_7:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                case 54:
                    ;
                    break;
                default:
                    jj_la1[28] = jj_gen;
                    break label_7;
            }
            jj_consume_token(54);
            s = column();
            cols.add(s);
        }
        return cols;
    }

    /**
     * Token 23 starts a count; a name token 48 is taken as a plain column name.
     */
    final public String column() throws ParseException {
        Token t;
        String s;

        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 23:
                s = count();
                break;
            case 48:
                switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                    case 23:
                        s = count();
                        break;
                    case 48:
                        t = jj_consume_token(48);
                        s = t.image;
                        break;
                    default:
                        jj_la1[29] = jj_gen;
                        jj_consume_token(-1);
                        throw new ParseException();
                }
                break;
            default:
                jj_la1[30] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        return s;
    }

    /**
     * Returns {column, value, operator} with the column always first. When the column is on the
     * right, the operands are swapped and the direction is flipped: "5 < age" becomes age > 5 and
     * "5 <= age" becomes age >= 5, while "=" and "<>" stay as written. Two columns, or no column
     * at all, throw.
     */
    final public Object[] comparison() throws ParseException {
        Object left;
        Object right;
        Object[] o1;
        Object o;
        String op;
        String colName = null;
        left = expression();

        op = comparison_op();
        right = expression();
        // Two column references are rejected here, since a single literal value has to come out of
        // the triple.
        if (left instanceof DName && right instanceof DName) {
            throw new ParseException("Presently does not support the form: columnA <OP> columnB, please provide a format in the following form: column <OP> value or value <OP> column");
        }
        if (left instanceof DName) {
            colName = ((DName) left).DNAME;
            o = right;
        } else {
            o = null;
        }
        if (right instanceof DName) {
            colName = ((DName) right).DNAME;
            o = left;
            // "<>" starts with "<" but is symmetric, so it is excluded from the flip.
            if (op.startsWith("<") && !op.equals("<>")) {
                op = ">" + op.substring(1);
            } else if (op.startsWith(">")) {
                op = "<" + op.substring(1);
            }
        }
        if (colName == null) {
            throw new ParseException("No column name specified in the where clause.");
        }
        o1 = new Object[]{
                colName, o, op
            };
        if (Debug.isDebug()) {
            System.out.println("Column:" + o1[0] + ", Operator:" + o1[2] + ",Value:" + o1[1]);
        }
        return o1;
    }

    /**
     * Returns the operator's token text, so fetch receives the operator exactly as written in the
     * statement.
     */
    final public String comparison_op() throws ParseException {
        Token t;

        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 9:
                t = jj_consume_token(9);
                break;
            case 10:
                t = jj_consume_token(10);
                break;
            case 11:
                t = jj_consume_token(11);
                break;
            case 12:
                t = jj_consume_token(12);
                break;
            case 13:
                t = jj_consume_token(13);
                break;
            case 14:
                t = jj_consume_token(14);
                break;
            default:
                jj_la1[31] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        return t.image;
    }

    /**
     * Returns the text of one of the four operator tokens, 5 to 8.
     */
    final public String arithmetic_op() throws ParseException {
        Token t;

        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 5:
                t = jj_consume_token(5);
                break;
            case 6:
                t = jj_consume_token(6);
                break;
            case 7:
                t = jj_consume_token(7);
                break;
            case 8:
                t = jj_consume_token(8);
                break;
            default:
                jj_la1[32] = jj_gen;
                jj_consume_token(-1);
                throw new ParseException();
        }
        return t.image;
    }

    final public Object add_expression() throws ParseException {
        Object o = null;

        element();
        jj_consume_token(5);
        element();
        return o;
    }

    final public Object subtract_expression() throws ParseException {
        Object o = null;

        element();
        jj_consume_token(6);
        element();
        return o;
    }

    final public Object multiply_expression() throws ParseException {
        Object o = null;

        element();
        jj_consume_token(7);
        element();
        return o;
    }

    final public Object divide_expression() throws ParseException {
        Object o = null;

        element();
        jj_consume_token(8);
        element();
        return o;
    }

    /**
     * Reads a single element, so each side of a comparison is a literal or a column name.
     */
    final public Object expression() throws ParseException {
        Object o = null;
        Vector v = new Vector();

        o = element();
        return o;
    }

    public SqlParserTokenManager token_source;
    SimpleCharStream jj_input_stream;
    /**
     * token is the last consumed token; its next chain holds the tokens already read ahead.
     */
    public Token token, jj_nt;
    /**
     * Kind of the next token, or -1 when it has not been fetched since the last consume.
     */
    private int jj_ntk;
    /**
     * Counts consumed tokens and stamps the choice points, marking which of them failed at the
     * current position.
     */
    private int jj_gen;
    /**
     * For each of the 33 choice points, the jj_gen value at which no alternative matched.
     */
    final private int[] jj_la1 = new int[33];
    /**
     * Per choice point bitmasks of acceptable token kinds: jj_la1_0 covers kinds 0 to 31 and
     * jj_la1_1 kinds 32 to 63.
     */
    static private int[] jj_la1_0;
    static private int[] jj_la1_1;

    static {
        jj_la1_0();
        jj_la1_1();
    }

    private static void jj_la1_0() {
        jj_la1_0 = new int[]{
                0x2000000, 0x48020000, 0x40000, 0x40000, 0x100000, 0x0, 0x0, 0x0, 0x0, 0x0, 0x4000000, 0x3000000, 0x3000000, 0x40000, 0x0, 0x0, 0x100000, 0x40000, 0x0, 0x0, 0x800080, 0x40000, 0x100000, 0x200000, 0x18000, 0x18000, 0x0, 0x80, 0x0, 0x800000, 0x800000, 0x7e00, 0x1e0, 
        };
    }

    private static void jj_la1_1() {
        jj_la1_1 = new int[]{
                0x4118000, 0xf, 0x0, 0x0, 0x0, 0x400000, 0x400000, 0x12000, 0x1000000, 0x1000000, 0x1df0, 0x0, 0x0, 0x0, 0x400000, 0x10000, 0x0, 0x0, 0x1000000, 0x400000, 0x10000, 0x0, 0x0, 0x0, 0x0, 0x0, 0x400000, 0x10000, 0x400000, 0x10000, 0x10000, 0x0, 0x0, 
        };
    }

    public SqlParser(InputStream stream) {
        this(stream, null);
    }

    public void ReInit(InputStream stream) {
        ReInit(stream, null);
    }

    public void ReInit(InputStream stream, String encoding) {
        try {
            jj_input_stream.ReInit(stream, encoding, 1, 1);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        token_source.ReInit(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        for (int i = 0; i < 33; i++) {
            jj_la1[i] = -1;
        }
    }

    public void ReInit(Reader stream) {
        jj_input_stream.ReInit(stream, 1, 1);
        token_source.ReInit(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        for (int i = 0; i < 33; i++) {
            jj_la1[i] = -1;
        }
    }

    public void ReInit(SqlParserTokenManager tm) {
        token_source = tm;
        token = new Token();
        jj_ntk = -1;
        jj_gen = 0;
        for (int i = 0; i < 33; i++) {
            jj_la1[i] = -1;
        }
    }

    /**
     * Advances to the next token, reading it from the token manager if none is buffered. On a kind
     * mismatch it restores the previous token, records the expected kind and throws, so a failed
     * consume does not move the position.
     */
    private Token jj_consume_token(int kind) throws ParseException {
        Token oldToken;
        if ((oldToken = token).next != null) {
            token = token.next;
        } else {
            token = token.next = token_source.getNextToken();
        }
        // Clears the cached peek, because the next token has changed.
        jj_ntk = -1;
        if (token.kind == kind) {
            jj_gen++;
            return token;
        }
        token = oldToken;
        jj_kind = kind;
        throw generateParseException();
    }

    /**
     * Advances without checking the kind, counting the step as a consume.
     */
    public final Token getNextToken() {
        if (token.next != null) {
            token = token.next;
        } else {
            token = token.next = token_source.getNextToken();
        }
        jj_ntk = -1;
        jj_gen++;
        return token;
    }

    /**
     * Looks ahead index tokens without consuming them and buffers any it has to read; index 0
     * returns the current token.
     */
    public final Token getToken(int index) {
        Token t = token;
        for (int i = 0; i < index; i++) {
            if (t.next != null) {
                t = t.next;
            } else {
                t = t.next = token_source.getNextToken();
            }
        }
        return t;
    }

    /**
     * Peeks at the kind of the next token and caches it in jj_ntk, so repeated switches at one
     * position read the token stream only once.
     */
    private int jj_ntk() {
        if ((jj_nt = token.next) == null) {
            return (jj_ntk = (token.next = token_source.getNextToken()).kind);
        } else {
            return (jj_ntk = jj_nt.kind);
        }
    }

    private List jj_expentries = new ArrayList();
    private int[] jj_expentry;
    private int jj_kind = -1;

    /**
     * Collects the expected kinds: the kind from the last failed consume plus every kind allowed
     * at choice points whose stamp equals the current jj_gen, meaning they failed at this very
     * position. Each kind becomes its own one-token sequence in the exception.
     */
    public ParseException generateParseException() {
        jj_expentries.clear();
        boolean[] la1tokens = new boolean[60];
        if (jj_kind >= 0) {
            la1tokens[jj_kind] = true;
            jj_kind = -1;
        }
        for (int i = 0; i < 33; i++) {
            if (jj_la1[i] == jj_gen) {
                for (int j = 0; j < 32; j++) {
                    if ((jj_la1_0[i] & (1 << j)) != 0) {
                        la1tokens[j] = true;
                    }
                    if ((jj_la1_1[i] & (1 << j)) != 0) {
                        la1tokens[32 + j] = true;
                    }
                }
            }
        }
        for (int i = 0; i < 60; i++) {
            if (la1tokens[i]) {
                jj_expentry = new int[1];
                jj_expentry[0] = i;
                jj_expentries.add(jj_expentry);
            }
        }
        int[][] exptokseq = new int[jj_expentries.size()][];
        for (int i = 0; i < jj_expentries.size(); i++) {
            exptokseq[i] = (int[]) jj_expentries.get(i);
        }
        return new ParseException(token, exptokseq, tokenImage);
    }

    public final void enable_tracing() {
    }

    public final void disable_tracing() {
    }

    /**
     * Marks a value as a column name, so comparison can tell a column reference from a literal;
     * DNAME holds the token text as written.
     */
    class DName {
        public DName(String dname) {
            DNAME = dname;
        }

        public String DNAME;
    }
}
