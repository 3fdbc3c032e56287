/*
 * Holds sync settings as string entries in one Properties map, read and written through typed
 * accessors. The default constructor writes a factory value for most keys through the setters, and
 * the XML constructor runs it first and then overlays what the parsed profile supplies. Boolean
 * getters compare the stored text with "true" ignoring case, and integer getters parse it, each
 * with its own fallback when a key is absent. A filter is kept as its XML text and rebuilt on
 * every read, and toXML exports the whole map through UtilityBean.
 */
package mirerix.database;

import java.util.Properties;

import mirerix.MirerixException;
import mirerix.bean.UtilityBean;
import mirerix.util.SerialVersionUID;
import mirerix.xml.XMLParser;

/**
 * Contains all relevant settings pertaining to a sync. Settings are held as
 * properties and can be exported to, and retrieved from, XML. The class
 * initializes with the factory settings. Users of this class can easily
 * initialize from a factory setting by executing the default constructor.
 */

public class SyncProfile
{

    /** {@value} */
    public static final String XML_TAG = "profile";


    public static final long serialVersionUID = SerialVersionUID.GENERATE(SyncProfile.class);

    /**
     * Every setting is held here as text, with booleans stored as "true" or "false" from yes+"".
     * apply replaces this reference with a copy, so any key the other profile lacks disappears
     * from this one.
     */
    private Properties properties_ = new Properties();


    public SyncProfile()
    {
        // Each setter call stores an explicit key, so a fresh profile reports these values rather
        // than the getters' fallbacks. For example, deltasync is set to true and fetcherchunk to
        // 1000, while their fallbacks are false and 10000. The "scheduled" key is not set here, so
        // isScheduled reads false through its fallback.
        setAutocommit(false);
        setBidirectional(false);
        setCreateTable(false);
        setCreateAllTable(false);
        setDeltaFetchSize(1000);
        setDeltaSync(true);
        setFetcherChunkSize(1000);
        setInstance("");
        setLockTable(false);
        setMapperName("");
        setMixer("");
        setRealTime(false);
        setRetry(false);
        setRollback(false);
        setScheduleName("");
        setSnapshot(false);
        setSourceKey("");
        setTargetKey("");
        setValidation(true);
        // A null filter is stored as an empty string, which getFilter turns back into null.
        setFilter(null);
    }


    /** Starts from the factory settings and overlays the properties read from the XML profile. */
    public SyncProfile(String profile) throws Exception
    {
        // Calling this() first means any key the XML omits keeps its factory value, while keys it
        // supplies overwrite that value through putAll.
        this();
        UtilityBean bean_ = new UtilityBean(new XMLParser(profile));
        // Values arrive as text, so a non-numeric fetchsize or fetcherchunk only fails later, when
        // the matching getter's Integer.parseInt throws NumberFormatException.
        properties_.putAll(bean_.getProperties());
    }


    public void apply(SyncProfile profile)
    {
        // Cloning gives this profile its own table, so later setters on either profile do not
        // reach the other. The stored values are immutable strings, so a shallow copy is enough.
        this.properties_ = (Properties) profile.properties_.clone();
    }


    public void setFilter(Filter filter)
    {
        try
        {
            // Properties rejects null values, so an absent filter becomes an empty string, the
            // same text getFilter treats as no filter.
            properties_.setProperty("filter", (filter == null)? "": filter.toXML());
        }
        catch (MirerixException e)
        {
            // The checked serialization failure is rethrown unchecked with its cause, so this
            // setter declares no exception.
            throw new IllegalArgumentException("filter cannot be serialized", e);
        }
    }


    public Filter getFilter()
    {
        String xml_ = properties_.getProperty("filter", null);
        Filter filter_;
        // Blank or whitespace-only text means no filter. Anything else is parsed anew, so each
        // call returns a separate Filter instance.
        if (xml_ == null || xml_.trim().length() == 0)
        {
            filter_ = null;
        }
        else
        {
            try
            {
                filter_ = new Filter(new XMLParser(xml_));
            }
            catch (Exception e)
            {
                throw new IllegalStateException("stored filter cannot be parsed", e);
            }
        }
        return filter_;
    }


    public boolean hasFilter()
    {
        // This parses the stored XML in full, so a corrupt filter throws IllegalStateException
        // here rather than returning false.
        return this.getFilter() != null;
    }


    public boolean isBidirectional()
    {
        // Only the text "true", in any case, reads as true; a value such as "yes" or "1" loaded
        // from XML reads as false.
        return properties_.getProperty("bidirectional", "false").equalsIgnoreCase("true");
    }


    public void setBidirectional(boolean yes)
    {
        properties_.setProperty("bidirectional", yes+"");
    }


    public boolean isSnapshot()
    {
        return properties_.getProperty("snapshot", "false").equalsIgnoreCase("true");
    }


    public void setSnapshot(boolean yes)
    {
        properties_.setProperty("snapshot", yes+"");
    }


    public boolean isAutocommit()
    {
        return properties_.getProperty("autocommit", "false").equalsIgnoreCase("true");
    }


    public void setAutocommit(boolean yes)
    {
        properties_.setProperty("autocommit", yes+"");
    }


    public boolean isLockTable()
    {
        return properties_.getProperty("locktable", "false").equalsIgnoreCase("true");
    }


