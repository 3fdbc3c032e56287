package mirerix.parser.sqlall;

/**
 * The SQL/ALL parser; its token kinds are listed in ParserConstants. delta.TransactionLog only
 * holds an instance, so the class has no members of its own.
 */
public class Parser implements ParserConstants
{
}
