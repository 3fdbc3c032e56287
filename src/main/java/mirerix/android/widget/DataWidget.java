/*
 * A GridView that shows a MemoryTable as a flat grid of text cells. Rows are flattened in
 * row-major order into data_, which the ArrayAdapter reads. The grid's column count is set to the
 * number of shown columns, so the cells wrap back into rows. setSource accepts only a MemoryTable
 * or a SqliteTable. The shown columns come from setDisplayColumns or from the first table
 * refreshed.
 */
package mirerix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.database.sqlite.SqliteTable;
import mirerix.util.MemoryTable;

public class DataWidget extends GridView {

	private Object source_ = null;
	private String[] displayColumns_ = null;
	private ArrayList<String> data_ = new ArrayList<String>();
	/**
	 * Field initialisers run after the GridView constructor, so getContext() is available here.
	 * Only the one-argument constructor attaches the adapter, and refresh attaches it in every
	 * case.
	 */
	private ArrayAdapter<String> adapter_ = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, data_);
	
	public DataWidget(Context context) {
		super(context);
		this.setAdapter(adapter_);
	}
	
	public DataWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DataWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setSource(Object source) throws MirerixException{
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
		if (displayColumns_==null){
			displayColumns_ = mt.getColumnNames();
		}
		
		this.setNumColumns(displayColumns_.length);
		// For example, two columns and three rows give six strings, and string r*2+i lands in grid
		// row r, column i.
		data_.clear();
		for (int r = 0; r < mt.rowCount(); r++){
			Object[] row = mt.fetch(displayColumns_, r);
			for (int i = 0 ; i < displayColumns_.length; i++){
				Object value = row[i];
				// Null cells show as empty text instead of failing on toString.
				if (value==null)
					value = ""; 
				data_.add(value.toString());
			}
		}
		adapter_.notifyDataSetChanged();
		this.setAdapter(adapter_);
		this.invalidateViews();
	}

	private void refresh(SqliteTable st) throws MirerixException{
		if (displayColumns_==null){
			displayColumns_ = st.getColumnNames();
		}
		this.setNumColumns(displayColumns_.length);
	}

	public Object getSource(){
		return source_;
	}

	public void setDisplayColumns(String[] columns){
		displayColumns_ = columns;
	}
}
