package mirerix.mapper.database;

import java.util.Enumeration;
import java.util.Vector;

import mirerix.MirerixException;
import mirerix.Sync;
import mirerix.bean.UtilityBean;
import mirerix.database.AbstractDatabase;
import mirerix.database.Column;
import mirerix.database.Table;
import mirerix.mapper.AbstractMapper;
import mirerix.mapper.AbstractMappers;
import mirerix.mapper.IMapable;
import mirerix.mapper.MapperException;
import mirerix.mapper.ValidationException;
import mirerix.type.TypeMapper;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;
import mirerix.xml.stream.XMLStreamReader;

/**
 * The Schema Mapper. This will map one table to another. The resulting
 * table mapping will be either one-to-one or one-to-many.
 */
public class TableMapper extends AbstractMapper {

  
  /** 
   * The XML name of this element. 
   */
  public static final String XML_TAG = "table.mapper";
  
  /**
   * The ordinality of the mapping. If there is more than one mapping
   * from a source column to another column then the mapping is not
   * one-to-one.
   */
  private char ordinality_ = '\0';
  
  /**
   * This field determines whether or not the mapper will take into
   * consideration constraints when doing the consistency check.
   */
  private boolean constraintCheck_ = true;
 
  public TableMapper() {
    super();
  }

  /**
   * Create the schema mapper for two tables.
   *
   * @param table1 The first table to be mapped.
   * @param table2 The second table to be mapped.
   */
  public TableMapper(Table table1, Table table2) throws MapperException {
    super(table1,table2);

    Table table1_ = (Table)source_;
    Table table2_ = (Table)target_;

    /** Check whether we are trying to map the same table. */
    if (table1_ == table2_) {
    	// When both arguments are the same instance, the target name is read from a clone of it.
    	table2_ = (Table)table1_.clone();
    }

    sourceName_ = table1_.getTableName();
    targetName_ = table2_.getTableName();
    
    // default mapper name
    setDefaultMapperName();
    
    // Built from table objects rather than XML, so the isExternal branch of validate is not meant
    // for it.
    externalMapper_ = false;
  }

  
  /**
   * Create the table mapper from XML.
   *
   * XML format:
   *
   * <pre>
   *   &lt;table.mapper name='abc'
   *                  source='de1'
   *                  target='ef2'
   *                  constraint='false'&gt;
   *     &lt;map&gt;
   *       &lt;table.column&gt;...&lt;/table.column&gt;
   *       &lt;to&gt;&lt;table.column&gt;...&lt;/table.column&gt;
   *       &lt;table.column&gt;...&lt;/table.column&gt;&lt;/to&gt;
   *     &lt;/map&gt;
   *     &lt;bean&gt;...&lt;/bean&gt;
   *   &lt;/table.mapper&gt;
   * </pre>
   *
   */
  public TableMapper(XMLParser parser)
    throws XMLParserException{
	  
    super(parser);

    Column sourceColumn = null;
    XMLStreamReader reader = parser.getReader();
    String name = "";
    boolean mapping = false;
    // A mapper built from XML only knows table names until validate attaches its tables to
    // databases.
    externalMapper_ = true;
    boolean valid =false;//the valid flag will be true if a valid tag 
  	//in parsing is detected. 
    
    try {

      while (reader.hasNext()) {

        if (reader.isStartElement()) {

          name = reader.getLocalName();

          if (name.equalsIgnoreCase(TableMapper.XML_TAG)) {//parsing the root tag
          	valid = true;//a valid tag in parsing is detected.
            	
            mapperName_ = reader.getAttributeValue(null,"name");
            sourceName_ = reader.getAttributeValue(null,"source");
            targetName_ = reader.getAttributeValue(null,"target");
            String constraint = reader.getAttributeValue(null,"constraint");
            
            if (constraint != null) {
              constraintCheck_ = constraint.equalsIgnoreCase("true");
            }
            
            reader.next();
          }else if (name.startsWith("bean")) {
            bean_ = new UtilityBean(parser);
          }else if (name.equalsIgnoreCase("map")) {
            mapping = true;
            reader.next();
          }else if (name.equalsIgnoreCase("table.column")) {
            // A column outside <map> has no mapping to belong to, so the document is rejected.
            if (!mapping)
              throw
                new XMLParserException("[XML.ERROR] Illformed mapper XML. " +
                                       "table.column encountered without the <map> element.");
            // This column becomes the source for every table.column in the following <to>. A
            // second table.column in the same <map> replaces it before any target is read.
            sourceColumn = new Column(parser);
          }else if (name.equalsIgnoreCase("to")) {
            reader.next();
            // Reads target columns until the reader stops on an end element, then clears mapping
            // so that a later table.column needs a new <map>. Other events are skipped.
            while (reader.hasNext()) {
              if (reader.isStartElement()) {
                if (reader.getLocalName().equalsIgnoreCase("table.column")) {
                	valid = true;//a valid tag in parsing is detected.
                  Column target = new Column(parser);
                  add(sourceColumn,target);
                }else {
                  reader.next();
                }
              }

              if (reader.isEndElement()) {
                mapping = false;
                break;
              }

              if (!reader.isStartElement()) reader.next();
            }

            reader.next();
          }else {
            reader.next();
          }

        }else if (reader.isEndElement()) {
        	
        	// Any end element reached before the root tag or a target column inside <to> has been
        	// seen aborts parsing. The catch below re-wraps this with an [XML.READER] prefix.
        	if(valid == false){
        		throw new XMLParserException("@XML.INVALID");
        	}
        	
          if (reader.getLocalName().equalsIgnoreCase(TableMapper.XML_TAG)) {

            // On the closing root tag, the source and target tables are rebuilt to hold only the
            // mapped columns, named after the source and target attributes. The reader is left
            // just past the root element.
            reader.next();

            Table source=new Table();
            source.setTableName(sourceName_);
            Table target=new Table();
            target.setTableName(targetName_);

            IMapable[] s=getMappedSources();
            IMapable[] t=getMappedValues();

            for(int i=0;i<s.length;i++)	source.addColumn((Column)s[i]);
            for(int i=0;i<t.length;i++)	target.addColumn((Column)t[i]);
            	
            source_=source;
            target_=target;

            return;
          }else {
            reader.next();
          }
        }else {
          reader.next();
        }
      }
    }catch (Exception e) {
      throw
        new XMLParserException("[XML.READER] "+e.toString());
    }
  }


