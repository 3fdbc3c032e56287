/*
 * Keeps an ordered, duplicate-free list of mappers together with source and target resource names,
 * a lazily defaulted name, an attached bean and an optimize flag. add and the remove overloads
 * maintain a flag that records whether two mappers share the same source, and reverse consults
 * that flag. Lookups by name compare case-insensitively, and reverse only flips the mappers after
 * every precondition has passed. Subclasses supply validation, XML output and clone, and they
 * delegate to the protected clone helper to copy the shared state.
 */
package mirerix.mapper;

import java.util.Vector;

import mirerix.Bean;
import mirerix.Sync;
import mirerix.util.Date;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

public abstract class AbstractMappers extends Sync implements Cloneable
{
  /**
   * Holds AbstractMapper instances that are cast on every read, and clone also casts them to
   * IMapable, so each stored item must be both.
   */
  protected Vector mappers_ = new Vector();
  protected boolean externalMapper_ = false;
  private String name_ = null;
  /**
   * True once any two stored mappers have equal, non-null sources; add only ever sets it, while
   * the object-based and name-based removals recompute it.
   */
  private boolean hasOneToMany_ = false;
  private String sourceResourceName_ = null;
  private String targetResourceName_ = null;
  protected Bean bean_ = null;
  /**
   * Defaults to true until setOptimize changes it.
   */
  private boolean optimal_ = true;
  public static String XML_TAG;

  public AbstractMappers()
  {
  }

  public AbstractMappers( XMLParser parser ) 
  throws XMLParserException, XMLParserException 
  {
  }

  public abstract boolean isConsistent();

  public abstract String toXML();

  public String getSourceResourceName()
  {
    return sourceResourceName_;
  }

  public boolean isExternal()
  {
    return externalMapper_;
  }

  public String getTargetResourceName()
  {
    return targetResourceName_;
  }

  public void setSourceResourceName( String name )
  {
    sourceResourceName_ = name;
  }

  public void setTargetResourceName( String name )
  {
    targetResourceName_ = name;
  }

  public abstract Object clone();

  /**
   * Copies the name, one-to-many flag, resource names and external flag into the given instance,
   * then replaces its list with per-item clones, so the two lists share no mapper objects.
   */
  protected Object clone( AbstractMappers mappers )
  {
    mappers.name_ = name_;
    mappers.hasOneToMany_ = hasOneToMany_;
    mappers.sourceResourceName_ = sourceResourceName_;
    mappers.targetResourceName_ = targetResourceName_;
    mappers.externalMapper_ = externalMapper_;
    // The target's list is cleared first so that items already in it do not survive alongside the
    // cloned ones.
    mappers.mappers_.clear();

    for ( int i = 0; i < mappers_.size(); i++ )
    {
      IMapable item = (IMapable)mappers_.get( i );
      Object value = item.clone();
      mappers.mappers_.add( i, value );
    }

    return mappers;
  }

  /**
   * Runs the subclass validation in its shallow form, with deep set to false.
   */
  public final boolean verify( Sync source, Sync target )
  throws ValidationException 
  {
    return validate( source, target, false );
  }

  public abstract boolean validate( Sync source, Sync target, boolean deep )
  throws ValidationException;

