/*
 * Loads a preference screen from a subclass's resource, copies stored values into a Properties
 * map, and calls methods named in preference summaries when those preferences change. onCreate
 * strips a "$$method" suffix from each top-level summary into callbacks_. It then copies the
 * preferences file named by getPrefName into settings_ and pushes those values into check-box and
 * text preferences. Between onResume and onPause, onSharedPreferenceChanged looks the changed key
 * up in callbacks_ and invokes that method reflectively on this fragment. A true result records
 * the new value in settings_.
 */
package mirerix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import mirerix.android.attendance.R;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public abstract class SettingsFragmentWidget extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private Properties settings_ = new Properties();
	
	private class CallbackEntry {
		String method;
		Preference pref;
	}
	
	private Hashtable<String, CallbackEntry> callbacks_ = new Hashtable<String, CallbackEntry>();
	
	/**
	 * For example, "Server address $$onServer" leaves the summary "Server address " and registers
	 * onServer under the preference's key. A later entry with the same key replaces the earlier
	 * one. Returns false when no "$$" is present.
	 */
	private boolean registerCallback(Preference sp, String summary){
		int n = summary.indexOf("$$");
		
		if(n >= 0){
			String callback = summary.substring(n+2).trim();
			sp.setSummary(summary.substring(0, n));
		
			CallbackEntry entry = new CallbackEntry();
			entry.method = callback;
			entry.pref = sp;
			
			String key = sp.getKey();
			callbacks_.put(key, entry);
			return true;
		}else{
			return false;
		}
	}
	
	private void savePreferences(){
		SharedPreferences sharedPref = getActivity().getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPref.edit();
		
		for(Object oKey : settings_.keySet()){
			String key = (String) oKey;
			if(key == null) continue;
			String value = (String) settings_.get(key);
			e.putString(key, value);
		}
	}
	
	/**
	 * Searches only the screen's direct children, not nested groups, and returns null when no key
	 * matches.
	 */
	protected Preference getPreference(String key){
		PreferenceScreen p = getPreferenceScreen();
		
		for(int i=0;i<p.getPreferenceCount();i++){
			Preference pp = p.getPreference(i);
			if(key.equals(pp.getKey())){
				return pp;
			}
		}
		
		return null;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Load the preferences from an XML resource
        addPreferencesFromResource(getPreferenceResourceId());      
        
        // Defaults always come from R.xml.pref_general, whatever the subclass resource is. With
        // false, they are applied only if defaults were never set before.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_general, false);
        
        PreferenceScreen p = getPreferenceScreen();
        for(int i=0;i<p.getPreferenceCount();i++){
        	Preference pp = p.getPreference(i);
        	if(pp.getSummary() != null){
        		String summary = pp.getSummary().toString();
        		registerCallback(pp, summary);
        	}
        }
        
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
		if(sharedPref == null) return;
		settings_.putAll(sharedPref.getAll());
		// Keys with no matching preference are skipped, because a null pref matches neither
		// instanceof test.
		for(Iterator<Object> iter = settings_.keySet().iterator();iter.hasNext();){
			String key = (String) iter.next();
			String value = (String) settings_.get(key);
			
			if(value == null) continue;
			
			Preference pref = getPreference(key);
			// A check box becomes checked when the stored text is "true", ignoring case. Each
			// change is committed through the preference's editor.
			if(pref instanceof CheckBoxPreference){
				((CheckBoxPreference) pref).setChecked(value.equalsIgnoreCase("true"));
				((CheckBoxPreference) pref).getEditor().commit();
			}else if(pref instanceof EditTextPreference){
				((EditTextPreference) pref).setText(value);
				((EditTextPreference) pref).getEditor().commit();				
			}
		}
    }
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("")) {
            Preference connectionPref = findPreference(key);
            connectionPref.setSummary(sharedPreferences.getString(key, ""));
        }else{
        	// The callback receives the preference. Only a Boolean true commits and stores the
        	// value as a string, for example Boolean true becomes "true". Failures appear in an
        	// error dialog.
        	if(callbacks_.containsKey(key)){
        		CallbackEntry entry = callbacks_.get(key);
        	
        		try {
        			Object out = Util.invoke(this, entry.method, new Object[]{entry.pref});
					if(out instanceof Boolean){
						boolean b = (boolean) out;
						if(b){
							entry.pref.getEditor().commit();
							settings_.put(key, String.valueOf(sharedPreferences.getAll().get(key)));
						}
					}
				} catch (Exception e) {
					Dialogs.openError(getActivity(), e.getLocalizedMessage());
				}
        	}
        }
    }
	
	public Properties getSettings(){
		return settings_;
	}
	
	protected abstract int getPreferenceResourceId();
	
	@Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the fragment is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
	
	/**
	 * The file name is the runtime class's fully qualified name, so each subclass keeps its own
	 * file.
	 */
	public String getPrefName(){
		return getClass().getName();
	}
}