  /**
   * Validates the sources and target tables.
   *
   * @param source The parent sync AbstractDatabase.
   * @param target The parent sync AbstractDatabase.
   * @param autoRefresh Whether to force the AbstractDatabase to connect and update the underlying models.
   *
   * @throws ValidationException If one or more of the objects fail to be
   *         referenced or are invalid in class type.
   */
  public boolean validate(Sync source, Sync target, boolean autoRefresh) throws ValidationException {
	  
    // Both sides must be databases, because the tables are created or attached through
    // AbstractDatabase.
    if (! ((source instanceof AbstractDatabase) && (target instanceof AbstractDatabase)) )
      throw new ValidationException("@VALIDATION.FAILED=One or more database is not valid.");

    // Load the database.
    AbstractDatabase sourcedb    = (AbstractDatabase)source;
    AbstractDatabase targetdb    = (AbstractDatabase)target;
	
	if(isExternal()){
	
	    // With autoRefresh, the tables are replaced by fresh ones from the databases and
	    // refreshed. Without it, the tables built while parsing are kept and only attached to the
	    // databases.
	    if (autoRefresh) {
	      setSource(sourcedb.newTable(sourceName_));
	      setTarget(targetdb.newTable(targetName_));
	      
	      ((Table)getSource()).refresh();
	      ((Table)getTarget()).refresh();
	      
	    }else {
	      Table srcTable=(Table)getSource();srcTable.setDatabase(sourcedb);
	      Table tgtTable=(Table)getTarget();tgtTable.setDatabase(targetdb);
	    }	  
	}
	  


    Table sourceTable_ = (Table)getSource();
    Table targetTable_ = (Table)getTarget();

    // The first mapped column missing from its table reports an error and stops the check. Later
    // columns are not examined.
    IMapable[] sourceColumns = getMappedSources();
    for(int i=0;i<sourceColumns.length;i++){
      if (!sourceTable_.contains((Column)sourceColumns[i])){
        error("Source Table: "+sourceTable_.getTableName()
                    +" does not contain column "+sourceColumns[i]+".");
        return false;
      }
    }

    IMapable[] targetColumns=getMappedValues();
    for(int i=0;i<targetColumns.length;i++){
      if (!targetTable_.contains((Column)targetColumns[i])){
        error("Target Table: "+targetTable_.getTableName()
                    +" does not contain column "+targetColumns[i]+".");
        return false;
      }
    }

    return true;
  }


