package mirerix;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import mirerix.database.Column;
import mirerix.database.GenericBlob;
import mirerix.database.GenericClob;
import mirerix.database.Null;
import mirerix.mapper.AbstractMapper;
import mirerix.mapper.IMapable;
import mirerix.type.TypeMap;
import mirerix.util.Base64;

/**
 * By default, this do nothing, All given data will be stored as it were.
 *
 * <p>
 * However your customized Translator class should override the default
 * behavior according to the requirements. Since the interface provide both
 * specific and abstract methods, you can choose the proper method as you like.
 * Example
 *
 * <pre>
 * public class MyTranslator extends Translator {
 *   public Object translate(Object from, IMapable source, IMapable target) {
 *      if(source instanceof String &amp;&amp; target instanceof Integer) {
 *         String str = ((String)from);
 *         return Integer.parseInt(str);
 *      }
 *      else return from;
 *   }
 * }
 * </pre>
 *
 * </p>
 * <p>
 * Please note that all translate methods handle data in one time only, that is
 * you can not consider several data at the same time when translating each data
 * object.
 * </p>
 *
 *
 */
public class Translator
{
    /**
     * Method for translating data object to new object with specific class
     *
     * @param from
     *            data to be translated.
     * @return By default, return the same data without any translation
     */
    public Object translate(Object from)
    {
        return from;
    }

    /**
     * Apply configured map pairs to input <code>data</code>.
     *
     * @param data
     *            original data stream
     * @param pairs
     *            map pairs array to be applied
     * @return result map of given data
     */
    public Object[] applyMap(Object[] data, Pair[] pairs)
    {
        // create a new array to store final result
        Object[] resultMap = new Object[pairs.length];
        // Each pair reads data[Source] and writes resultMap[Target]. Every Target must be below
        // pairs.length, and every Source must be within data. If two pairs share a Target, the
        // later pair wins. Slots that no pair targets stay null.
        for (int i = 0; i < pairs.length; i++)
        {
            // we could get index of data and result from pair
            Object o = data[pairs[i].Source];
            resultMap[pairs[i].Target] = translate(o);
        }
        return resultMap;
    }

    /**
     * Translate given data to proper values according to given map pairs and
     * translator
     *
     * @param data
     *            data to be mapped. Raw data
     * @param factory
     *            map pairs
     * @param t
     *            translator to be used.
     * @return mapped data.
     */
    public Object[] applyMap(Object[] data, AbstractMapper factory, Translator t)
    {
        // Source indexes both data and the source array, and Target indexes both resultMap and the
        // target array. The result has one slot per pair, as in the simpler overload.
        Pair[] pairs = factory.getIndexMap();
        Object[] resultMap = new Object[pairs.length];
        IMapable[] source = factory.getMappedSources();
        IMapable[] target = factory.getMappedValues();
        int in, out;
        for (int i = 0; i < pairs.length; i++)
        {
            in = pairs[i].Source;
            out = pairs[i].Target;
            Object o = data[in];
            // Null values never reach a translator. They are settled here against the target's
            // nullability.
            if (o == null)
            {
                // process null field
                if (!target[out].isNullable())
                {
                    // A non-nullable target first supplies its own null substitute. Only when that
                    // is null does Null.getNull build one, which needs the target to be a Column
                    // or the cast fails.
                    resultMap[out] = target[out].getNull();
                    if (resultMap[out] == null)
                    {
                        resultMap[out] = Null.getNull(
                                (Column) target[out], null);
                    }
                }
                else
                {
                    resultMap[out] = null;
                }
            }
            else
            {
                // A translator passed in takes precedence over this instance's own three-argument
                // translate.
                if (t != null)
                {
                    resultMap[out] = t.translate(o, source[in], target[out]);
                }
                else
                {
                    resultMap[out] = translate(o, source[in], target[out]);
                }
            }
        }
        return resultMap;
    }

