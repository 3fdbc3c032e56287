/*
 * A WebView that renders a MemoryTable as a bordered HTML table. setSource accepts only a
 * MemoryTable or a SqliteTable and throws otherwise. refresh chooses the rendering by the source's
 * type and does nothing while no source is set. The columns shown come from setDisplayColumns or,
 * when none are set, from the first table refreshed.
 */
package mirerix.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteTable;
import mirerix.util.MemoryTable;

public class DataViewWidget extends WebView {

	private Object source_ = null;
	private String[] displayColumns_ = null;
	
	public DataViewWidget(Context context) {
		super(context);
	}
	
	public DataViewWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DataViewWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setSource(Object source) throws MirerixException{
		// A null source fails both instanceof checks, so it is rejected too.
		if (!(source instanceof MemoryTable) && !(source instanceof SqliteTable)){
			throw new MirerixException("Only MemoryTable and SqliteTable types expected.");
		}
		source_ = source;
	}
	
	public void refresh() throws MirerixException{
		if (source_ instanceof MemoryTable)
			refresh((MemoryTable)source_);
		else if (source_ instanceof SqliteTable)
			refresh((SqliteTable)source_);
	}
	
	private void refresh(MemoryTable mt) throws MirerixException{
		boolean pk;
		// Once filled here, displayColumns_ is kept across later refreshes and later sources.
		// Calling setDisplayColumns(null) makes the next refresh take the current table's columns.
		if (displayColumns_==null){
			displayColumns_ = mt.getColumnNames();
		}
		
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<head>");
		html.append("Table Name: <strong>").append(TextUtils.htmlEncode(String.valueOf(mt.getTableName()))).append("</strong>");
		html.append("</head>");
		
		html.append("<body>");
		html.append("<font face=\"courier,fixed,mono\" size=\"-1\">");
		html.append("<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\">");
		html.append("<tr>");
		for (int i = 0 ; i < displayColumns_.length; i++){
			// Columns the table reports as unique are bolded in the header and in every cell.
			pk = mt.isUnique(mt.getColumnIndex(displayColumns_[i]));
			html.append("<th>");
			if (pk)
				html.append("<strong>");
			html.append(TextUtils.htmlEncode(displayColumns_[i]));
			if (pk)
				html.append("</strong>");
			html.append("</th>");
		}
		html.append("</tr>");
		for (int r = 0; r < mt.rowCount(); r++){
			html.append("<tr>");
			// fetch is given displayColumns_, so row[i] lines up with header i.
			Object[] row = mt.fetch(displayColumns_, r);
			for (int i = 0 ; i < displayColumns_.length; i++){
				pk = mt.isUnique(mt.getColumnIndex(displayColumns_[i]));
				html.append("<td>");
				if (pk)
					html.append("<strong>");
				// Every value is HTML-encoded, and String.valueOf turns a null cell into the text
				// "null".
				html.append(TextUtils.htmlEncode(String.valueOf(row[i])));
				if (pk)
					html.append("</strong>");
				html.append("</td>");
			}
			html.append("</tr>");
		}
		html.append("</table>");
		html.append("</font>");
		html.append("</body>");
		html.append("</html>");
		
		// The page is loaded as UTF-8 HTML with no base URL and no history URL.
		loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
	}
	
	private void refresh(SqliteTable st) throws MirerixException{
		if (displayColumns_==null){
			displayColumns_ = st.getColumnNames();
		}
	}
	
	public Object getSource(){
		return source_;
	}
	
	public void setDisplayColumns(String[] columns){
		displayColumns_ = columns;
	}
}