  /**
   * Check the compatibility of the two jdbcTypes.
   *
   * @param fromJdbcType The source column jdbc type.
   * @param toJdbcType The target column jdbc type.
   *
   * @return True if the mapping is compatible, false otherwise.
   *
   * @see mirerix.type.TypeMapper#canMap
   */
  private boolean checkMapCompatibility(int fromJdbcType, int toJdbcType) {

    boolean result=false;

    // Unsupported types are only logged, not reported as errors, but the result is still false.
    if (TypeMapper.inUnsupportedGroup(fromJdbcType)) {
      log("Unsupported Source Type: Attempted to map unsupported source type.");
    }else if (TypeMapper.inUnsupportedGroup(toJdbcType)) {
      log("Unsupported Target Type: Atempted to map unsupported target type.");
    }else{
      TypeMapper typeMap     = new TypeMapper();

      if (!typeMap.canMap(fromJdbcType,toJdbcType)) {
        error("Mapping does not fall within mappable group.");
      }else {
        // Recomputed from the maps already stored, before the new pair is added.
        ordinalityTest();
        result=true;
      }
    }

    return result;
  }

  /**
   * Tests to see whether there are any one-to-many mappings. If so,
   * then the ordinality is set to 1. This method is called by any
   * method which might alter the ordinality of the mapping.
   */
  private void ordinalityTest() {

    // Reset first so that removing maps can bring the mapping back to one-to-one. Any source with
    // two or more targets, for example A->{X,Y}, sets it to 1.
    ordinality_ = 0;

    Enumeration e = hash_.keys();

    while (e.hasMoreElements()) {

      Vector many = (Vector)hash_.get(e.nextElement());

      if (many.size() > 1) {
        ordinality_ = 1;
        break;
      }
    }
  }

  /**
   * Return a string array of source column names.
   *
   * @see #getMappedTargetColumnNames
   */
  public String[] getMappedSourceColumnNames() {

    // One name per key of hash_, so a source mapped to several targets appears once. The order
    // follows hash_.keys().
    Vector v=new Vector();

    Enumeration e=hash_.keys();
    while (e.hasMoreElements()) {
      Column m=(Column)e.nextElement();
      v.add(m.getName());
    }
    return (String[])v.toArray(new String[0]);
  }

  /**
   * Return a string array of target column names.
   *
   * @see #getMappedSourceColumnNames
   */
  public String[] getMappedTargetColumnNames() {

    // One name per mapped value, so this array can be longer than the source-name array.
    IMapable[] columns=getMappedValues();
    String[] columnNames=new String[columns.length];

    for (int i=0;i<columns.length;i++) {
      columnNames[i]=columns[i].getName();
    }

    return columnNames;
  }

  /**
   * Determines whether the two columns can be mapped.
   *
   * @param src The source column.
   * @param dst The target column.
   *
   * @return True if the mapping can be performed.
   */
  public boolean isMapable(IMapable src, IMapable dst) {

    boolean result=false;

    if (super.isMapable(src, dst)) {

      if (!(src instanceof Column) || !(dst instanceof Column)) {
        log("Arguments must be of Column type.");
      }else if (hasEntry(src,dst)) {
        log("Duplicate map: Attempt to duplicate already existing map.");
      }else{
        Column srcColumn=(Column)src;
        Column dstColumn=(Column)dst;

        if (source_!=null && target_!=null) {

          Table srcTable=(Table)source_;
          Table dstTable=(Table)target_;

          // A column is refused as a mapping onto itself only when neither the mapper nor either
          // table is external, and both tables share the product, the database name and the table
          // name, compared case-insensitively, and the databases are the same.
          if (!isExternal()&&!srcTable.isExternal()&&!dstTable.isExternal()&&
        		srcTable.getDatabase().product().equals(dstTable.getDatabase().product())&&  
              (srcTable.getDatabaseName().compareToIgnoreCase(dstTable.getDatabaseName())==0) &&
              (srcTable.getTableName().compareToIgnoreCase(dstTable.getTableName())==0) &&
              srcColumn.equals(dstColumn)) {
            if(srcTable.getDatabase().isSameAs(dstTable.getDatabase())){
              log("Cannot map on the same column of the same database.");
              return result;
            }
          }
        }

        // A target column may receive values from only one source, while one source may feed
        // several targets.
        if(hasTarget(dstColumn)) {

          cause_="The column is already mapped to column: "+src;
          log(cause_);
        }else {

          int srcType = srcColumn.getColumnJdbcType();
          int dstType = dstColumn.getColumnJdbcType();
          
          result = checkMapCompatibility(srcType, dstType);

        }
      }
    }
    return result;
  }

