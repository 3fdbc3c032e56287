package mirerix.android.location.tracker;

/**
 * Represents a country.
 */
public class Country {

    /**
     * The name of the country.
     */
    public String mCountryName = "";

    /**
     * The 2 letter ISO name of the country.
     */
    public String mCountryIso = "";

    /**
     * The dial prefix of the country.
     */
    public String mDialPrefix = "";
    
    /**
     * CountryHandler never sets this; it stays empty unless a caller fills it.
     */
    public String mPhoneNumber="";

}
