/*
 * Moves a MemoryTable to and from a spreadsheet file using the jxl library. write puts the column
 * names in sheet row 0 and each table row on the sheet row below it, choosing the cell type from
 * the Java type of each value. read locates the header row on the first sheet, builds a new
 * MemoryTable from it, and converts each cell back according to the cell's type. Both methods work
 * on the filename after an ".xls" suffix has been added, and both leave their table in mt_ for
 * getTable. Every failure closes the workbook and is rethrown as a MirerixException.
 */
package mirerix.util;

import java.io.File;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mirerix.MirerixException;

/**
 * This class allows a MemoryTable object to be exported to
 * and imported from a spreadsheet. 
 *
 */
public class Excel
{

      /**
       * The memory table
       */
      private MemoryTable mt_ = null;
      
      /**
       * The filename of the workbook
       */
      private String filename_ = null;

      /**
       * Constructor
       */
      public Excel(String filename)
      {
            // The filename may be null. write then falls back to the table name, but read calls
            // getFilename with a null name, and the resulting failure is reported as a
            // MirerixException.
            filename_ = filename;
      } //end Excel
      
      /**
       * Get the filename of the workbook
       */
      private String getFilename() 
      {
            String filename = filename_;
            // The suffix check ignores case, so "Data.XLS" is used unchanged while "data" becomes
            // "data.xls". filename_ itself is not modified here.
            if (!filename.toLowerCase().endsWith(".xls")) {
                  filename += ".xls";
            }
            return filename;
      } //end getFilename
      
      /**
       * Export the memory table to an Excel file.
       */
      public void write(MemoryTable mt)
              throws MirerixException
      {
            // A null table is rejected before mt_ is assigned, so getTable still returns the
            // previous table.
            if (mt == null)
            {
                  throw new MirerixException("@EXCEL.NO.TABLE=Write operation failed.");
            } //end if
            mt_ = mt;
            
            // With no filename, the table name becomes filename_ for this call and every later
            // call. For example, a table named "orders" is written to "orders.xls".
            if (filename_ == null) {
                  filename_ = mt_.getTableName();
            } //end if

            WritableWorkbook workbook = null;
            try
            {
                  workbook = Workbook.createWorkbook(new File(getFilename()));
                  // The sheet is named after the table and created at index 0, the first sheet,
                  // which is the one read loads.
                  WritableSheet sheet = workbook.createSheet(mt_.getTableName(), 0);

                  // write header
                  for (int i=0; i<mt_.columnCount(); i++)
                  {
                        // Label takes column, row and text, so the header fills row 0 with one
                        // cell per column.
                        Label label = new Label(i, 0, mt_.getColumnName(i));
                        sheet.addCell(label);
                        
                  } //end for

                  // The loop counts from 1 so that table row i-1 lands on sheet row i, directly
                  // under the header. For example, fetch(0) is written to row 1.
                  for (int i=1; i<=mt_.rowCount(); i++)
                  {
                        Object[] row = mt_.fetch(i-1);
                        // The width comes from each fetched row rather than from columnCount. A
                        // null value is skipped, which leaves that cell empty.
                        for (int j=0; j<row.length; j++)
                        {
                              Object data = row[j];
                              if (data == null) {
                                    continue;
                              } //end if
                              String rowData = data.toString();
                              // Every Number is written through doubleValue, so long values above
                              // 2^53 can lose precision in the spreadsheet.
                              if (data instanceof Number)
                              {
                                    jxl.write.Number num = new jxl.write.Number(
                                        j, i, ((Number) data).doubleValue());
                                    sheet.addCell(num);
                                    
                              }
                              else if (data instanceof Boolean)
                              {
                                    jxl.write.Boolean bool = new jxl.write.Boolean(
                                        j, i, (((Boolean) data).booleanValue()));
                                    sheet.addCell(bool);
                              }
                              else if (data instanceof Timestamp ||
                                      data instanceof Time ||
                                      data instanceof java.sql.Date ||
                                      data instanceof java.util.Date ||
                                      data instanceof Date)
                                      
                              {
                                    // Each date-like value is converted to the package Date,
                                    // either by passing its getTime milliseconds to setDate or by
                                    // using it directly. It is then written as a DateTime cell
                                    // from getJavaDate.
                                    Date date = new Date();
                                    if (data instanceof Timestamp) {
                                          date.setDate(((Timestamp) data).getTime());
                                    } //end if
                                    else if (data instanceof Time) {
                                          date.setDate(((Time) data).getTime());
                                    } //end if
                                    else if (data instanceof java.sql.Date) {
                                          date.setDate(((java.sql.Date) data).getTime());
                                    } //end if
                                    else if (data instanceof java.util.Date) {
                                          date.setDate(((java.util.Date) data).getTime());
                                    } //end if
                                    else {
                                          date = (Date) data;
                                    } //end if
                                    DateTime datetime = new DateTime(
                                        j, i, 
                                        date.getJavaDate()
                                        );
                                    sheet.addCell(datetime);
                              } //end if
                              else
                              {
                                    Label label = new Label(
                                        j, i, rowData
                                        );
                                    sheet.addCell(label);
                              } //end if
                        } //end for
                  } //end for
                  // write puts the cells into the file, and close then releases the workbook.
                  workbook.write();
                  workbook.close();
            } //end try
            catch (Exception e)
            {
                  // If the workbook was created before the failure, it is closed quietly and the
                  // partly written file is deleted. Dropping any error from close keeps the
                  // original message as the one reported.
                  if (workbook != null)
                  {
                        try
                        {
                              workbook.close();
                        }
                        catch (Exception closeError)
                        {
                        }
                        new File(getFilename()).delete();
                  } //end if
                  // Any failure, including from jxl, is rethrown as MirerixException carrying only
                  // the message.
                  throw new MirerixException(e.getLocalizedMessage());
            } //end catch
      } //end write      