  /**
   * Removes the Map.
   *
   * @param source The source Column.
   * @param target The target column.
   *
   * @return True if the map was removed successfully.
   */
  public boolean remove(IMapable source, IMapable target) {

    boolean result=false;

    if (!(source instanceof Column) || !(target instanceof Column)) {
      log("Argument must be of String type.");
    }else{
    	
      Column src=(Column)source;
      Column tgt=(Column)target;

        Vector many = (Vector)hash_.get(src);

        if (many!=null) {

          // A source with a single target loses its whole entry. Dropping such an entry cannot
          // change whether another entry has several targets, so ordinality is only recomputed
          // after shrinking a longer list.
          if (many.size()==1){
            hash_.remove(src);
            result=true;
          }
          else {
            result=many.remove(tgt);
            ordinalityTest();
          }
        }
    }
    return result;
  }


  /**
   * Get a String representation of this instance.
   * Provides a human readable version of the 
   * mapping between source column and target column.
   *
   * @return A human readable string.
   */
  public String toString() {

    Table schema1 = (Table)source_;
    Table schema2 = (Table)target_;

    String msg="";

    // append table mapping
    msg+="#  TABLE MAPPING SUMMARY: "+getName()+"\n";
    if (schema1 != null && schema2 != null) {
      msg+="#    Source Table: "+(source_ != null ? schema1.getDatabaseName()+"." : "")+sourceName_+"\n";
      msg+="#    Target Table: "+(target_ != null ? schema2.getDatabaseName()+"." : "")+targetName_+"\n";
    }
    else {
      msg+="#    Source Table: "+sourceName_+"\n";
      msg+="#    Target Table: "+targetName_+"\n";
    }
    // append mapping type
    {
      int i=1;

      if (!isUnique()) {
        msg+="#    Mapping: One-to-Many\n";
      }else{
        msg+="#    Mapping: One-to-One\n";
      }

      Enumeration e=hash_.keys();

      while (e.hasMoreElements()) {

        Column src=(Column)e.nextElement();
        Vector dst = (Vector)hash_.get(src);

        msg+="#     "+i+". "+src+" = ";
        for (int j=0;j<dst.size();j++) {
          if (j!=0) msg+=",";
          msg+=((Column)dst.get(j)).toString();
        }
        msg+="\n";
        i++;
      }

      if ( schema1 != null && schema2 != null){
        // Consistency is evaluated only when both tables are present, and doing so can add
        // warnings.
        if (!isConsistent()) {
          msg+="#     The mapping is INCONSISTENT: "+getMessage();
        } else {
          msg+="#     The mapping is consistent.";
        }
      }
    }
    return msg;
  }