    /**
     * Call {@link #applyMap(Object[], AbstractMapper, Translator)} with null
     * Translator object
     *
     * @param data
     *            data to be mapped. Raw data
     * @param factory
     *            map pairs
     *
     * @return mapped data.
     */
    public Object[] applyMap(Object[] data, AbstractMapper factory)
    {
        // With no translator given, this instance's translate(Object, IMapable, IMapable) handles
        // every non-null value.
        return applyMap(data, factory, null);
    }

    /**
     * Method for translating data object to new object with specific sqltype
     *
     * @param from
     *            raw data to be translated
     * @param source
     *            reference to the original data type
     * @param target
     *            reference to the target data type
     * @return By default, return the same data without any translation
     */
    public Object translate(Object from, IMapable source, IMapable target)
    {
        return from;
    }

    /**
     * Translate object o to String and use Base64 encoding
     *
     * @param o
     *            object to be translated
     * @return String object of o
     */
    public String toString(Object o)
    {
        String str = null;
        // Only these five types are encoded, from the bytes of their toString text in the platform
        // default charset. For example, Integer 42 encodes "42" as "NDI=". Every other input,
        // including null and Long, yields null.
        if (o instanceof String || o instanceof Integer || o instanceof Double
                || o instanceof Float || o instanceof Boolean)
        {
            str = Base64.encode(o.toString().getBytes());
        }
        else if (o instanceof byte[])
        {
            str = Base64.encode((byte[]) o);
        }
        return str;
    }

    /**
     * Translate object to another object. Try to use more proper type during
     * translating
     *
     * @param from
     *            object to be translated
     * @param type
     *            a type name resolved through {@link TypeMap}
     * @return an object having type type
     */
    public static Object translate(Object from, String type)
    {
        // The name becomes a java.sql.Types code, then the input's own class decides the source
        // type.
        int jdbcType = TypeMap.getJdbcType(type);
        return translate(from, jdbcType);
    }

    /**
     * Pre determined translate. This method will analize the input object data
     * type then do translation.
     *
     * @param from
     *            the object to be translated.
     * @param jdbcType
     *            jdbc type wanted
     * @return an object having type matching given jdbc type. If no valid type
     *         could be found, the from object would be returned.
     */
    public static Object translate(Object from, int jdbcType)
    {
        int sourceJdbcType;
        // The first matching check decides the source type. Long and BigInteger both map to
        // BIGINT, Character to CHAR and Float to FLOAT. Timestamp and Time extend java.util.Date
        // rather than java.sql.Date, so the Date check does not catch them.
        if (from instanceof String)
        {
            sourceJdbcType = Types.VARCHAR;
        }
        else if (from instanceof Integer)
        {
            sourceJdbcType = Types.INTEGER;
        }
        else if (from instanceof Long)
        {
            sourceJdbcType = Types.BIGINT;
        }
        else if (from instanceof Float)
        {
            sourceJdbcType = Types.FLOAT;
        }
        else if (from instanceof Double)
        {
            sourceJdbcType = Types.DOUBLE;
        }
        else if (from instanceof Character)
        {
            sourceJdbcType = Types.CHAR;
        }
        else if (from instanceof Date)
        {
            sourceJdbcType = Types.DATE;
        }
        else if (from instanceof Timestamp)
        {
            sourceJdbcType = Types.TIMESTAMP;
        }
        else if (from instanceof Time)
        {
            sourceJdbcType = Types.TIME;
        }
        else if (from instanceof Boolean)
        {
            sourceJdbcType = Types.BOOLEAN;
        }
        else if (from instanceof BigDecimal)
        {
            sourceJdbcType = Types.DECIMAL;
        }
        else if (from instanceof BigInteger)
        {
            sourceJdbcType = Types.BIGINT;
        }
        else
        {
            // can not be translated
            return from;
        }
        return translate(from, sourceJdbcType, jdbcType);
    }

    /**
     * Translate the whole value array. For those strong types, for example, a
     * String integer could not be treated as an int number except the special
     * handling.
     *
     * @param from
     *            the data to be translated
     * @param target
     *            the mappable array
     * @return data with translated strong type
     */
    public Object[] translate(Object[] from, IMapable[] target)
    {
        return from;
    }

