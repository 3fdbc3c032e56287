package mirerix;

/**
 * An index pair of a mapping: the position of a source value and the position it goes to in the
 * target.
 */
public class Pair
{
  /** Index of the source value. */
  public int Source;

  /** Index of the target slot. */
  public int Target;
}