  /**
   * Render this class in XML output.
   *
   * @return The XML representation of this class.
   */
  public String toXML() {

    String xml="<"+TableMapper.XML_TAG+" name=\""+mapperName_+"\""+" source=\""+sourceName_+"\""+
               " target=\""+targetName_+"\""+" constraint=\""+constraintCheck_+"\""+">";
    
    // append columns
    {
      int i=1;

      Enumeration e=hash_.keys();
      while (e.hasMoreElements()) {

        Column src=(Column)e.nextElement();
        Vector dst = (Vector)hash_.get(src);

        xml+="<map>"+src.toXML();

        // Both branches wrap targets in <to>, which the XML constructor requires before it maps
        // any target column.
        if (dst.size()!=1) {

          xml+="<to>";
          for (int j=0;j<dst.size();j++) {
            xml+=((Column)dst.get(j)).toXML();
          }
          xml+="</to>";

        }else {
          xml+="<to>"+((Column)dst.get(0)).toXML()+"</to>";
        }
        xml+="</map>";
        i++;
      }

      // A bean that fails to serialize is printed and left out, and the root element is still
      // closed.
      if (bean_!=null){
    	  try{
       		xml+=bean_.toXML();
        }catch(MirerixException e1){
          e1.printStackTrace();
        }
      }

      xml+="</"+TableMapper.XML_TAG+">";
    }

    return xml;
  }


  public boolean isUnique() {
    // True while no source column maps to more than one target.
    ordinalityTest();
    return (ordinality_ == 0);
  }


  /**
   * Checks the consistency of the mapper. When constraint checking is
   * enabled, all primary keys of the source and target tables must be
   * mapped to each other. A warning is issued for every nullable source
   * column mapped to a NOT NULL target column.
   *
   * @return True if the tables are consistent, false otherwise.
   */
  public boolean isConsistent() {

    if (source_==null||target_==null) return false;

    Table srcTable = (Table)source_;
    Table dstTable = (Table)target_;

    if (isConstraintCheck()) {
      Column[] sourcePrimaryKeys = srcTable.getPrimaryKeys();
      Column[] targetPrimaryKeys = dstTable.getPrimaryKeys();

      // Every primary key on each side must be mapped to some primary key on the other side. For
      // example, source keys {id} and target keys {id, ver} with only id->id mapped give target
      // flags {true, false}, so the check fails. Tables without primary keys pass.
      boolean[] mappedSrcPk = new boolean[sourcePrimaryKeys.length];
      boolean[] mappedTgtPk = new boolean[targetPrimaryKeys.length];

      for (int i=0; i<sourcePrimaryKeys.length; i++) mappedSrcPk[i]=false;
      for (int i=0; i<targetPrimaryKeys.length; i++) mappedTgtPk[i]=false;

      for(int i=0;i<sourcePrimaryKeys.length;i++){
        Column srcCol = sourcePrimaryKeys[i];
        for(int j=0;j<targetPrimaryKeys.length;j++){
          Column dstCol = targetPrimaryKeys[j];
          if (hasEntry(srcCol,dstCol)){
            mappedSrcPk[i]=true;
            mappedTgtPk[j]=true;
            break;
          }
        }
      }

      boolean consist=true;

      // consist stays true only while every flag is true; a single unmapped key on either side
      // makes it false.
      for (int i=0;i < sourcePrimaryKeys.length;i++)
        if (consist&&mappedSrcPk[i]) consist=true; else consist=false;
      for (int i=0;i < targetPrimaryKeys.length;i++)
        if (consist&&mappedTgtPk[i]) consist=true; else consist=false;

      if (!consist){
          warning("There are "+sourcePrimaryKeys.length+
                  " Primary keys in source table "+srcTable.getTableName()
                  +" and "+targetPrimaryKeys.length+
                  " Primary keys in target table "+dstTable.getTableName()+
                  " and all of these keys are not mapped");
          return false;
      }
    }

    /**
     * Check for the compatibility of the mapped columns.
     */
    {
    	IMapable[] sources   = getMappedSources();

    	for (int i=0;i < sources.length;i++) {
    		IMapable[] targets=get(sources[i]);
    		for (int j=0;j<targets.length;j++) {

    			Column c1=(Column)sources[i];
    			Column c2=(Column)targets[j];

    			// test for nullability
    			if (c1.isNullable() && !c2.isNullable()){
    				warning("[BAD.MAPPING] "+c1+"->"+c2+" : Mapping a NULLABLE source column to "+
    						"a NOT NULL target column. Unpredictable database "+
    						"behavior may occur if a source column is NULL.");
    			}
    		}
    	}
    }

    return true;
  }


  /**
   * Whether the mapper will evaluate constraints according to this flag.
   *
   * @return True if the mapper will evaluate constraints, false otherwise.
   */
  public boolean isConstraintCheck() {
    return constraintCheck_;
  }

