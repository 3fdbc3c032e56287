/*
 * Builds a TableMappers set automatically by pairing source tables with target tables and columns
 * with columns. Each source/target column pair yields a seven-entry feature score vector: table
 * name, primary key, JDBC type, column name, foreign key, referenced table and type size. Each
 * entry takes either its match or its mismatch score, and the vector is compared by Correlation
 * against the match scores. getColumnMapping picks the best target column for each source column,
 * getBestTable picks the best target table by the "power" score, and autoMap then pairs tables
 * greedily from the highest score down, so each table is used at most once. matchScores_ is shared
 * state: setMatchingCoefficients must run before each scoring pass.
 */
package mirerix.mapper.database;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import mirerix.database.Column;
import mirerix.database.ForeignKey;
import mirerix.database.Table;
import mirerix.dsp.Correlation;
import mirerix.mapper.AbstractMappers;
import mirerix.mapper.MapperException;

public class MappersCreator
{ 
  /**
   * One weight per feature index 0 to 6, in the order used by getDifferenceCoefficients.
   */
  private static final int[] defaultMatchScores_ = {12,8,7,4,3,5,2};

  private Object caller_ = null;
  int[] matchScores_ = defaultMatchScores_;
  /**
   * The per-feature scores used when a feature does not match, at the same indices as the match
   * scores.
   */
  int[] mismatchScores_ = {-10,-4,-2,-6,-4,-3,1};

  /**
   * Fixed at seven when the object is constructed and used to size each feature score vector.
   */
  int coefSize_ = matchScores_.length;

  /**
   * Each row is a set of match scores to try; autoMap runs one full table search per row.
   */
  int[][] matchScoreTries_ = { defaultMatchScores_ };

  private final int tries_ = matchScoreTries_.length;

  private String srcName_,tgtName_;
  public MappersCreator()
  {
  }

  public MappersCreator(String srcName, String tgtName)
  {
    srcName_ = srcName;
    tgtName_ = tgtName;
  }
	public AbstractMappers autoMap( Table[] sourceTable,
	                                Table[] targetTable )
	throws MapperException
	{
    TableMappers mappers = new TableMappers();
		// When both resource names were passed to the constructor they are used directly;
		// otherwise the first table of each array must be external or report a database, which
		// requires both arrays to be non-empty.
		if((srcName_ != null && tgtName_!=null))
	  {
      mappers.setSourceResourceName(srcName_);
      mappers.setTargetResourceName(tgtName_);
    }
    else if(!sourceTable[0].isExternal() &&
            sourceTable[0].getDatabase()==null)

    {
      throw new MapperException("Source database name not found");
    }
    else if(!targetTable[0].isExternal() &&
            targetTable[0].getDatabase()==null)

    {
      throw new MapperException("Target database name not found");
    }
		Vector targets = new Vector();
		int i;
		for(i = 0; i < targetTable.length; ++i)
    {
			targets.add(targetTable[i]);
    }

		Vector allmaps = new Vector();

		for( i = 0; i < sourceTable.length; ++i)
		{
			Table s = sourceTable[i];
      // Every try can add one candidate per source table, so the same source may show up in
      // several candidates.
      for ( int k = 0; k< tries_; k++ )
      {
        setMatchingCoefficients( matchScoreTries_[ k ] );
        ColumnMap[] coeff = getBestTable( s, targets );
        // getBestTable returns null only when there are no target tables to compare against.
        if ( coeff != null )
          allmaps.add( coeff );
      }
		}

		Object[] mappings = allmaps.toArray();

		// Sorts candidates ascending by their overall "power" score.
		Arrays.sort( mappings, new Comparator()
		{
      public int compare(Object o1, Object o2)
      {
        int i = 0;
        ColumnMap[] m1 = ((ColumnMap[])o1);
        ColumnMap[] m2 = ((ColumnMap[])o2);

        long s1 = getScore( m1, "power" );
        long s2 = getScore( m2, "power" );
        if(s1 > s2)
          i = 1;
        else if(s1 < s2)
          i = -1;

        return i;
      }

    });

		Vector mappedSources = new Vector();
		Vector mappedTargets = new Vector();

		// Walks the candidates from the highest power score down, so better table pairs claim
		// their tables first.
		for( i = mappings.length - 1; i >= 0; --i)
		{
			
			ColumnMap[] coeff = (ColumnMap[])mappings[i];
			// This culls out most of the junk maps.
      if ( coeff != null && coeff.length > 0 && coeff[0].SourceTable !=
        null && coeff[0].TargetTable != null &&
        !mappedSources.contains( coeff[0].SourceTable ) )
      {
        Table s = coeff[0].SourceTable;
        Table t = coeff[0].TargetTable;
        // A target table already claimed by a higher-scoring candidate causes this candidate to be
        // skipped, which keeps table pairing one-to-one.
        if ( !mappedSources.contains( s ) &&
          !mappedTargets.contains( t ) )
        {
          mappedSources.add( s );
          mappedTargets.add( t );
          TableMapper mapper = new TableMapper( s, t );
          //restrict the caller rows (if any).
          if ( caller_ instanceof TableMapper )
          {
            TableMapper TM = (TableMapper)caller_;
            String[] restricted = TM.getRestricted();
            for ( int v = 0; v < restricted.length; v++ )
            {
              mapper.restrict( restricted[ v ] );
            }
          }
          for (int j = 0; j < coeff.length; j++)
          {
            ColumnMap c = coeff[j];

            Column[] pair = getPair( c );
            mapper.add( pair[ 0 ], pair[ 1 ] );
          }
          // Each accepted pair overwrites the resource names, so the names from the last pair
          // accepted remain.
          mappers.setSourceResourceName( s.getDatabaseName() );
          mappers.setTargetResourceName( t.getDatabaseName() );
          mappers.add( mapper );
        }
      }
     }

		return mappers;
	}

