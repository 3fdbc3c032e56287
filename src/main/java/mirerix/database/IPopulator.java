/*
 * Populator contract: setSql takes mapped columns and returns an int, and populate returns a
 * boolean.
 */
package mirerix.database;

import mirerix.mapper.IMapable;

public abstract interface IPopulator
{
  public abstract int setSql(IMapable[] paramArrayOfIMapable)
    throws PopulatorException;

  public abstract boolean populate()
    throws PopulatorException;
}