    public void setLockTable(boolean yes)
    {
        properties_.setProperty("locktable", yes+"");
    }


    public boolean isRetry()
    {
        return properties_.getProperty("retry", "false").equalsIgnoreCase("true");
    }


    public void setRetry(boolean yes)
    {
        properties_.setProperty("retry", yes+"");
    }


    public boolean isRollback()
    {
        return properties_.getProperty("rollback", "false").equalsIgnoreCase("true");
    }


    public void setRollback(boolean yes)
    {
        properties_.setProperty("rollback", yes+"");
    }


    /**
     * This flag is stored under "creatable". The all-tables variant below uses the separate key
     * "allcreatable", so the two flags are independent.
     */
    public boolean isCreateTable()
    {
        return properties_.getProperty("creatable", "false").equalsIgnoreCase("true");
    }


    public void setCreateTable(boolean create)
    {
        properties_.setProperty("creatable", create+"");
    }


    public boolean isCreateAllTable()
    {
        return properties_.getProperty("allcreatable", "false").equalsIgnoreCase("true");
    }


    public void setCreateAllTable(boolean create)
    {
        properties_.setProperty("allcreatable", create+"");
    }


    public boolean isDeltaSync()
    {
        return properties_.getProperty("deltasync", "false").equalsIgnoreCase("true");
    }


    public void setDeltaSync(boolean yes)
    {
        properties_.setProperty("deltasync", yes+"");
    }


    public int getFetcherChunkSize()
    {
        // The 10000 fallback applies only when the key is missing; a default-constructed profile
        // holds 1000.
        return Integer.parseInt(properties_.getProperty("fetcherchunk", "10000"));
    }


    public void setFetcherChunkSize(int size)
    {
        properties_.setProperty("fetcherchunk", size+"");
    }


    public int getDeltaFetchSize()
    {
        return Integer.parseInt(properties_.getProperty("fetchsize", "1000"));
    }


    public void setDeltaFetchSize(int size)
    {
        properties_.setProperty("fetchsize", size+"");
    }


    public String getMixer()
    {
        return properties_.getProperty("mixer", "");
    }


    public void setMixer(String name)
    {
        // Null is normalized to an empty string because Properties cannot hold null, and the empty
        // string is what hasMapper and the other has-checks treat as unset.
        name = (name == null)? "": name;
        properties_.setProperty("mixer", name);
    }


    public boolean isValidated()
    {
        return properties_.getProperty("validation", "false").equalsIgnoreCase("true");
    }


    public void setValidation(boolean yes)
    {
        properties_.setProperty("validation", yes+"");
    }


    public boolean isRealTime()
    {
        return properties_.getProperty("realtime", "false").equalsIgnoreCase("true");
    }


    public void setRealTime(boolean yes)
    {
        properties_.setProperty("realtime", yes+"");
    }


    public String getSourceKey()
    {
        return properties_.getProperty("sourcekey", "");
    }


    public void setSourceKey(String key)
    {
        key = (key == null)? "": key;
        properties_.setProperty("sourcekey", key);
    }


    public boolean hasSourceKey()
    {
        String key = this.getSourceKey();
        // A key set to null was stored as "", so it counts as absent here as well.
        return key != null && !key.equals("");
    }


    public String getTargetKey()
    {
        return properties_.getProperty("targetkey", "");
    }


    public void setTargetKey(String key)
    {
        key = (key == null)? "": key;
        properties_.setProperty("targetkey", key);
    }


    public boolean hasTargetKey()
    {
        String key = this.getTargetKey();
        return key != null && !key.equals("");
    }


    public String getScheduleName()
    {
        return properties_.getProperty("schedulename", "");
    }


    public boolean hasSchedule()
    {
        String scheduleName = this.getScheduleName();
        // This checks only the schedule name. The separate "scheduled" flag written by useSchedule
        // is read by isScheduled and is not consulted here.
        return scheduleName != null && !scheduleName.equals("");
    }


    public void useSchedule(boolean use)
    {
        properties_.setProperty("scheduled", use+"");
    }


    public boolean isScheduled()
    {
        return properties_.getProperty("scheduled", "false").equalsIgnoreCase("true");
    }


    public void setScheduleName(String name)
    {
        name = (name == null)? "": name;
        properties_.setProperty("schedulename", name);
    }


    public String getInstance()
    {
        return properties_.getProperty("instance", "");
    }


    public void setInstance(String instance)
    {
        instance = (instance == null)? "": instance;
        properties_.setProperty("instance", instance);
    }


    public boolean hasInstance()
    {
        String instance = this.getInstance();
        return instance != null && !instance.equals("");
    }


    public String getMapperName()
    {
        return properties_.getProperty("mapper", "");
    }


    public void setMapperName(String name)
    {
        name = (name == null)? "": name;
        properties_.setProperty("mapper", name);
    }


    public boolean hasMapper()
    {
        String mapper = this.getMapperName();
        return mapper != null && !mapper.equals("");
    }


    /**
     * Returns the profile's settings as an XML bean.
     */
    public String toXML() throws MirerixException
    {
        // The anonymous subclass's instance initializer sets the tag to "bean" before any
        // properties are attached, so the output element is "bean" rather than XML_TAG.
        UtilityBean u_ = new UtilityBean()
        {

            {
                this.setTag("bean");
            }
        };
        u_.setProperties(properties_);
        return u_.toXML();
    }

}
