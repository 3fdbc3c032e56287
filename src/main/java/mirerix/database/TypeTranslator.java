/*
 * Converts a value between the JDBC type codes of two columns by casting both mapping endpoints to
 * Column and delegating to the inherited translate; null maps to null.
 */
package mirerix.database;

import mirerix.Translator;
import mirerix.mapper.IMapable;

public class TypeTranslator extends Translator
{

	public Object translate(Object from, IMapable source, IMapable target)
	{
		if (from == null) return null;
		Column sourceCol = (Column) source;
		Column targetCol = (Column) target;
		int targetJdbc = targetCol.getColumnJdbcType();
		int sourceJdbc = sourceCol.getColumnJdbcType();

		return translate(from, sourceJdbc, targetJdbc);
	}
}