  /**
   * Compares the new mapper's source against each stored source; a null stored source never counts
   * as a match.
   */
  private boolean checkOneToMany( AbstractMapper m )
  {
    for ( int i = 0; i < mappers_.size(); i++ )
    {
      Object element = ((AbstractMapper)mappers_.get( i )).getSource();
      if ( element != null && element.equals( m.getSource() ) )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks every pair i < j, so a list of n mappers costs about n²/2 comparisons; with fewer than
   * two mappers it returns false.
   */
  private boolean checkAnyOneToMany()
  {
    for ( int i = 0; i < mappers_.size(); i++ )
    {
      Object source = ((AbstractMapper)mappers_.get( i )).getSource();
      for ( int j = i + 1; j < mappers_.size(); j++ )
      {
        if ( source != null && source.equals( ((AbstractMapper)mappers_.get( j )).getSource() ) )
        {
          return true;
        }
      }
    }
    return false;
  }

  public boolean add( AbstractMapper newMapper )
  {
    boolean added;
    // Duplicates are detected with AbstractMapper.equals, so adding an equal mapper twice returns
    // false and leaves the list unchanged.
    if ( hasEntry( newMapper ) )
    {
      added = false;
    }
    else
    {
      // The one-to-many check runs before the add; otherwise the new mapper would match its own
      // source.
      hasOneToMany_ = hasOneToMany_ || checkOneToMany( newMapper );
      added = mappers_.add( newMapper );
    }
    return added;
  }

  /**
   * Sizes must match and each of the other set's mappers must be present here, with order ignored.
   * Because the parameter type is AbstractMappers, this is an overload that is picked only when
   * the argument's static type is AbstractMappers.
   */
  public boolean equals( AbstractMappers mappers )
  {
    if ( size() == mappers.size() )
    {
      for ( int i = 0; i < mappers.size(); i++ )
      {
        AbstractMapper mapper = mappers.get( i );
        if ( !hasEntry( mapper ) )
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public String getName()
  {
    // The default is computed on first read; if setting it fails, name_ stays null and the next
    // call tries again.
    if ( name_ == null )
    {
      setDefaultMappersName();
    }
    return name_;
  }

  public final void setName( String name )
  throws MapperException
  {
    // Accepts one or more letters, digits, underscores, hyphens, periods or dollar signs, so
    // "db1-db2.mappers" passes while "db 1" or an empty string throws.
    String possibleNames = "[a-zA-Z0-9_\\-\\.\\$]+";
    if ( !name.matches( possibleNames ) )
    {
      throw new MapperException( "[MAPPER.NAME] Invalid mapper name (" +
          name + "). " +
          "Mapper names can only have alphanumeric values, period character " +
      "and dollar sign." );
    }
    else
    {
      name_ = name;
    }
  }

  public boolean canReverse()
  {
    // An empty set cannot be reversed; otherwise every mapper must report that it can be reversed.
    if ( mappers_ != null && size() != 0 )
    {
      for ( int i = 0; i < size(); i++ )
      {
        AbstractMapper mapper = get( i );
        if ( !mapper.canReverse() )
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  protected void setDefaultMappersName()
  {
    try
    {
      String s1 = getSourceResourceName();
      String s2 = getTargetResourceName();
      String name;
      // With source "crm" and target "erp" the name becomes "crm-erp.mappers"; if either is null,
      // a compact date string is used instead.
      if ( s1 != null && s2 != null )
      {
        name = s1 + "-" + s2 + ".mappers";
      }
      else
      {
        Date date = new Date();
        name = date.toStringCompact();
      }
      setName( name );
    }
    catch ( Exception e )
    {
      // If a resource name contains characters the setName pattern rejects, the exception is only
      // printed and the name stays unset.
      e.printStackTrace();
    }
  }

  public boolean reverse()
  {
    // All checks (reversibility, uniqueness of every mapper, no shared sources) finish before any
    // mapper is reversed, so a false result leaves the whole set untouched.
    if ( canReverse() )
    {
      int i;
      for ( i = 0; i < mappers_.size(); i++ )
      {
        AbstractMapper mapper = (AbstractMapper)mappers_.get( i );
        if ( !mapper.isUnique() )
        {
          return false;
        }
      }

      if ( !hasOneToMany() )
      {
        for ( i = 0; i < mappers_.size(); i++ )
        {
          AbstractMapper mapper = (AbstractMapper)mappers_.get( i );
          mapper.reverse();
        }

        return true;
      }

      return false;
    }
    return false;
  }

  public final boolean hasEntry( AbstractMapper mapper )
  {
    for ( int i = 0; i < mappers_.size(); i++ )
    {
      AbstractMapper storedMapper = (AbstractMapper)mappers_.get( i );
      if ( storedMapper.equals( mapper ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares names case-insensitively, as do get(String) and hasSource.
   */
  public boolean hasEntry( String mapperName )
  {
    for ( int i = 0; i < mappers_.size(); i++ )
    {
      AbstractMapper mapper = (AbstractMapper)mappers_.get( i );
      if ( mapper.getName().equalsIgnoreCase( mapperName ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first mapper whose name matches case-insensitively, or null when none does.
   */
  public AbstractMapper get( String mapperName )
  {
    AbstractMapper mapper;
    for ( int i = 0; i < mappers_.size(); i++ )
    {
      mapper = (AbstractMapper)mappers_.get( i );
      if ( mapper.getName().equalsIgnoreCase( mapperName ) )
      {
        return mapper;
      }
    }
    return null;
  }

  public boolean hasSource( String sourceName )
  {
    for ( int i = 0; i < mappers_.size(); i++ )
    {
      AbstractMapper mapper = (AbstractMapper)mappers_.get( i );
      if ( mapper.getSourceName().equalsIgnoreCase( sourceName ) )
      {
        return true;
      }
    }
    return false;
  }

  public boolean remove( AbstractMapper mapper )
  {
    // Removes the first stored mapper equal to the argument, then rescans every remaining pair to
    // recompute the one-to-many flag.
    boolean b = mappers_.remove( mapper );
    hasOneToMany_ = checkAnyOneToMany();
    return b;
  }

  public boolean remove( String nameSource, String nameTarget )
  {
    for ( int i = 0; i < size(); i++ )
    {
      AbstractMapper mapper = get( i );
      // Only the first mapper whose source and target names both match case-insensitively is
      // removed.
      if ( mapper.sourceName_.equalsIgnoreCase( nameSource ) &&
          mapper.targetName_.equalsIgnoreCase( nameTarget ) )
      {
        remove( i );
        return true;
      }
    }
    return false;
  }

  public void remove( int i )
  {
    mappers_.remove( i );
  }

  public boolean remove( String mapperName )
  {
    boolean remove;
    for ( int i = 0; i < size(); i++ )
    {
      AbstractMapper mapper = (AbstractMapper)mappers_.get( i );
      // Unlike hasEntry(String) and get(String), this match is case-sensitive.
      if ( mapper.getName().equals( mapperName ) )
      {
        remove = remove( mapper );
        hasOneToMany_ = checkAnyOneToMany();
        return remove;
      }
    }
    return false;
  }

  public int size()
  {
    return mappers_.size();
  }

  public AbstractMapper get( int i )
  {
    return (AbstractMapper)mappers_.get( i );
  }

  public boolean hasOneToMany()
  {
    return hasOneToMany_;
  }

  public void attachBean( Bean bean )
  {
    bean_ = bean;
  }

  public Bean getBean()
  {
    return bean_;
  }

  public final boolean isOptimized()
  {
    return optimal_;
  }

  public final void setOptimize( boolean yes )
  {
    optimal_ = yes;
  }
}
