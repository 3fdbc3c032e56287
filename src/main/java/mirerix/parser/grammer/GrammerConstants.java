/*
 * Maps each token kind of the grammar language to an integer and, through tokenImage, to a
 * printable image.
 */
package mirerix.parser.grammer;

/**
 * This class defines the relationship between literal string and integer token kind.
 */
public interface GrammerConstants {

  /**
   * The kind numbers index tokenImage directly. EOF is 0 and tokenImage[0] is "<EOF>"; AND is 6
   * and tokenImage[6] is the quoted "and". Kinds 1 to 5 have images (space, CR, tab, LF and the
   * empty string) but no named constant.
   */
  public static final int EOF = 0;
  public static final int AND = 6;
  public static final int OR = 7;
  public static final int PLUS = 8;
  public static final int MINUS = 9;
  public static final int STAR = 10;
  public static final int DIVIDE = 11;
  public static final int EQ = 12;
  public static final int GT = 13;
  public static final int LT = 14;
  public static final int GEQ = 15;
  public static final int LEQ = 16;
  public static final int NEQ = 17;
  public static final int VARCHAR = 18;
  public static final int TIME = 19;
  public static final int TIMESTAMP = 20;
  public static final int INTEGER = 21;
  public static final int CHAR = 22;
  public static final int DATE = 23;
  public static final int BOOLEAN = 24;
  public static final int BYTE = 25;
  public static final int FLOAT = 26;
  public static final int DOUBLE = 27;
  public static final int BLOB = 28;
  public static final int CLOB = 29;
  public static final int OBJECT = 30;
  /**
   * END and START have the images ";}" and "%{", the same delimiters GrammerSegment uses to cut
   * grammar blocks out of text.
   */
  public static final int END = 31;
  public static final int START = 32;
  public static final int NUMBER = 33;
  public static final int NAME = 34;
  public static final int LETTER = 35;
  public static final int DIGIT = 36;
  public static final int SQUOTE = 37;
  public static final int STRING = 38;
  public static final int COMMA = 39;
  public static final int DOT = 40;
  public static final int LPAR = 41;
  public static final int RPAR = 42;
  public static final int LCURL = 43;
  public static final int RCURL = 44;
  public static final int LBRAC = 45;
  public static final int RBRAC = 46;
  public static final int PERCENT = 47;
  public static final int SEMICOLON = 48;
  public static final int FLOAT_GRAMMER = 49;
  public static final int EXPONENT = 50;

  /**
   * DEFAULT shares the value 0 with EOF, so a value of 0 on its own does not tell which of the two
   * is meant.
   */
  public static final int DEFAULT = 0;

  /**
   * Entries must stay in kind order because an image is looked up by its kind number; adding a
   * kind means adding its image at the matching position.
   */
  public static final String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\r\"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\"",
    "\"and\"",
    "\"or\"",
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
    "\"varchar\"",
    "\"time\"",
    "\"timestamp\"",
    "\"int\"",
    "\"char\"",
    "\"date\"",
    "\"boolean\"",
    "\"byte\"",
    "\"float\"",
    "\"double\"",
    "\"blob\"",
    "\"clob\"",
    "\"object\"",
    "\";}\"",
    "\"%{\"",
    "<NUMBER>",
    "<NAME>",
    "<LETTER>",
    "<DIGIT>",
    "\"\\\'\"",
    "<STRING>",
    "<COMMA>",
    "<DOT>",
    "<LPAR>",
    "<RPAR>",
    "<LCURL>",
    "<RCURL>",
    "<LBRAC>",
    "<RBRAC>",
    "<PERCENT>",
    "<SEMICOLON>",
    "<FLOAT_GRAMMER>",
    "<EXPONENT>",
  };

}