    /**
     * Translate a object to another object with given source and target type.
     *
     * @param from
     *            data to be translated
     * @param sourceType
     *            source Jdbc SQL type of the data
     * @param targetType
     *            target Jdbc SQL type that the data to be translate to
     * @return new obj with target type that being translated from given
     *         sourceType
     */
    public static Object translate(Object from, int sourceType, int targetType)
    {
        if (from == null)
        {
            return null;
        }

        // Equal types return the very same instance with no class check, so a Long passed as
        // INTEGER to INTEGER stays a Long.
        if (sourceType == targetType)
        {
            return from;
        }

        // Because to starts as from, any target a branch does not list returns the input
        // unchanged.
        Object to = from;
        switch (sourceType)
        {
        case Types.CHAR:
            // source is a Character or String object
            if (from instanceof Character || from instanceof String)
            {
                // Numeric targets parse the trimmed text and let NumberFormatException reach the
                // caller. Only the date and timestamp cases catch their failures.
                switch (targetType)
                {
                case Types.CHAR:
                case Types.VARCHAR:
                    to = from.toString();
                    break;
                case Types.INTEGER:
                    to = new Integer(from.toString().trim());
                    break;
                case Types.BIGINT:
                    to = new BigInteger(from.toString().trim());
                    break;
                case Types.DECIMAL:
                    to = new BigDecimal(from.toString().trim());
                    break;
                case Types.FLOAT:
                    to = new Float(from.toString().trim());
                    break;
                case Types.DOUBLE:
                    to = new Double(from.toString().trim());
                    break;
                case Types.DATE:
                    try
                    {
                        to = Date.valueOf(from.toString().trim());
                    }
                    catch (Exception e2)
                    {
                        to = new Date(-1900, -1, 0);
                    }
                    break;
                case Types.TIMESTAMP:
                    try
                    {
                        String tt = from.toString().trim();
                        // Text without ':' is taken as a date only and gets a zero time appended,
                        // since Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form.
                        if(tt.indexOf(':') == -1){
                            tt += " 0:0:0.0";
                        }
                        to = Timestamp.valueOf(tt);
                    }
                    catch (Exception e2)
                    {
                        to = new Timestamp(-1900, -1, 0, 0, 0, 0, 0);
                    }
                    break;
                }
            }
            break;
        case Types.VARCHAR:
            // Every failure in this branch is caught below, so an unparsable string comes back as
            // the original String. Unlike the CHAR branch, the text is not trimmed for INTEGER,
            // BIGINT and DECIMAL, so " 12" stays a String for those targets.
            try
            {
                if (from instanceof String)
                {
                    String string = (String) from;
                    switch (targetType)
                    {
                    case Types.CHAR:
                    case Types.VARCHAR:
                        to = string;
                        break;
                    case Types.LONGVARCHAR:
                        to = string;
                        break;
                    case Types.INTEGER:
                        to = new Integer(string);
                        break;
                    case Types.LONGVARBINARY:
                        to = string.getBytes();
                        break;
                    case Types.CLOB:
                        to = new GenericClob(string.toCharArray());
                        break;
                    case Types.BLOB:
                        to = new GenericBlob(string.getBytes());
                        break;
                    case Types.BIGINT:
                        to = new BigInteger(string);
                        break;
                    case Types.DECIMAL:
                        to = new BigDecimal(string);
                        break;
                    case Types.FLOAT:
                        to = new Float(string);
                        break;
                    case Types.DOUBLE:
                        to = new Double(string);
                        break;
                    case Types.DATE:
                        to = Date.valueOf(from.toString().trim());
                        break;
                    case Types.TIMESTAMP:
                        String tt = from.toString().trim();
                        if(tt.indexOf(':') == -1){
                            tt += " 0:0:0.0";
                        }
                        to = Timestamp.valueOf(tt);
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // The stack trace is printed only in debug mode; otherwise the failure passes
                // silently.
                if (Debug.isDebug())
                {
                    e.printStackTrace();
                }
            }
            break;
        case Types.INTEGER:
            // source is an Integer or Long object
            Integer i = null;
            if (from instanceof Integer)
            {
                i = (Integer) from;
            }
            else if (from instanceof Long)
            {
                // A Long is narrowed with intValue, keeping only the low 32 bits, so 4294967297L
                // becomes 1.
                i = new Integer(((Long) from).intValue());
            }
            else
            {
                return from;
            }
            switch (targetType)
            {
            case Types.CHAR:
            case Types.VARCHAR:
                to = new String(i.toString());
                break;
            case Types.BIGINT:
                to = new BigInteger(i.toString());
                break;
            case Types.DECIMAL:
                to = new BigDecimal(i.doubleValue());
                break;
            case Types.FLOAT:
                to = new Float(i.floatValue());
                break;
            case Types.DOUBLE:
                to = new Double(i.doubleValue());
                break;
            // Numbers converted to DATE or TIMESTAMP here and in the numeric branches below are
            // read as milliseconds since the epoch.
            case Types.DATE:
                Date d = new Date(i.longValue());
                to = d;
                break;
            case Types.TIMESTAMP:
                Timestamp t = new Timestamp(i.longValue());
                to = t;
                break;
            }
            break;
        case Types.BIGINT:
            BigInteger bigint = null;
            if (from instanceof BigInteger)
            {
                bigint = (BigInteger) from;
            }
            else if (from instanceof Long)
            {
                bigint = new BigInteger(from.toString());
            }
            else
            {
                return from;
            }

            switch (targetType)
            {
            case Types.CHAR:
            case Types.VARCHAR:
                to = new String(bigint.toString());
                break;
            case Types.INTEGER:
                // intValue keeps only the low 32 bits of the BigInteger, as in the INTEGER branch.
                to = new Integer(bigint.intValue());
                break;
            case Types.DECIMAL:
                to = new BigDecimal(bigint);
                break;
            case Types.FLOAT:
                to = new Float(bigint.floatValue());
                break;
            case Types.DOUBLE:
                to = new Double(bigint.doubleValue());
                break;
            case Types.DATE:
                Date d = new Date(bigint.longValue());
                to = d;
                break;
            case Types.TIMESTAMP:
                Timestamp t = new Timestamp(bigint.longValue());
                to = t;
                break;
            }
            break;

        case Types.DECIMAL:
            // source is BigDecimal
            if (from instanceof BigDecimal)
            {
                BigDecimal d = (BigDecimal) from;
                switch (targetType)
                {
                case Types.CHAR:
                case Types.VARCHAR:
                    to = new String(d.toString());
                    break;
                case Types.BIGINT:
                    // longValue drops the fraction, so 12.9 becomes 12, and values outside the
                    // long range keep only their low 64 bits.
                    to = new BigInteger(Long.toString(d.longValue()));
                    break;
                case Types.INTEGER:
                    to = new Integer(d.intValue());
                    break;
                case Types.FLOAT:
                    to = new Float(d.floatValue());
                    break;
                case Types.DOUBLE:
                    to = new Double(d.doubleValue());
                    break;
                case Types.DATE:
                    Date dd = new Date(d.longValue());
                    to = dd;
                    break;
                case Types.TIMESTAMP:
                    Timestamp t = new Timestamp(d.longValue());
                    to = t;
                    break;
                }
            }
            break;
        case Types.FLOAT:
            // Float, Double and BigDecimal are all widened to a Double first, so every target
            // below works from that double value.
            Double f = null;
            if (from instanceof Float)
            {
                f = new Double((Float) from);
            }
            else if (from instanceof Double)
            {
                f = (Double) from;
            }
            else if (from instanceof BigDecimal)
            {
                f = new Double(((BigDecimal) from).doubleValue());
            }
            else
            {
                return from;
            }

            switch (targetType)
            {
            case Types.CHAR:
            case Types.VARCHAR:
                to = new String(f.toString());
                break;
            case Types.INTEGER:
                // intValue truncates toward zero, so -2.7 becomes -2.
                to = new Integer(f.intValue());
                break;
            case Types.BIGINT:
                to = BigInteger.valueOf(f.longValue());
                break;
            case Types.DECIMAL:
                to = new BigDecimal(f.doubleValue());
                break;
            case Types.DOUBLE:
                to = new Double(f.doubleValue());
                break;
            case Types.DATE:
                Date d = new Date(f.longValue());
                to = d;
                break;
            case Types.TIMESTAMP:
                Timestamp t = new Timestamp(f.longValue());
                to = t;
                break;
            }
            break;
        case Types.DOUBLE:
            // source is Double
            if (from instanceof Double)
            {
                Double dd = (Double) from;
                switch (targetType)
                {
                case Types.CHAR:
                case Types.VARCHAR:
                    to = new String(dd.toString());
                    break;
                case Types.BIGINT:
                    // longValue truncates the fraction toward zero before the BigInteger is built.
                    to = BigInteger.valueOf(dd.longValue());
                    break;
                case Types.INTEGER:
                    to = new Integer(dd.intValue());
                    break;
                case Types.FLOAT:
                    to = new Float(dd.floatValue());
                    break;
                case Types.DECIMAL:
                    to = new BigDecimal(dd.doubleValue());
                    break;
                case Types.DATE:
                    Date d = new Date(dd.longValue());
                    to = d;
                    break;
                case Types.TIMESTAMP:
                    Timestamp t = new Timestamp(dd.longValue());
                    to = t;
                    break;
                }
            }
            break;

        case Types.DATE:
            Date d = null;
            // Besides java.sql.Date, String, Long, Integer and Timestamp sources are accepted. Any
            // exception while building d returns from unchanged.
            try
            {
                if (from instanceof Date)
                {
                    d = (Date) from;
                }
                else if (from instanceof String)
                {
                    // Source type String
                    // from is a string containing sql date format
                    mirerix.util.Date dt = new mirerix.util.Date((String) from);
                    d = new Date(dt.getJavaDate().getTime());
                }
                else if (from instanceof Long)
                {
                    mirerix.util.Date dt = new mirerix.util.Date(((Long) from)
                            .longValue());
                    d = new Date(dt.getJavaDate().getTime());
                }
                else if (from instanceof Integer)
                {
                    mirerix.util.Date dt = new mirerix.util.Date(((Integer) from)
                            .intValue());
                    d = new Date(dt.getJavaDate().getTime());
                }
                else if (from instanceof Timestamp)
                {
                    long time = ((Timestamp) from).getTime();
                    d = new Date(time);
                }
                else
                {
                    return from;
                }
            }
            catch (Exception e)
            {
                return from;
            }

            // Numeric targets receive the millisecond value, and INTEGER keeps only its low 32
            // bits.
            switch (targetType)
            {
            case Types.CHAR:
            case Types.VARCHAR:
                mirerix.util.Date dt = new mirerix.util.Date();
                dt.setDate(d.getTime());
                to = dt.toStringDate();
                break;
            case Types.BIGINT:
                to = new BigInteger(new Long(d.getTime()).toString());
                break;
            case Types.INTEGER:
                to = new Integer(new Long(d.getTime()).intValue());
                break;
            case Types.FLOAT:
                to = new Float(new Long(d.getTime()).floatValue());
                break;
            case Types.DECIMAL:
                to = new BigDecimal(new Long(d.getTime()).doubleValue());
                break;
            case Types.DOUBLE:
                to = new Double(new Long(d.getTime()).doubleValue());
                break;
            case Types.DATE:
                // no need to handle, the original object is returned
                break;
            case Types.TIMESTAMP:
                Timestamp t = new Timestamp(d.getTime());
                to = t;
                break;
            }
            break;
        case Types.TIMESTAMP:
            // This branch casts without a check, so from must be a Timestamp here or a
            // ClassCastException reaches the caller.
            Timestamp tt = (Timestamp) from;
            switch (targetType)
            {
            case Types.CHAR:
            case Types.VARCHAR:
                mirerix.util.Date dt = new mirerix.util.Date();
                dt.setDate(tt.getTime());
                to = dt.toString();
                break;
            case Types.BIGINT:
                to = new BigInteger(Long.toString(tt.getTime()));
                break;
            case Types.INTEGER:
                to = new Integer(new Long(tt.getTime()).intValue());
                break;
            case Types.DECIMAL:
                to = new BigDecimal(tt.getTime());
                break;
            case Types.FLOAT:
                to = new Float(tt.getTime());
                break;
            case Types.DOUBLE:
                to = new Double(tt.getTime());
                break;
            case Types.DATE:
                Date d2 = new Date(tt.getTime());
                to = d2;
                break;
            }
            break;

        case Types.CLOB:
        case Types.BLOB:
        case Types.LONGVARCHAR:
        case Types.LONGVARBINARY:
            try
            {
                // The bytes are gathered first, then shaped into the target kind. Any exception in
                // this block is swallowed, and to keeps whatever it held.
                byte[] buffer = null;
                if (from instanceof Blob)
                {
                    Blob blob = (Blob) from;
                    try
                    {
                        // Blob positions start at 1 and the length is narrowed to int. A read
                        // failure gives an empty buffer instead of an exception.
                        buffer = blob.getBytes(1, (int) blob.length());
                    }
                    catch (Exception e1)
                    {
                        buffer = "".getBytes();
                    }
                }
                else if (from instanceof Clob)
                {
                    Clob clob = (Clob) from;
                    try
                    {
                        // Clob text is turned into bytes with the platform default charset. A read
                        // failure gives an empty buffer.
                        buffer = clob.getSubString(1, (int) clob.length())
                                .getBytes();
                    }
                    catch (Exception e2)
                    {
                        buffer = "".getBytes();
                    }
                }
                else if (from instanceof byte[])
                {
                    buffer = (byte[]) from;
                }
                else if (from instanceof char[])
                {
                    char[] c = (char[]) from;
                    buffer = new byte[c.length];
                    for (int j = 0; j < c.length; j++)
                    {
                        // Each char is narrowed to its low eight bits. 'A' (0x41) stays 0x41, but
                        // char 0x0141 also becomes 0x41.
                        buffer[j] = (byte) c[j];
                    }
                }
                else if (from instanceof String)
                {
                    buffer = ((String) from).getBytes();
                }

                // Only the four LOB kinds are produced here. Any other target leaves to as it was.
                switch (targetType)
                {
                case Types.LONGVARCHAR:
                    to = new String(buffer);
                    break;
                case Types.BLOB:
                    to = new GenericBlob(buffer);
                    break;
                case Types.LONGVARBINARY:
                    to = buffer;
                    break;
                case Types.CLOB:
                    // The bytes are decoded with the platform default charset before being wrapped
                    // as a Clob.
                    to = new GenericClob(new String(buffer).toCharArray());
                }
            }
            catch (Exception e)
            {
                // ignore exception, the original object is returned
            }
            break;
        }
        return to;
    }

    /**
     * Convert given array to Integer array. Original int value would be
     * preserved.
     *
     * @param integers
     *            int array to be converted to Integer[]
     * @return Integer[] object with the same values as original int[]
     */
    public final static Integer[] toArray(int[] integers)
    {
        Integer[] array = null;

        // A null array gives null back, not an empty array.
        if (integers == null)
        {
            array = null;
        }
        else
        {
            array = new Integer[integers.length];
            for (int i = 0; i < array.length; i++)
            {
                array[i] = new Integer(integers[i]);
            }
        }

        return array;
    }

    /**
     * Convert given array to int array. NullPointer exception might be
     * generated if any element of the given array has null value.
     *
     * @param integers
     *            Integer array to be converted to int[]
     * @return int[] object with the same values as original Integer[]
     */
    public final static int[] toArray(Integer[] integers)
    {
        int[] array = null;

        if (integers == null)
        {
            array = null;
        }
        else
        {
            array = new int[integers.length];
            for (int i = 0; i < array.length; i++)
            {
                // Auto-unboxing throws NullPointerException on a null element, and no partial
                // array is returned.
                array[i] = integers[i];
            }
        }

        return array;
    }
}
