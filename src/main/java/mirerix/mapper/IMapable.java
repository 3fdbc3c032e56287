/*
 * Contract for mappable structures: clone, nullability and null value, name, equality, and
 * compatibility with another structure.
 */
package mirerix.mapper;

public interface IMapable
{	
  /** Must implement the Cloneable interface**/
  public abstract Object clone();
  public abstract boolean isNullable();
  public abstract Object getNull();
  public abstract boolean isMapable(IMapable aStructure);
  public abstract String getName();
  public abstract boolean equals(Object aStructure);
}
