/*
 * Maps lower-case product identifiers to their usual network ports. The string constants name each
 * product MireRix can target, and getDefaultPort compares a caller's product string with a subset
 * of them, ignoring case, to pick a port.
 */
package mirerix.database;

/**
 * Provides a list of the databases which MireRix currently supports. This is
 * used primarily for convenience.
 */

public final class SupportedDatabase
{

    /**
     * getDefaultPort compares against these values. Products listed here that have no port in that
     * lookup, such as ACCESS or SQLITE, fall through to the zero result.
     */
    public static final String ACCESS = "access";
    public static final String BACKUP = "backup";
    public static final String BERKLEYDB = "berkleydb";
    public static final String BINARY = "binary";
    public static final String DB2 = "db2";
    public static final String DERBY = "derby";
    public static final String ENTERPRISEDB = "enterprisedb";
    public static final String EXCEL = "excel";
    public static final String FILEMAKER = "filemaker";
    public static final String FIREBIRD = "firebird";
    public static final String FRONTBASE = "frontbase";
    public static final String GENERIC = "generic";
    public static final String HSQL = "hsql";
    public static final String INFORMIX = "informix";
    public static final String INGRES = "ingres";
    public static final String INTERBASE = "interbase";
    public static final String MAXDB = "maxdb";
    public static final String MSSQL = "mssql";
    public static final String MYSQL = "mysql";
    public static final String OPENBASE = "openbase";
    public static final String ORACLE = "oracle";
    public static final String PEER = "peer";
    public static final String POINTBASE = "pointbase";
    public static final String POSTGRES = "postgres";
    public static final String SQLANYWHERE = "sqlanywhere";
    public static final String SQLITE = "sqlite";
    public static final String SYBASE_ASE = "sybase";
    public static final String TEXT = "text";
    public static final String TEXTSQL = "textsql";
    public static final String TIMESTEN = "timesten";
    public static final String XBASE = "xbase";


    /** Returns the default port of the product, or a single 0 if it is unknown. */
     public final static int[] getDefaultPort(String product)
     {
          // The chain checks each product in turn and stops at the first match, ignoring case, so
          // "MySQL" yields {3306}. Some products share a port: INTERBASE and FIREBIRD both give
          // 3050, and INFORMIX and DERBY both give 1527. Any other name, including an empty
          // string, reaches new int[1], whose only element defaults to 0. A null product throws
          // NullPointerException because equalsIgnoreCase is called on it. Each call builds a
          // fresh array, so a caller may change it without affecting later results.
          return (product.equalsIgnoreCase(MYSQL))? new int[]{3306}:
             (product.equalsIgnoreCase(SYBASE_ASE))? new int[]{5000}:
                (product.equalsIgnoreCase(MSSQL))? new int[]{1433}:
                   (product.equalsIgnoreCase(ORACLE))? new int[]{1521}:
                      (product.equalsIgnoreCase(POSTGRES))? new int[]{5432}:
                         (product.equalsIgnoreCase(DB2))? new int[]{50000}:
                            (product.equalsIgnoreCase(INFORMIX))? new int[]{1527}:
                               (product.equalsIgnoreCase(SQLANYWHERE))? new int[]{2638}:
                                  (product.equalsIgnoreCase(INTERBASE))? new int[]{3050}:
                                     (product.equalsIgnoreCase(FIREBIRD))? new int[]{3050}:
                                        (product.equalsIgnoreCase(HSQL))? new int[]{9001}:
                                           (product.equalsIgnoreCase(POINTBASE))? new int[]{9092}:
                                              (product.equalsIgnoreCase(DERBY))? new int[]{1527}:
                                                 (product.equalsIgnoreCase(MAXDB))? new int[]{7210}:
                                                    (product.equalsIgnoreCase(ENTERPRISEDB))? new int[]{5444}:
                                                       new int[1];
     }


}
