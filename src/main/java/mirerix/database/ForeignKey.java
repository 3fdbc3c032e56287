/*
 * Holds one foreign-key reference: its constraint name, the referenced table and key column, and
 * integer update and delete rule codes. toString gives "table.key", and clone copies every field
 * into a new instance.
 */
package mirerix.database;

public class ForeignKey
  implements Cloneable
{
  public String fkName_;
  public String refPK_;
  public String refTableName_;
  public int updateRule_;
  public int deleteRule_;

  public ForeignKey(String fkname, String refpk, String reftable, int updaterule, int deleterule)
  {
    this.fkName_ = fkname;
    this.refPK_ = refpk;
    this.refTableName_ = reftable;
    this.updateRule_ = updaterule;
    this.deleteRule_ = deleterule;
  }

  public String toString() {
    return this.refTableName_ + "." + this.refPK_;
  }

  public Object clone()
  {
    return new ForeignKey(this.fkName_, this.refPK_, this.refTableName_, this.updateRule_, this.deleteRule_);
  }
}
