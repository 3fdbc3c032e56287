/*
 * Maps each token kind the SQL lexer can produce to an int code. tokenImage holds the printable
 * form of each kind at the index equal to its code, for use in messages. Codes 1 to 5 (space,
 * carriage return, tab, newline, colon) have images but no named constant here.
 */
package mirerix.parser.sqlall;

/* Token literal values and constants. */

public interface ParserConstants {

  /** End of File. */
  int EOF = 0;
  /**
   * Operator codes 6 to 15 follow tokenImage order; for example, tokenImage[GEQ] is index 13, the
   * quoted ">=".
   */
  int PLUS = 6;
  int MINUS = 7;
  int MULTIPLY = 8;
  int DIVIDE = 9;
  int EQ = 10;
  int GT = 11;
  int LT = 12;
  int GEQ = 13;
  int LEQ = 14;
  int NEQ = 15;
  int AND = 16;
  int OR = 17;
  /**
   * Keyword codes 18 to 43 have the lowercase keyword text as their images.
   */
  int SELECT = 18;
  int TABLE = 19;
  int FROM = 20;
  int WHERE = 21;
  int ORDER = 22;
  int BY = 23;
  int COUNT = 24;
  int NOT = 25;
  int NULL = 26;
  int DATE = 27;
  int INSERT = 28;
  int INTO = 29;
  int VALUES = 30;
  int UPDATE = 31;
  int SET = 32;
  int DELETE = 33;
  int VERIFY = 34;
  int CREATE = 35;
  int INTEGER1 = 36;
  int INTEGER2 = 37;
  int CHAR = 38;
  int VARCHAR = 39;
  int TIME = 40;
  int TIMESTAMP = 41;
  int PRIMARY = 42;
  int KEY = 43;
  /**
   * From here on, most images are in angle brackets, naming a token class rather than fixed text;
   * SQUOTE is the exception, with a literal single quote as its image.
   */
  int NUMBER = 44;
  int DNAME = 45;
  int INT = 46;
  int NAME = 47;
  int LETTER = 48;
  int DIGIT = 49;
  int STRING = 50;
  int SQUOTE = 51;
  int COMMA = 52;
  int COLON = 53;
  int DOT = 54;
  int LPAR = 55;
  int RPAR = 56;
  int FLOAT = 57;
  int EXPONENT = 58;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\r\"",
    "\"\\t\"",
    "\"\\n\"",
    "\":\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"=\"",
    "\">\"",
    "\"<\"",
    "\">=\"",
    "\"<=\"",
    "\"!=\"",
    "\"and\"",
    "\"or\"",
    "\"select\"",
    "\"table\"",
    "\"from\"",
    "\"where\"",
    "\"order\"",
    "\"by\"",
    "\"count\"",
    "\"not\"",
    "\"null\"",
    "\"date\"",
    "\"insert\"",
    "\"into\"",
    "\"values\"",
    "\"update\"",
    "\"set\"",
    "\"delete\"",
    "\"verify\"",
    "\"create\"",
    "\"int\"",
    "\"integer\"",
    "\"char\"",
    "\"varchar\"",
    "\"time\"",
    "\"timestamp\"",
    "\"primary\"",
    "\"key\"",
    "<NUMBER>",
    "<DNAME>",
    "<INT>",
    "<NAME>",
    "<LETTER>",
    "<DIGIT>",
    "<STRING>",
    "\"\\\'\"",
    "<COMMA>",
    "<COLON>",
    "<DOT>",
    "<LPAR>",
    "<RPAR>",
    "<FLOAT>",
    "<EXPONENT>",
  };

}
