package mirerix.mapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mirerix.Bean;
import mirerix.Pair;
import mirerix.Sync;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * This is an abstract class that defines the nature of a mapper. 
 * The mapper should provide a way for mapping of source and target.
 * The abstract take care of all the default implementation of the 
 * mapper.
 */
public abstract class AbstractMapper extends Sync implements Cloneable 
{   
    /**
     * Default constructor.
     */
    public AbstractMapper()
    {
        // The names stay null here, so setDefaultMapperName throws until both names are set.
        externalMapper_ = true;
    }    
    /**
     * A constructor that takes in the source and target objects.
     * @param source 
     * @param target
     */
    public AbstractMapper(Object source, Object target) 
    {
        this.source_ = source;
        this.target_ = target;
        // These defaults make the default mapper name "source$target.mapper".
        this.sourceName_ = "source";
        this.targetName_ = "target";
    }    
    /**
     * A constructor that takes in a XML parser that has been loaded 
     * with a xml text.
     * @param parser
     * @throws XMLParserException
     */
    public AbstractMapper(XMLParser parser) 
    throws XMLParserException 
    {
    }   
    /**
     * Convert the mapper into XML text format.
     * @return
     */
    public abstract String toXML();
    /**
     * A cloning mechanism. Only the top Object instance is cloned,
     * not the mapping contents.
     * @return
     */
    public Object clone()
    {
        // The copy is shallow. The clone shares hash_ and restricted_ with the original, so add,
        // clear and restrict through either one affect both. Use copy for separate contents.
        try { return super.clone(); }
        catch(CloneNotSupportedException ex) { return null; }
    }    
    /**
     * Returns true if the mapper is for external use. Otherwise,
     * the value is false.
     * @return
     */
    public boolean isExternal()
    {
        return this.externalMapper_;
    }    
    /**
     * Auto mapping function that map the source and target objects.
     * Different way of performing automatic mapping can be implemented
     * in derived classes.
     * @return
     * @throws MapperException
     */
    public abstract boolean autoMap() throws MapperException;    
    /**
     * A method that call to validate all the mapping.
     * @param source 
     * @param target
     * @param external
     * @return
     * @throws ValidationException
     */
    public abstract boolean validate(Sync source, 
        Sync target, boolean external) throws ValidationException;    
    /**
     * A method that validate all the mapping.
     * @param source 
     * @param target
     * @return
     * @throws ValidationException
     */
    public final boolean verify(Sync source, 
        Sync target) throws ValidationException
    {
        return this.validate(source, target, false);
    }    
    /**
     * Returns the cause message of the last validation.
     * @return
     */
    public final String getMessage()
    {
        return cause_;
    }    
    /**
     * Check whether a mapper entry has a given target IMappable
     * object.
     * @param m
     * @return
     */
    public boolean hasTarget(IMapable m)
    {
        // the table values are vectors of targets, so each one is searched
        for(Enumeration e = hash_.elements(); e.hasMoreElements();)
        {
            // Each table value is a Vector of targets, and contains compares them with equals.
            Vector v = (Vector)e.nextElement();
            if(v.contains(m))
                return true;
        }
        return false;
    }    
    /**
     * Check whether a mapper entry has a given target name.
     * @param s
     * @return
     */
    public boolean hasTarget(String s)
    {
        IMapable aimapable[] = this.getMappedValues();
        for(int i = 0; i < aimapable.length; i++)
            if(aimapable[i].getName().equalsIgnoreCase(s))
                return true;

        return false;
    }    
    /**
     * Set the default mapper name. This method ensures both the 
     * source and target names are not {@code null}. Then only create the
     * default mapper name.
     * @throws MapperException 
     */
    protected void setDefaultMapperName() throws MapperException
    {
        String ss = this.getSourceName();
        String ss1 = this.getTargetName();
        if(ss == null)
            throw new MapperException("[MAPPER.NAME]" +
                " Attempt to set a null name to a source IMapable.");
        if(ss1 == null)
            throw new MapperException("[MAPPER.NAME]" +
                " Attempt to set a null name to a target IMapable.");
        // For example, names "People" and "Users" give "People$Users.mapper". The result must pass
        // setName, so a name with a space makes this throw.
        String s2 = ss + "$" + ss1 + ".mapper";
        setName(s2);
    }    
    /**
     * This method check if the given instance IMappable
     * exists as a source in the mapper.
     * @param m 
     * @return
     */
    public boolean hasSource(IMapable m)
    { 
        for(Enumeration e = this.hash_.keys(); e.hasMoreElements();)
        {
            IMapable m1 = (IMapable)e.nextElement();
            if(m.equals(m1))
                return true;
        }
        return false;
    }    
    /**
     * This method returns the IMappable source found in the mapper
     * with the given source name.
     *
     * @param s
     * @return
     */
    public IMapable getSourceMapable(String s)
    {
        Enumeration enumeration = this.hash_.keys();
        IMapable m;
        while(enumeration.hasMoreElements()) 
        {
            m = (IMapable)enumeration.nextElement();
            // Matching ignores case. If two sources differ only in case, the one returned depends
            // on hashtable order.
            if(s.equalsIgnoreCase(m.getName())) return m;
        }
        return null;
    }    
    /**
     * This method returns the IMappable target found in the mapper
     * with the given target name.
     * 
     * @param s
     * @return
     */
    public IMapable getTargetMapable(String s)
    {
        // A null name returns null instead of failing in equalsIgnoreCase.
        if(s == null) return null;
        IMapable aimapable[] = getMappedValues();
        if(aimapable == null || aimapable.length == 0)
            return null;
        for(int i = 0; i < aimapable.length; i++)
        {
            if(aimapable[i].getName().equalsIgnoreCase(s)) 
                return aimapable[i];
        }
        return null;
    }    
    /**
     * This method check if the given source name
     * exists as a source in the mapper.
     * 
     * @param s
     * @return
     */
    public boolean hasSource(String s)
    {
        for(Enumeration e = hash_.keys(); e.hasMoreElements();)
        {
            IMapable m = (IMapable)e.nextElement();
            if(s.equalsIgnoreCase(m.getName()))
                return true;
        }
        return false;
    }    
    /**
     * This method set the name of the mapper.
     * The name may only contain alphanumeric characters, underscore,
     * hyphen, period and dollar sign.
     * @param s
     * @throws MapperException
     */
    public final void setName(String s) throws MapperException
    {
        String s1 = "[a-zA-Z0-9_\\-\\.\\$]+";
        // The whole string must match, so "" and "a b" are rejected, while "People$Users.mapper"
        // is accepted.
        if(!s.matches(s1)) 
        {
            throw new MapperException("[MAPPER.NAME] Invalid mapper name ("+s+
                "). Mapper names can only have alphanumeric values" +
                ", period character and dollar sign.");
        }
        else
        {
            mapperName_ = s;
            return;
        }
    }    
    /**
     * Returns the current name of the mapper.
     * 
     * @return
     */
    public final String getName()
    {
        return mapperName_;
    }    
    /**
     * This method add a source and target mapping pair using
     * the given IMappable.
     * If either IMappable is {@code null}, an exception is raised.
     * 
     * @param src
     * @param tgt
     * @return
     * @throws MapperException
     */
    public boolean add(IMapable src, IMapable tgt) throws MapperException
    {
        // Both missing sides are listed in one message, which is reported through error before the
        // exception is thrown.
        if(src == null || tgt == null)
        {
            String s = "";
            if(src == null) s += "Source IMapable cannot be null. ";
            if(tgt == null) s += "Target IMapable cannot be null. ";
            this.error(s);
            throw new MapperException("@MAPPER.ADD=" + s);
        }
        // Duplicates are checked first, then compatibility, then restriction. Each failure only
        // warns and returns false. Duplicates are detected by name through hasEntry.
        if(hasEntry(src, tgt))
            warning("Source and target entry exist.");
        else
        if(!isMapable(src, tgt))
            warning("The mapping is incompatible.");
        else
        if(isRestricted(src.getName()) || isRestricted(tgt.getName())){
            warning("Cannot map restricted mapable.");
        }else
        {
            // One source can hold many targets. Its vector is created the first time the source is
            // added.
            Vector v = (Vector)hash_.get(src);
            if(v == null)
            {
                v = new Vector();
                hash_.put(src, v);
            }
            v.add(tgt);
            return true;
        }
        return false;
    }    
    /**
     * This method returns the IMappable possibly be
     * mapped from a source to this target.
     *
     * @param target
     * @return
     */
    public final IMapable getMappedSource(IMapable target)
    {
        Enumeration e = hash_.keys();
        while(e.hasMoreElements()) 
        {
            IMapable m = (IMapable)e.nextElement();
            Vector v = (Vector)hash_.get(m);
            for(int i = 0; i < v.size(); i++)
                if(target.equals(v.get(i))) return m;
        }
        return null;
    }    
    /**
     * This method clears all the mapping contents in the mapper,
     * including any restriction.
     */
    public final void clear()
    {
        hash_.clear();
        // Restrictions are cleared along with the mapping entries.
        clearRestriction();
    }    
    /**
     * This method returns all the mapped source IMappable.
     * 
     * @return
     */
    public IMapable[] getMappedSources()
    {
        Vector v = new Vector();
        Enumeration e = hash_.keys();
        while(e.hasMoreElements()) 
        {
            IMapable m = (IMapable)e.nextElement();
            v.add(m);
        }
        return (IMapable[])v.toArray(new IMapable[v.size()]);
    }
    /**
     * This method returns {@code true} if the mapper
     * supports the reverse mapping. Otherwise, returns {@code false}.
     * 
     * @return {@code true} if the mapper has a reverse mapping, otherwise
     *      {@code false}.
     */
    public boolean canReverse()
    {
        // Reversal needs a unique mapping so that each target gets exactly one source back.
        return this.isUnique();
    }    
    /**
     * This method returns {@code true} if the mapper
     * supports the reverse mapping and the processing is successful.
     * Otherwise, returns {@code false} if the the process fails.
     * 
     * @return {@code true} if the mapper has a reverse mapping, otherwise
     *      {@code false}.
     */
    public boolean reverse()
    {
        if(canReverse())
        {
            // The objects and names are swapped together so that getSource and getSourceName stay
            // consistent after reversal.
            Object temp = target_;
            target_ = source_;
            source_ = temp;
            String s = targetName_;
            targetName_ = sourceName_;
            sourceName_ = (String)s;
            Hashtable hash = new Hashtable();
            Enumeration e = hash_.keys();
            while(e.hasMoreElements()) 
            {
                IMapable source = (IMapable)e.nextElement();
                Vector v = (Vector)hash_.get(source);
                // Only the first target of each source is kept. If two sources shared a target,
                // the one put last would win, which isUnique is expected to rule out.
                IMapable target = (IMapable)v.get(0);
                Vector newv = new Vector();
                newv.add(source);
                hash.put(target, newv);
            }
            hash_ = hash;
            return true;
        }
        return false;
    }
    /**
     * This method returns all target IMapable list with
     * the given source IMapable.
     * 
     * @param sm 
     * @return
     */
    public IMapable[] get(IMapable sm)
    {
        Vector v = null;
        for (Enumeration e = hash_.keys(); e.hasMoreElements();) 
        {
            IMapable element = (IMapable)e.nextElement();
            // Sources are matched by exact, case-sensitive name, unlike hasSource(String). A
            // source with no entry gives null, not an empty array.
            if(element.getName().equals(sm.getName())) {
                v = (Vector)hash_.get(element);
                break;
            }
        }
        return (v == null) ? null : (IMapable[])v.toArray(new IMapable[v.size()]);
    }    
    /**
     * This method return true if a source is mapable
     * to a target.
     * 
     * @param source 
     * @param target
     * @return
     */
    public boolean isMapable(IMapable source, IMapable target)
    {
        // This base check only rejects null. Subclasses can override it to add type rules.
        return (source == null || target == null) ? false : true;
    }    
    /**
     * Mapping map. Obtain the index of the mapping as pair(s).
     * @return
     */
    public Pair[] getIndexMap()
    {
        // Both arrays come from the same table read back to back. Hashtable enumerates keys and
        // elements in the same order, so the indexes line up. For example, with A mapped to [x,y]
        // and B to [z], and A enumerated first, the result is (0,0), (0,1), (1,2).
        IMapable[] targets = getMappedValues();
        IMapable[] sources = getMappedSources();
        Pair[] map = new Pair[targets.length];
        // loop through all the mapped values
        for(int i = 0; i < targets.length; i++)
        {
            IMapable tMapable = targets[i];
            IMapable sMapable = getMappedSource(tMapable);
            // loop through all the sources
            for(int j = 0; j < sources.length; j++)
            {                            
                // Each target's source is a key of the table, so every slot is filled.
                if(sources[j].equals(sMapable))
                {
                    map[i] = new Pair();
                    map[i].Source = j;
                    map[i].Target = i;
                }
            }
        }
        return map;
    }    
    /**
     * Given a Pair, return an array of a single pair
     * IMapable mapping. If the pair indexes are out of range,
     * {@code null} is returned.
     * @param pair
     * @return
     */
    public IMapable[] getPair(Pair pair)
    {
        IMapable[] targets = getMappedValues();
        IMapable[] sources = getMappedSources();
        // These indexes stay meaningful only while the mapping is unchanged since getIndexMap was
        // called.
        if(pair.Source < sources.length && pair.Target < targets.length)
            return new IMapable[] {sources[pair.Source], targets[pair.Target]};
        else
            return null;
    }    
    /**
     * This method returns all the possible target IMappable.
     * 
     * @return
     */
    public final IMapable[] getMappedValues()
    {
        Vector map = new Vector();
        Enumeration e = hash_.elements();
        while(e.hasMoreElements()) 
        {
            Vector mapped = (Vector)e.nextElement();
            // This flattens every target list. A target mapped from two sources appears twice.
            for(int i = 0; i < mapped.size(); i++)
                map.add(mapped.get(i));
        }
        return (IMapable[])map.toArray(new IMapable[map.size()]);
    }    
    /**
     * Returns the source object of this mapper.
     * @return
     */
    public final Object getSource()
    {
        return source_;
    }
    /**
     * Set the source IMappable name.
     * @param s
     */
    public final void setSourceName(String s)
    {
        sourceName_ = s;
    }
    /**
     * Set the target IMappable name.
     * @param s
     */
    public final void setTargetName(String s)
    {
        targetName_ = s;
    }    
    /**
     * Set the source object.
     * @param source
     */
    public final void setSource(Object source)
    {
        source_ = source;
    }    
    /**
     * Returns the target object of this mapper.
     * @return
     */
    public final Object getTarget()
    {
        return target_;
    }    
    /**
     * Set the target object
     * @param target
     */
    public final void setTarget(Object target)
    {
        target_ = target;
    }    
    /**
     * This method returns true if the source and target
     * are related.
     * 
     * @param i
     * @param j
     * @return
     */
    public final boolean hasEntry(IMapable i, IMapable j)
    {
        if(i == null || j == null) return false;
        IMapable[] map = get(i);
        // An unknown source, or one whose name differs in case, is never related.
        if (map == null) return false;
        for (int n = 0; n < map.length; n++) 
        {
            IMapable m = map[n];
            // Targets are compared by name ignoring case, so a differently cased duplicate still
            // counts as an existing entry.
            if (m.getName().equalsIgnoreCase(j.getName()))
                return true;
        }
        return false;
    }    
    /**
     * This method returns true if one mapper equals to another.
     * 
     * @param mapper
     * @return
     */
    public boolean equals(AbstractMapper mapper)
    {
        // This overloads equals(Object) rather than overriding it, so collections and hashtables
        // do not use it. Order does not matter. Mapper name, restrictions and attached objects are
        // not compared.
        if(this.getSourceName().equals(mapper.getSourceName()) && 
            this.getTargetName().equals(mapper.getTargetName()))
        {
            IMapable[] sources1 = this.getMappedSources();
            IMapable[] sources2 = mapper.getMappedSources();
            if(sources1.length == sources2.length)
            {
                for (int i = 0; i < sources1.length; i++) 
                {
                    IMapable s1 = sources1[i];
                    IMapable s2 = null;
                    boolean found = false;
                    for (int j = 0; j < sources2.length; j++) 
                    {
                        s2 = sources2[j];
                        if(s1.equals(s2)) 
                        {
                            found = true;
                            break;
                        }
                    }
                    if(!found) return false;

                    // list of related targets
                    IMapable[] targets1 = this.get(s1);
                    // s2 is the source that matched s1, so both target lists belong to the same
                    // logical source.
                    IMapable[] targets2 = mapper.get(s2);

                    if(targets1.length != targets2.length) return false;
                    for (int k = 0; k < targets1.length; k++) 
                    {
                        IMapable t1 = targets1[k];
                        found = false;

                        for (int t = 0; t < targets2.length; t++) 
                        {
                            IMapable t2 = targets2[t];
                            if(t1.equals(t2))
                            {
                                found = true;
                                break;
                            }
                        }

                        if(!found) return false;
                    }                    
                }
                return true;
            }
            else return false;
        }
        else return false;        
    }    
    /**
     * This method defines how an object is copied.
     * 
     * @param mapper
     */
    protected void copy(AbstractMapper mapper)
    {
        sourceName_ = mapper.sourceName_;
        targetName_ = mapper.targetName_;
        mapperName_ = mapper.mapperName_;
        externalMapper_ = mapper.externalMapper_;    
        // Each source and target is cloned so the two mappers do not share mapables. Entries are
        // added to the existing table without clearing it. restricted_, bean_, source_ and target_
        // are not copied.
        for (Enumeration e = mapper.hash_.keys(); e.hasMoreElements();) 
        {
            IMapable m = (IMapable)e.nextElement();
            Object key = m.clone();
            Vector v = (Vector)mapper.hash_.get(m);
            Vector values = new Vector();
            for (int i = 0; i < v.size(); i++)
            {
                IMapable item = (IMapable)v.get(i);
                Object value = item.clone();
                values.add(i, value);
            }
            hash_.put(key, values);
        }
        cause_ = mapper.cause_;
    }
    /**
     * Returns the source name of the mapper.
     * @return
     */
    public String getSourceName()
    {
        return sourceName_;
    }
    /**
     * Returns the target name of the mapper.
     * @return
     */
    public String getTargetName()
    {
        return targetName_;
    }
    /**
     * Restrict a IMappable using its name.
     * @param name
     */
    public void restrict(String name)
    {
        // Names are kept unique ignoring case. A null name counts as restricted and is never
        // stored.
        if(!isRestricted(name))
            restricted_.add(name);
    }
    /**
     * Returns {@code true} if the given name is restricted.
     * @param name
     * @return
     */
    public boolean isRestricted(String name)
    {
        if(name == null) return true;
        for (int i = 0; i < restricted_.size(); i++) 
        {
            String restricted = (String)restricted_.get(i);
            if(restricted.equalsIgnoreCase(name))
                return true;
        }
        return false;
    }
    /**
     * Clear all restrction.
     */
    public void clearRestriction()
    {
        restricted_.clear();
    }
    /**
     * Returns an array of names that have been restricted.
     * @return
     */
    public String[] getRestricted()
    {
        if(restricted_.size() == 0) return new String[0];
        // This returns a new array, so changing it does not affect the restrictions.
        return (String[])restricted_.toArray(new String[0]);
    }
    /**
     * Check if a mapper maintains consistency between the source and
     * target values.
     * @return
     */
    public abstract boolean isConsistent();    
    /**
     * Check if a mapper maintains uniqueness between the source and
     * target values. 
     * @return
     */
    public abstract boolean isUnique();    
    /**
     * Attach a bean to this mapper.
     * @param bean
     */
    public void attachBean(Bean bean)
    {
        bean_=bean; 
    }
    /**
     * Obtains the attached bean.
     * @return
     */
    public Bean getBean() { return bean_; }    
    /**
     * Removes one mapping entry.
     * @param source 
     * @param target
     * @return  True if the removal is a success. Otherwise, false.
     */
    public abstract boolean remove(IMapable source, IMapable target);    
    /**
     * The cause message of the last validation.
     */
    protected String cause_ = "";
    /**
     * An attached bean.
     */
    protected Bean bean_ = null;
    /**
     * A hashtable base the mapping implementation.
     */
    protected Hashtable hash_ = new Hashtable();
    /**
     * Assigned mapper name.
     */
    protected String mapperName_ = "default";
    /**
     * A vector of strings for the restricted names.
     */
    protected Vector restricted_ = new Vector();
    /**
     * The source name of the mapper.
     */
    protected String sourceName_;
    /**
     * The target name of the mapper.
     */
    protected String targetName_;
    /**
     * The source object of the mapper.
     */
    protected Object source_ = null;
    /**
     * The target object of the mapper.
     */
    protected Object target_ = null;
    /**
     * The external mapper flag.
     */
    protected boolean externalMapper_ = true;
}
