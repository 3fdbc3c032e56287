package mirerix.delta;

import java.util.Vector;

import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.mapper.IMapable;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * Base class for change detection schemes. It wraps an IDelta implementation and defines the
 * methods that any change detection scheme must provide.
 */
public abstract class AbstractDelta extends Sync {
    /**
     * This variable keeps the tag string used on XML files.
     */
    public static final String XML_TAG = "delta";

    /**
     * Determines how many records are fetched at once for every call to the next() method.
     */
    private int fetchSize_ = IDelta.DEFAULT_FETCH_SIZE;

    /**
     * Holds the number of chunks into which the change data can be fetched. Defaults to 0.
     */
    protected int chunks_ = 0;

    /**
     * Whether the delta reported that this table is being synced for the first time.
     */
    private boolean firstTime_ = false;

    /**
     * The columns of the table watched by the delta.
     */
    protected Column[] tableColumns_;

    /**
     * The columns used by this delta.
     */
    protected Column[] columns_;

    /**
     * An interface used to execute the change detection mechanism used by this table: checksum,
     * stamper, transaction log, etc.
     */
    protected IDelta delta_;

    /**
     * Constructor that allows to identify the change detection method used by this class.
     * @param idelta The change detection method used by this class.
     * @throws MirerixException If querying the delta fails.
     */
    public AbstractDelta(IDelta idelta) throws MirerixException {
        delta_ = idelta;
        // The first-time flag is read once here; later calls to isFirstTime() do not query the
        // delta again.
        this.firstTime_ = delta_.isFirstTime();
        // The column arrays are set only for these three delta types; for any other IDelta both
        // stay null until useSourceColumns() sets columns_.
        if (delta_ instanceof Checksum) {
            this.columns_ = ((Checksum) delta_).getTable().getColumns();
            this.tableColumns_ = ((Checksum) delta_).getTable().getColumns();
        } else if (delta_ instanceof Stamper) {
            this.columns_ = ((Stamper) delta_).getTable().getColumns();
            this.tableColumns_ = ((Stamper) delta_).getTable().getColumns();
        } else if (delta_ instanceof TransactionLog) {
            this.columns_ = ((TransactionLog) delta_).getTable().getColumns();
            this.tableColumns_ = ((TransactionLog) delta_).getTable().getColumns();
        }
    }

    /**
     * Built from XML, delta_ stays null and firstTime_ stays false, so getChange() and apply()
     * need a delta set some other way.
     */
    public AbstractDelta(XMLParser parser) throws XMLParserException {
        parse(parser);
    }

    /**
     * Checks if it is the first time in which this table is being synced.
     */
    protected boolean isFirstTime() {
        return this.firstTime_;
    }

    public final void useSourceColumns(IMapable[] columns) {
        // Only columns_ is replaced; tableColumns_ keeps the watched table's columns. Every
        // element must be a Column or the cast fails.
        this.columns_ = new Column[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns_[i] = (Column) columns[i];
        }
    }

    /**
     * This method checks whether there are changes in the source table and displays a user friendly
     * message if applies.
     * @exception MirerixException If the delta cannot be queried.
     * @return boolean true if a change was detected.
     */
    public final boolean getChange() throws MirerixException {
        boolean differences = true;
        long mySize = delta_.hasChanged();
        // A zero size still counts as a change on the first sync, so the table is copied once even
        // when the delta sees nothing new.
        if (mySize == 0) {
            if (delta_.isFirstTime()) {
                if (delta_.isEnabled()) {
                    log("Syncing this table for the first time.");
                }
            } else {
                differences = false;
            }
        }
        return differences;
    }

    /**
     * Applies the detected change through the underlying delta.
     */
    public final void apply() throws MirerixException {
        delta_.applyChange();
    }

    /**
     * Method that allows setting the fetch size used when looking for changes in the source table.
     */
    public final void setFetchSize(int fetchSize) {
        // Non-positive sizes are clamped, so 0 or -5 both become a fetch size of 1.
        if (fetchSize <= 0) {
            fetchSize_ = 1;
        } else {
            fetchSize_ = fetchSize;
        }
        log("Using fetch size: " + fetchSize_);
    }

    /**
     * Return the fetch size.
     */
    public final int getFetchSize() {
        return fetchSize_;
    }

    /**
     * Initialization for this class. Each of the subclasses implements this as needed.
     */
    public abstract void init();

    /**
     * Reads the data in block mode, so that it keeps retrieving blocks of records until there
     * is no more data to read. ie: while(next()){...}
     */
    public abstract boolean next() throws MirerixException;

    /**
     * Each Iterator must implement this method which makes it work in chunks mode.
     */
    public abstract Object nextChunk() throws MirerixException;

    protected void onClose(Table readOnlyTable) {
    }

    /**
     * Returns a XML representation of this object.
     */
    public String toXML() {
        StringBuilder result = new StringBuilder();
        // With the defaults this writes <delta fetchsize="10000" chunks="0">, followed by each
        // column's XML and the closing tag.
        result.append("<").append(XML_TAG).append(" fetchsize=\"").append(fetchSize_).append("\" ");
        result.append("chunks=\"").append(chunks_).append("\"");
        result.append(">");
        for (int i = 0; i < columns_.length; i++) {
            result.append(columns_[i].toXML());
        }
        result.append("</").append(XML_TAG).append(">");
        return result.toString();
    }

    protected void parse(XMLParser xml) throws XMLParserException {
        XMLStreamReader in = xml.getReader();
        try {
            String elementName = null;
            boolean headerDone = false;
            Vector columnList = new Vector();
            Column column = null;
            // Loop through the rest of the xml file
            while (in.hasNext()) {
                if (in.isStartElement()) {
                    elementName = in.getLocalName();
                    if (elementName.equalsIgnoreCase(XML_TAG)) {
                        headerDone = true;
                        // A missing fetchsize or chunks attribute makes parseInt throw, which the
                        // catch below reports as a reader error.
                        fetchSize_ = Integer.parseInt(in.getAttributeValue(null, "fetchsize"));
                        chunks_ = Integer.parseInt(in.getAttributeValue(null, "chunks"));
                        in.next(); // This will skip all other attributes in the delta tag.
                    } else if (elementName.equalsIgnoreCase("table.column")) {
                        // Column reads its own element from the parser.
                        column = new Column(xml);
                        columnList.add(column);
                    } else {
                        in.next(); // Skip unknown elements.
                    }
                } else if (in.isEndElement()) {
                    // Make sure we processed the header.
                    if (headerDone == false) {
                        throw new XMLParserException("@XML.INVALID");
                    }
                    elementName = in.getLocalName();
                    // The reader is advanced before returning, so the caller resumes after the
                    // closing delta tag.
                    in.next();
                    /**
                     * Still here it means that we reach the end of this delta and ready to return.
                     */
                    if (elementName.equalsIgnoreCase(XML_TAG)) {
                        // Columns are only stored once the closing delta tag is reached; if the
                        // stream ends first, columns_ is left unchanged.
                        columns_ = (Column[]) columnList.toArray(new Column[0]);
                        break;
                    }
                } else if (in.isWhiteSpace()) {
                    in.next();
                } else {
                    in.next(); // Ignore comments.
                }
            }
        } catch (Exception e) {
            throw new XMLParserException("[XML.READER] " + e.toString());
        }
    }
}