          /**
           * Import a spreadsheet to a memory table
           */
          public void read()
                  throws MirerixException
          {
                  Workbook workbook = null;
                  try
                  {
                        // Only the first sheet of filename_ (with the suffix added) is read. mt_
                        // is replaced by a new table built from that sheet.
                        workbook = Workbook.getWorkbook(new File(getFilename()));
                        
    
                  // Get the first sheet
                  Sheet sheet = workbook.getSheet(0);
                  int colCount = sheet.getColumns();
                  int rowCount = sheet.getRows();

                  // The scan moves down the rows until it finds a cell with non-blank trimmed
                  // text. That row becomes the header, and the cell's column becomes the left
                  // edge. For example, a header starting at cell C3 gives row 2 and col 2.
                  boolean notfound = true;
                  int row = 0, col = 0;
                  ArrayList<String> columnNames = new ArrayList<String>();
                  // find the first row with a non-blank cell, it holds the column names
                  do {
                        Cell[] cells = sheet.getRow(row);
                        for (int i=0; i<cells.length; i++) 
                        {
                              String value = cells[i].getContents();
                              if (value != null && value.trim().length() > 0)
                              {
                                  col = i;
                                  notfound = false;
                                  break;
                              } //end if
                        } //end for
                        if (notfound) {
                            ++row;
                        } //end if        
                  } while (notfound);
                  // The counts are trimmed to the data area. For example, a sheet of 10 rows with
                  // its header on row 2 leaves 10 - 3 = 7 data rows, and colCount counts only the
                  // columns from col to the right edge.
                  colCount -= col;
                  rowCount -= (row + 1);
                  
                  // get the column names
                  for (int i=0; i<colCount; i++)
                  {
                        // A header cell with no content adds no name, so the name list can be
                        // shorter than colCount.
                        Cell cell = sheet.getCell(col+i, row);
                        if (cell != null) 
                        {
                              String content = cell.getContents();
                              if (content != null) {
                                    columnNames.add(content);
                              } //end if
                        } //end if
                  } //end for
                  // row now points at the first data row, so row+i below addresses data row i.
                  ++row;
                  mt_ = new MemoryTable(sheet.getName(), columnNames.toArray(new String[0]));                 
                  
                  for (int i=0; i<rowCount; i++)
                  {    
                        // Each row array has colCount slots. A slot whose cell content is null
                        // stays null.
                        Object[] rowData = new Object[colCount];
                        for (int j=0; j<colCount; j++)
                        {
                              Cell cell = sheet.getCell(col+j, row+i);
                              cell.getCellFormat();
                              CellType cellType = cell.getType();
                              
                              String content = cell.getContents();
                              if (content != null)
                              {
                                    // Boolean.valueOf returns true only for the text "true" in any
                                    // case; any other text becomes false.
                                    if (cellType == CellType.BOOLEAN)
                                    {
                                          // Types come from the cell type; boolean and date
                                          // values are parsed from the displayed text.
                                          rowData[j] = Boolean.valueOf(content);
                                    }
                                    else if (cellType == CellType.DATE) 
                                    {
                                          rowData[j] = new Date(content);
                                    }
                                    else if (cellType == CellType.NUMBER)
                                    {
                                          // The stored numeric value is read, not the displayed
                                          // text.
                                          rowData[j] = ((NumberCell) cell).getValue();
                                    }
                                    else
                                    {
                                          // Any other cell type is stored as its displayed text.
                                          rowData[j] = content;
                                    }
                              } //end if
                        } //end for 
                        // Rows are inserted in sheet order, top to bottom.
                        mt_.insert(rowData);
                  } //end for
                  workbook.close();
              }
              catch (Exception e)
              {
                  if (workbook != null) {
                        workbook.close();
                  } //end if
                  throw new MirerixException(e.getLocalizedMessage());
              } //end catch            
          } //end read   
          
          /**
           * Get the memory table
           */
          public MemoryTable getTable()
          {
                // Returns null until write is given a table or read reaches its header. A read
                // that fails after that point leaves the partly filled table here.
                return mt_;
          } //end getTable       
} //end Excel
