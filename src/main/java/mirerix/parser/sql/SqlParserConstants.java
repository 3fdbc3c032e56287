/*
 * Assigns a fixed number to each token kind a SQL lexer reports, and pairs each number with its
 * display text in tokenImage, which is indexed by that number.
 */
package mirerix.parser.sql;

/**
 * Token kinds and literal values.
 */
public interface SqlParserConstants {

  /**
   * Token kinds.
   */
  int EOF = 0;
  /**
   * Kinds 1 to 4 have images (space, carriage return, tab, newline) but no named constant, so the
   * named kinds resume at 5; tokenImage[5] is the plus sign.
   */
  int PLUS = 5;
  int MINUS = 6;
  int MULTIPLY = 7;
  int DIVIDE = 8;
  int EQ = 9;
  int GT = 10;
  int LT = 11;
  int GEQ = 12;
  int LEQ = 13;
  int NEQ = 14;
  int AND = 15;
  int OR = 16;
  int SELECT = 17;
  int TABLE = 18;
  int FROM = 19;
  int WHERE = 20;
  int ORDER = 21;
  int BY = 22;
  int COUNT = 23;
  int NOT = 24;
  int NULL = 25;
  int DATE = 26;
  int INSERT = 27;
  int INTO = 28;
  /**
   * FLOAT_TYPE is the float keyword with image "float"; the separate FLOAT kind, 58, has image
   * <FLOAT>.
   */
  int VALUES = 29;
  int UPDATE = 30;
  int SET = 31;
  int DELETE = 32;
  int DROP = 33;
  int VERIFY = 34;
  int CREATE = 35;
  /**
   * INTEGER's image is <INTEGER>, not a quoted keyword like the neighbouring type names.
   */
  int INTEGER = 36;
  int FLOAT_TYPE = 37;
  int DOUBLE = 38;
  int CHAR = 39;
  int VARCHAR = 40;
  int TIME = 41;
  int TIMESTAMP = 42;
  int BLOB = 43;
  int CLOB = 44;
  int PRIMARY = 45;
  int KEY = 46;
  int NUMBER = 47;
  int DNAME = 48;
  int NAME = 49;
  int LETTER = 50;
  int DIGIT = 51;
  int STRING = 52;
  int SQUOTE = 53;
  int COMMA = 54;
  int DOT = 55;
  int LPAR = 56;
  int RPAR = 57;
  int FLOAT = 58;
  int EXPONENT = 59;

  /**
   * DEFAULT is declared apart from the token kinds, so its 0 does not mean EOF even though the
   * values match.
   */
  int DEFAULT = 0;


  /**
   * Token literal names.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\r\"",
    "\"\\t\"",
    "\"\\n\"",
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
    "\"drop\"",
    "\"verify\"",
    "\"create\"",
    "<INTEGER>",
    "\"float\"",
    "\"double\"",
    "\"char\"",
    "\"varchar\"",
    "\"time\"",
    "\"timestamp\"",
    "\"blob\"",
    "\"clob\"",
    "\"primary\"",
    "\"key\"",
    "<NUMBER>",
    "<DNAME>",
    "<NAME>",
    "<LETTER>",
    "<DIGIT>",
    "<STRING>",
    "\"\\'\"",
    "<COMMA>",
    "<DOT>",
    "<LPAR>",
    "<RPAR>",
    "<FLOAT>",
    "<EXPONENT>",
  };

}