  /**
   * If set to true then the mapper will evaluate constraints according
   * to this flag.
   *
   * @param mode If true then the mapper will evaluate constraints.
   */
  public void setConstraintCheck(boolean mode) {
    constraintCheck_ = mode;
  }

  /**
   * Automatically build the mappings.
   *
   * @return True if the mapping was successful, false otherwise.
   */
  public boolean autoMap() throws MapperException {
    // Short-circuits: the relaxed and intelligent strategies run only when the earlier ones return
    // false.
    return autoMapIdentical() || autoMapRelaxed() || autoMapIntelligent();
  }
  
  /**
   * Auto-maps the source and target tables through a MappersCreator and
   * copies the first mapper it produces.
   * @return True if a mapper was produced, false otherwise.
   * @throws MapperException If the auto-mapping fails.
   */
  public boolean autoMapIntelligent() throws MapperException{
	  MappersCreator creator = new MappersCreator();
	  Table[] source = {(Table)source_};
	  Table[] target = {(Table)target_};
	  creator.setCaller(this);
	  AbstractMappers mappers = creator.autoMap(source, target);
	  boolean result;
	  if(mappers.size()==0){
		  result=false;
	  }else{
		// Only the first mapper produced is copied into this one; the others are ignored.
		copy(mappers.get(0));
		result=true;
	  }
	  return result;
  }

  /**
   * Automatically build the mappings identically.
   *
   * @see #autoMap
   * @return True if the mapping was successful, false otherwise.
   */
  public boolean autoMapIdentical() throws MapperException {

    boolean result=false;

    if (source_!=null&&target_!=null) {

      Table srcTable=(Table)source_;
      Table tgtTable=(Table)target_;

      Column[] columnsS=srcTable.getColumns();

      for (int i=0;i<columnsS.length;i++) {

        Column src=columnsS[i];
        Column dst=tgtTable.getColumn(src.getName());

        // A source column with no target column of the same name clears all maps and ends the attempt with false.
        if (dst==null) {
          hash_.clear();
          return result;
        }

        if (!isRestricted(src.getName())&&
            !isRestricted(dst.getName())) {

          if (dst!=null) {
              // The first column that differs from its namesake clears all maps and returns false.
              if (!src.equals(dst)) {
                  clear();
                  return result;
              }else{
                  try{
                    add(src,dst);
                  }catch(Exception e){
                      throw new MapperException("[AUTO.MAP] "+e.getMessage());
                  }
              }
          }else {
        	  throw new MapperException("[AUTO.MAP] Column names do not match.");
          }
        }
      }
      // Also true when the source table has no columns or every column is restricted.
      return true;
    }
    return result;
  }


  /**
   * Automatically build the mappings. This method will do
   * a loose interpretation of column identification.
   *
   * @see #autoMap
   * @return True if the mapping was successful, false otherwise.
   */
  private boolean autoMapRelaxed() throws MapperException {

    try {

      boolean result=false;

      if (source_!=null&&target_!=null) {

        Table srcTable=(Table)source_;
        Table tgtTable=(Table)target_;

        Column[] columnsS=srcTable.getColumns();

        for (int i=0;i<columnsS.length;i++) {

          Column src=columnsS[i];
          Column dst=tgtTable.getColumn(src.getName());

          if (dst==null) {
            hash_.clear();
            return result;
          }

          if (!isRestricted(src.getName())&&
              !isRestricted(dst.getName())) {

            if (dst==null)
              throw new MapperException("[AUTO.MAP] Column names do not match or target table has no column.");

            if (src.equals(dst))
              add(src,dst);
            else {
            	
              int sourceType = src.getColumnJdbcType();
              int targetType = dst.getColumnJdbcType();

              // ask the mapping map, can we map it?
              TypeMapper typeMapper=new TypeMapper();

              // Columns that differ are still mapped when TypeMapper allows the type pair. An
              // incompatible pair clears all maps and returns false.
              if (!typeMapper.canMap(sourceType,targetType)) {
                clear();
                return result;
              }

              add(src,dst);
            }
          }
        }
        return true;
      }
      return result;
     
    }catch (Exception e) {
      e.printStackTrace();
      throw new MapperException("[AUTO.MAP] "+e.getMessage());
    }
  }


}