	private Column[] getPair( ColumnMap marker)
	{
			Column[] column =  { marker.SourceColumn,
                           marker.TargetColumn };
			return column;
	}

	private int[] getMatchingCoefficients( Column c )
	{
		return matchScores_;
	}

  private void setMatchingCoefficients( int[] c )
	{
		matchScores_ = c;
	}

  /**
   * Scores the column mapping of the source table against each target table and keeps the one with
   * the highest power score.
   */
  private ColumnMap[] getBestTable( Table s , Vector targets )
	{
		Vector coefficients = new Vector();

		for( int r = 0; r < targets.size(); r++)
		{
			Table t = (Table)targets.get( r );
			ColumnMap[] c = getColumnMapping( s, t );
			coefficients.add(c);
		}

		return getBestMatch( coefficients );
	}

	/**
	 * Builds the feature score vector for one column pair, filling indices 1 to 6; index 0, the
	 * table-name feature, is left for getColumnMapping to set.
	 */
	private int[] getDifferenceCoefficients( Column source, Column target )
	{
		int[] x = new int[ coefSize_ ];

		int k = 1;

	  if ( source.isPrimaryKey() && target.isPrimaryKey() )
	    x[ k ] = matchScores_[ k ];
		else
			x[ k ] = mismatchScores_[ k ];
		++k;

		if ( source.getColumnJdbcType() == target.getColumnJdbcType() )
			x[ k ] = matchScores_[ k ];
		else
			x[ k ] = mismatchScores_[ k ];
		++k;

    if(source.getName().equalsIgnoreCase(target.getName()))
			x [ k ] = matchScores_ [ k ];
		else
			x[ k ] = mismatchScores_ [ k ];
		++k;

    if ( source.isForeignKey() && target.isForeignKey() )
			x[ k ] = matchScores_[ k ];
		else
			x[ k ] = mismatchScores_[ k ];
		++k;

		ForeignKey sfk = source.getForeignKey();
		ForeignKey tfk = target.getForeignKey();

		// Two columns without foreign keys count as a match on the referenced-table feature, just
		// like two foreign keys that point to the same table name.
		if (sfk == null && tfk == null)
			x[ k ] = matchScores_[ k ];
		else if (sfk != null && tfk != null &&
             (sfk.refTableName_.equalsIgnoreCase(tfk.refTableName_)))
			x[ k ] = matchScores_[ k ];
		else
			x[ k ] = mismatchScores_[ k ];
		++k;


    if(source.getTypeSize() == target.getTypeSize())
      x[k] = matchScores_[k];
    else
      x[k] = mismatchScores_[k];

		return x;
	}
  /**
   * For each source column in turn, picks the target column whose correlation gives the highest
   * valid max. The chosen target is removed from the pool, so later source columns cannot reuse
   * it, and the result depends on the source column order.
   */
  private ColumnMap[] getColumnMapping(Table s, Table t)
	{
		Vector bestcols = new Vector();
		Correlation corr = new Correlation();
    Vector columns = new Vector(Arrays.asList(t.getColumns()));
		for(int i = 0; i < s.columnCount(); ++i )
		{
			Column sc = s.getColumn(i);
			ColumnMap c = new ColumnMap();

			for(int j = 0; j < columns.size(); ++j)
			{
				Column tc = (Column) columns.get(j);

				int[] x = getMatchingCoefficients ( sc );
				int[] y = getDifferenceCoefficients ( sc, tc );
        // When the table names are equal, ignoring case, the table-name entry copies the match
        // score; otherwise it takes the mismatch score.
        if(s.getTableName().equalsIgnoreCase(t.getTableName()))
          y [ 0 ] = x [ 0 ];
				else
					y [ 0 ] = mismatchScores_ [ 0 ];
				corr.correlation( x, y );

        boolean validity = corr.isValidMax();
				// The comparison is strict and Max starts at Integer.MIN_VALUE, so the first valid
				// max is always kept and a later tie does not replace it.
				if (( validity) && ( c.Max < corr.max() ) && corr.isValidMax())
				{
					c.Max = corr.max();
					c.Min = corr.min();
					c.SourceColumn = sc;
					c.TargetColumn = tc;
					c.SourceTable = s;
					c.TargetTable = t;
				}
			}

			// A source column with no valid max against any remaining target column is left out of
			// the result.
			if (c.TargetColumn != null)
			{
        columns.remove(c.TargetColumn);
				bestcols.add(c);
			}

		}
		return (ColumnMap[])bestcols.toArray( new ColumnMap[ 0 ] );
	}

