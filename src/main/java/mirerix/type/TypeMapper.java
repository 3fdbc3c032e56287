package mirerix.type;

import java.sql.Types;

import mirerix.Sync;

/**
 * Class to specify valid datatype mapping ranges.
 *  <p>
 * 
 */
public class TypeMapper extends Sync
{
    // Specifies which datatypes are allowable for string conversion
    static final int groupString[] = 
    {
        Types.CHAR, 
        Types.VARCHAR,
        Types.LONGVARCHAR
    };

    // Specifies which datatypes are allowable for integer conversion
    static final int groupInteger[] = 
    {
        Types.INTEGER, 
        Types.SMALLINT, 
        Types.TINYINT,
        Types.NUMERIC, 
        Types.DECIMAL
    };

    // Specifies which datatypes are allowable for floating point conversion
    static final int groupDouble[] = 
    {
        Types.DOUBLE, 
        Types.REAL, 
        Types.DECIMAL, 
        Types.FLOAT, 
        Types.NUMERIC, 
        Types.INTEGER
    };

    // Specifies which datatypes are allowable for time/date conversion
    static final int groupTime[] = 
    {
        Types.DATE, 
        Types.TIMESTAMP, 
        Types.TIME
    };

    // Specifies which datatypes are allowable for array conversion
    static final int groupByteArray[] = 
    {
        Types.LONGVARBINARY, 
        Types.BLOB, 
        Types.VARBINARY, 
        Types.CLOB, 
        Types.ARRAY, 
        Types.BINARY
    };

	// Specifies datatypes that are unsupported
	private static final int groupUnsupported_[] =
	{
		Types.DATALINK,
		Types.DISTINCT,
		Types.OTHER,
		Types.REF,
		Types.STRUCT
	};

    /**
     * Returns whether the specified JDBC datatype is within the array group.
     * @param jdbcType the datatype to verify
     * @return true if datatype is within the group
     */
    public boolean inArrayGroup(int jdbcType)
    {
        // Despite the group's name, CLOB and ARRAY also count as array types.
        boolean found = false;

        // Search group
        for (int i = 0; i < groupByteArray.length; i++)
        {
            if (jdbcType == groupByteArray[i])
            {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns whether the specified JDBC datatype is within the string group.
     * @param jdbcType the datatype to verify
     * @return true if datatype is within the group
     */
    public boolean inStringGroup(int jdbcType)
    {
        boolean found = false;

        // Search group
        for (int i = 0; i < groupString.length; i++)
        {
            if (jdbcType == groupString[i])
            {
                found = true;
                break;
            }
        }

        return found;
    }

	/**
	 * Returns whether the specified JDBC datatype is within the unsupported group.
	 * @param jdbcType the datatype to verify
	 * @return true if datatype is within the group
	 */
	public static boolean inUnsupportedGroup(int jdbcType)
	{
		// Static, unlike the other checks. inAnyGroup never consults this group.
		boolean found = false;

		// Search group
		for (int i = 0; i < groupUnsupported_.length; i++)
		{
			if (jdbcType == groupUnsupported_[i])
			{
				found = true;
				break;
			}
		}

		return found;
	}

    /**
     * Returns whether the specified JDBC datatype is within the integer group.
     * @param jdbcType the datatype to verify
     * @return true if datatype is within the group
     */
    public boolean inIntegerGroup(int jdbcType)
    {
        // NUMERIC and DECIMAL are in both the integer and floating point groups, and INTEGER is
        // also in the floating point group, so one type can pass several checks.
        boolean found = false;

        // Search group
        for (int i = 0; i < groupInteger.length; i++)
        {
            if (jdbcType == groupInteger[i])
            {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns whether the specified JDBC datatype is within the floating point group.
     * @param jdbcType the datatype to verify
     * @return true if datatype is within the group
     */
    public boolean inDoubleGroup(int jdbcType)
    {
        boolean found = false;

        // Search group
        for (int i = 0; i < groupDouble.length; i++)
        {
            if (jdbcType == groupDouble[i])
            {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns whether the specified JDBC datatype is within the time/date group.
     * @param jdbcType the datatype to verify
     * @return true if datatype is within the group
     */
    public boolean inTimeGroup(int jdbcType)
    {
        boolean found = false;

        // Search group
        for (int i = 0; i < groupTime.length; i++)
        {
            if (jdbcType == groupTime[i])
            {
                found = true;
                break;
            }
        }

        return found;
    }

	/**
	 * Determine if two datatypes can be mapped.
	 * 
	 * @param jdbcType1 one JDBC datatype
	 * @param jdbcType2 another JDBC datatype to map with
	 */
	public boolean canMap(int jdbcType1, int jdbcType2)
	{
		// Two Types.NULL (0) values always map. If only one of them is NULL the result is false,
		// because NULL belongs to no group. Otherwise each type only has to belong to some group,
		// not the same one, so canMap(Types.DATE, Types.BLOB) is true.
		boolean validMapping = false;

		// Check for Null types
		if ((jdbcType1 != 0) || (jdbcType2 != 0))
		{
			// Verify we can do this mapping
			validMapping = inAnyGroup(jdbcType1) && inAnyGroup(jdbcType2);
		}
		else
		{
			validMapping = true;
		}

		return validMapping;
	}

	/**
	 * Return whether the specified datatype is in any group other than unsupported.
	 * 
	 * @param jdbcType the datatype to check
	 * @return true if datatype is within a supported group
	 */
	public boolean inAnyGroup(int jdbcType)
	{
		// Only the listed groups count. BIT, BOOLEAN, BIGINT, NULL and JAVA_OBJECT return false
		// even though they are not in the unsupported group either.
		return inIntegerGroup(jdbcType) ||
			inDoubleGroup(jdbcType) ||
			inTimeGroup(jdbcType) ||
			inArrayGroup(jdbcType) ||
			inStringGroup(jdbcType) ||
			inTimeGroup(jdbcType);
	}
}
