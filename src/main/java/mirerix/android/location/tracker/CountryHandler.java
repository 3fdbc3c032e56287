package mirerix.android.location.tracker;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mirerix.android.attendance.R;

/**
 * Loads the list of countries along with country phone prefixes.
 */
public class CountryHandler {

    /**
     * Key of the country iso code.
     */
    private static final String ATTR_ISO = "iso";

    /**
     * Key of the country phone prefix.
     */
    private static final String ATTR_TEL = "tel";



    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static CountryHandler sInstance = null;


    private Context mContext = null;

    /**
     * A list of all country names.
     */
    private ArrayList<String> countryNameList = new ArrayList<String>();
    
    /**
     * A full list of all supported countries. Both name and iso are available.
     */
    private ArrayList<Country> mCountries = new ArrayList<Country>();

    /**
     * A full list of all supported country iso's.
     */
    private String mCountryIsoList[];
    private String mDialprefixList[];


    /**
     * Reads the raw JSON once. Read or parse errors are only printed, so the lists can end up
     * empty or partial but are never null.
     */
    private CountryHandler(Context context) {
        mContext = context.getApplicationContext();
        
        

        /* read JSON from res/raw/countries.json */
        final Resources resources = mContext.getResources();
        final InputStream inputStream = resources.openRawResource(R.raw.countries);
        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];
        try {
            final Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        final String jsonString = writer.toString();
        // Starts as an empty array so that a parse failure yields zero countries instead of a null
        // array.
        JSONArray jsonArray = new JSONArray();
        try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // The arrays are sized to the raw entry count. Entries that are not objects are skipped,
        // which leaves null slots, so array indices follow JSON positions while mCountries and
        // countryNameList shift down past each skipped entry.
        mCountryIsoList = new String[jsonArray.length()];
        mDialprefixList = new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            Country country = new Country();

            country.mCountryIso = jsonObject.optString(ATTR_ISO);
            country.mDialPrefix = jsonObject.optString(ATTR_TEL);
            // The name is rendered in the device's language, so the same iso gives different names
            // under different locales.
            country.mCountryName = getCountryName(jsonObject.optString(ATTR_ISO));
            mCountries.add(country);
            mCountryIsoList[i] = country.mCountryIso;
            mDialprefixList[i] = country.mDialPrefix;
            countryNameList.add(country.mCountryName);

        }
    }

    /**
     * Initializes a static instance of this class and preloads all countries. <p/> This method
     * should be called once from any activity which uses any functionality of this class.
     * 
     * @param context The context of the caller.
     */
    public static CountryHandler getInstance(Context context) {
        // Only the first context is kept; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new CountryHandler(context);
        }

        return sInstance;
    }

    /**
     * Retrieves the list of country names pre-loaded from the JSON file.
     * 
     * @return The list of country names.
     */
    public ArrayList<String> getCountryNameList() {
        // Returns the internal list itself, so changes made by callers affect every user of the
        // shared instance.
        return countryNameList;
    }
 
    /**
     * Returns the list of loaded countries.
     */
    public ArrayList<Country> getmCountries() {
        return mCountries;
    }

    /**
     * Retrieves the complete list of country iso's loaded from the JSON file.
     * 
     * @return The iso list as an array.
     */
    public String[] getmCountryIsoAsArray() {
        // Returns the internal array. It may hold null slots for skipped JSON entries.
        return mCountryIsoList;
    }
    
    public String[] getmDialprefixList()
    {
    	return mDialprefixList;
    }
  

  
    /**
     * @return The Country object for the specified index
     */
    public Country getCountryByPosition(int index) {
        // Index follows mCountries order, which is the JSON order with skipped entries removed. An
        // index out of range throws IndexOutOfBoundsException.
        return mCountries.get(index);
    }
    
    /**
     * 
     * @param iso the two letter country iso code
     * @return the Country object for the specified iso
     */
    public Country getCountryByIso(String iso) {
    	Country country=null;
    	for(int i=0;i<mCountries.size();i++) {
    		 country=mCountries.get(i);
    		if(country.mCountryIso.equals(iso))
    		return country;
    	}
		return null;
    	
    }
    
    /**
     * 
     * @param prefix the dial prefix of the country
     * @return the Country object for the specified Country Code
     */
    public Country getCountryByPrefix(String prefix) {
    	Country country=null;
    	for(int i=0;i<mCountries.size();i++) {
    		 country=mCountries.get(i);
    		if(country.mDialPrefix.equals(prefix))
    		return country;
    	}
		return null;
    	
    }

    /**
     * @return the index of the country defined by one of its iso's
     */
    public int getCountryPositionByIso(String iso) {
    	// Returns 0 when no iso matches, which cannot be told apart from a match on the first
    	// country.
    	int position=0;
    	for(int i=0;i<mCountries.size();i++) {
    		Country country=mCountries.get(i);
    		if(country.mCountryIso.equals(iso)) {
    			position=i;
    			break;
    		}
        }
    	return position;
        
    }

    /**
     * Retrieves the default country based on the locale.
     * 
     * @return the default country by 2 letter ISO code.
     */
    public String getDefaultCountryIso() {
        // This is the region of the current default locale. It may be empty when that locale has
        // no region.
        return Locale.getDefault().getCountry();
    }
    
    /**
     * This function will Convert country iso to country name.
     * 
     * @return String value of country name
     */
    private String getCountryName(String isoCode) {
        // getDisplayCountry names the country in the default locale's language; for example, "DE"
        // gives "Germany" under an English locale.
        Locale loc = new Locale(Locale.getDefault().getDisplayLanguage(), isoCode);
        return loc.getDisplayCountry().trim();
    }
    
    
}