	/**
	 * Starts from a score of 0, and the power score is never below 1, so any non-null mapping,
	 * even an empty one, beats the start. On ties the earlier target is kept.
	 */
	private ColumnMap[] getBestMatch(Vector coeffs)
	{
		ColumnMap[] c = null;
		long score = 0;

		for(int i = 0; i < coeffs.size(); i++)
		{
			ColumnMap[] thisCoeff = (ColumnMap[])coeffs.get(i);
      long thisScore  = getScore( thisCoeff, "power" );
			if ( score < thisScore )
			{
				c = thisCoeff;
				score = thisScore;
			}
		}

		return c;
	}

	/**
	 * For "power" the score is 1 plus the sum of squared Max values; for example, maxima 3 and 4
	 * give 1 + 9 + 16 = 26.
	 */
	private long getScore(ColumnMap[] map, String algo)
	{
		// The "sum" branch adds a column's Max only when it exceeds the running total, and the
		// result is returned as a long.
		if(algo.equalsIgnoreCase("sum"))
		{
			int max = 0;
			for(int i = 0; i < map.length; ++i)
			{
				if(map[i].Max> max)
					max += map[i].Max;
			}

			return max;
		}
		else if(algo.equalsIgnoreCase("power"))
		{
			long l = 1;
			for(int i = 0; i < map.length; ++i)
			{
				l+=map[i].Max * map[i].Max;
			}
			return l;
		}
		else if(algo.equalsIgnoreCase("product"))
		{
			long l = 1;
			for(int i = 0; i < map.length; ++i)
			{
				l+=map[i].Max * map[i].Max;
			}
			return l;
    }
		// Any other algorithm name scores Long.MIN_VALUE, which ranks lowest when sorting.
		return Long.MIN_VALUE;
	}

  /**
   * Only a TableMapper caller has any effect: its restricted rows are copied onto each mapper that
   * autoMap creates.
   */
  public void setCaller( Object caller )
  {
    caller_ = caller;
  }

  public Object getCaller()
  {
    return caller_;
  }

  /**
   * The best column pair found for one source column, with the correlation max and min that chose
   * it.
   */
  class ColumnMap
  {
    /**
     * These start as sentinels; a null TargetColumn means no target column was accepted.
     */
    public int Max = Integer.MIN_VALUE;
    public int Min = Integer.MAX_VALUE;
    public Column SourceColumn = null;
    public Column TargetColumn = null;
    public Table SourceTable = null;
    public Table TargetTable = null;

    public String toString()
    {
      String table1 = "NULL";
      if ( SourceTable != null )
        table1 = SourceTable.getTableName();
      if ( SourceColumn != null )
        table1 = table1 + "." + SourceColumn.getName();

      String table2 = "NULL";
      if ( TargetTable != null )
        table2 = TargetTable.getTableName();
      if ( TargetColumn != null )
        table2 = table2 + "." + TargetColumn.getName();

      // Renders as "[srcTable.col-tgtTable.col]{Max:srcCol,Min:tgtCol}", with "NULL" in place of
      // each missing part.
      return "[" + table1+ "-" + table2+"]" +
        "{" + Max + ":" + ( SourceColumn != null ? SourceColumn.getName() : "NULL" ) + ","+
        Min + ":" + ( TargetColumn != null ? TargetColumn.getName() : "NULL" ) +"}";
    }
  }
}
