/*
 * Lists downloadable country maps grouped by continent, lets the user check or uncheck them, and
 * downloads, installs or deletes the matching Mapsforge .map files. The static table MAPS is
 * filled from a bundled download.json resource by load, which re-reads it only when the table is
 * empty or a reload is asked for. The static helpers and the activity share MAPS; it is keyed by
 * country id, but rows are looked up by display name through getMapIdFromName. onCreate builds
 * continent nodes, then country rows whose state comes from the SQLite map table after files
 * failing validation are dropped. download starts or cancels one DownloaderAsyncTask, which
 * streams each zipped map into OUTPUT_DIR, reports progress to the views and records the file
 * through updateDatabase.
 */
package mirerix.android.location.offline;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.reader.MapFile;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.android.widget.ExpandableListWidget;
import mirerix.android.widget.ListWidget;
import mirerix.file.FileSystem;
import mirerix.logic.IMap;
import mirerix.logic.sqlite.SqliteMap;
import mirerix.util.Date;
import mirerix.util.Util;

import welronia.visualization.Dialogs;

public class DownloadMapActivity extends Activity
{
	public static final String EXTRA_COUNTRIES = "countries";
	public static final String EXTRA_INITIAL_POSITION = "initial-position";

	/**
	 * Shared catalog keyed by CountryId; a reload overwrites entries with the same id but never
	 * removes others.
	 */
	public static Hashtable<String, MapEntry> MAPS = new Hashtable<String, MapEntry>();
	
	/**
	 * Throws when the country has no catalog entry instead of returning false; otherwise it checks
	 * only that OUTPUT_DIR/<Filename>.map exists, not the database row.
	 */
	public static boolean hasMap(String country) throws MirerixException
	{
		load(false);
		MapEntry entry = MAPS.get(country);
		if (entry == null)
			throw new MirerixException("No map database was found.");
		String filename = entry.Filename + ".map";
		String outputFilePath = MapsforgeWidget.OUTPUT_DIR + "/" + filename;
		return FileSystem.fileExists(outputFilePath);
	}

	/**
	 * Returns null for an unknown country, unlike hasMap, which throws.
	 */
	public static MapEntry getEntry(String country) throws MirerixException
	{
		load(false);
		return MAPS.get(country);
	}

	/** Copy the map of specified country from asset to local machine;
	 * after copying, it updates the database to mark that it is downloaded. 
	 * @note if no map entry is known for the country, a MirerixException is thrown.
	 * @param mw
	 * @param country
	 * @param makeDefault if set to true, new map would be selected as primary (current) map
	 * @throws MirerixException
	 */
	public static void copyFromAssetts(final MapsforgeWidget mw, String country, final boolean makeDefault) throws MirerixException
	{
		load(false);
		final MapEntry mapEntry = MAPS.get(country);
		if (mapEntry == null)
			throw new MirerixException("No map database was found.");
		final String filename = mapEntry.Filename + ".map";
		String assetFilePath = MapsforgeWidget.MAP_DIR + "/" + filename;
		final String outputFilePath = MapsforgeWidget.OUTPUT_DIR + "/" + filename;
		// The task handed to QuickUtil.copyFileAsset has an empty doInBackground; its
		// onPostExecute holds the follow-up work of sizing the file, writing the row and
		// optionally switching the widget to the new map.
		QuickUtil.copyFileAsset(mw.getContext(), "Installing", "Installing map for " + country, assetFilePath, outputFilePath, true, new AsyncTask() {
			@Override
			protected void onPostExecute(Object result)
			{
				try {
					// Size is taken from the installed file, so the row stores the bytes actually
					// on disk.
					mapEntry.Size = FileSystem.getFileSize(outputFilePath);
					updateDatabase(mw.getContext(), mapEntry);
					if (makeDefault)
					{
						// The file name must be set before loadMap so the widget loads the newly
						// installed map.
						mw.setMapFileName(filename);
						mw.loadMap(null);
					}
				} catch (MirerixException sx) {
					Dialogs.openError(mw.getContext(), sx.getLocalizedMessage());
				} 
				
				super.onPostExecute(result);
			};
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
		});
	}

	/**
	 * Reads the map's bounding box from the installed file's header and writes a row for the
	 * country; throws if the file is missing, so it may only run after the file is complete.
	 */
	private static void updateDatabase(Context context, MapEntry mapEntry) throws MirerixException
	{
		String outputPath = MapsforgeWidget.OUTPUT_DIR + "/" + mapEntry.Filename + ".map";
		File f = new File(outputPath);
		if (!f.exists()) 
			throw new MirerixException(outputPath + " not found!");
		
		// The MapFile is opened only to read the bounding box and is closed before the database
		// work.
		MapFile md = new MapFile(new File(outputPath));
		BoundingBox boundary = md.getMapFileInfo().boundingBox;
		md.close();
		
		SqliteMap map = new SqliteMap(context);
		ContentValues values = new ContentValues();
		values.put(IMap.Columns.MapId.name(), mapEntry.CountryId);
		values.put(IMap.Columns.MapName.name(), mapEntry.CountryName);
		values.put(IMap.Columns.LeftLong.name(), boundary.minLongitude);
		values.put(IMap.Columns.RightLong.name(), boundary.maxLongitude);
		values.put(IMap.Columns.TopLat.name(), boundary.maxLatitude);
		values.put(IMap.Columns.BottomLat.name(), boundary.minLatitude);
		values.put(IMap.Columns.Filename.name(), mapEntry.Filename);
		values.put(IMap.Columns.Size.name(), mapEntry.Size);
		values.put(IMap.Columns.CreateDate.name(), new Date().toString());
		values.put(IMap.Columns.Status.name(), IMap.Constants.Status_ACTIVE.toString());
		// The Checksum column receives the current time in milliseconds, not a digest of the file.
		values.put(IMap.Columns.Checksum.name(), System.currentTimeMillis());
		
		// The row is merged under the CountryId, the same key getMapDetails and deleteMap are
		// called with.
		map.merge(mapEntry.CountryId, values);
	}

	/**
	 * Mutable catalog record; Filename has no extension, so callers append ".map" or ".zip", and
	 * Size is rewritten as the download learns the real length.
	 */
	public static class MapEntry
	{
		public String Filename;
		public String CountryId;
		public String CountryName;
		public String DownloadURL;
		public String Continent;
		public long Size;
	}

	/** Entries are "file|id|name" strings grouped by continent; an object with "subdir" sets the download folder for the entries after it. */
	private static Hashtable<String, MapEntry> load_v2(boolean reload) throws MirerixException
	{
		try
		{
			// Parsing happens only when the table is empty or reload is true; otherwise the cached
			// table is returned.
			if (MAPS == null || MAPS.size() <= 0 || reload)
			{
				InputStream inp = DownloadMapActivity.class.getResourceAsStream("download.json"); 
				String sb = FileSystem.loadString(inp);
				
				Object obj = JSONValue.parse(sb.toString());
				JSONObject jo = (JSONObject) obj;
				
				Set set = jo.keySet();
				// Declared outside the continent loop, so a folder set in one array carries into
				// arrays visited later, in the key set's iteration order.
				String subdir = null;
				for (Object key: set) {
					System.out.println(key);
					
					JSONArray array = (JSONArray) jo.get(key);
					System.out.println(array);
					
					for (int j=0; j<array.size(); j++)
					{
						Object v = array.get(j);
						String c = null;
						if (v instanceof JSONObject)
						{
							JSONObject o = (JSONObject)v;
							Object zo = o.get("subdir");
							if (zo != null)
							{
								subdir = zo.toString();
								continue;
							}
							
							// An object without "subdir" contributes its first key as the entry
							// string.
							String[] keys = (String[]) o.keySet().toArray(new String[0]);
							c = keys[0];
						}
						else if (v instanceof String)
						{
							c = v.toString();
						}
						
						System.out.println(c);
		
						// Each string needs at least two '|' separators; the limit of 3 keeps any
						// further '|' inside the name, e.g. "a|b|c|d" gives "a", "b" and "c|d".
						String[] split = c.split("\\|", 3);
						
						MapEntry entry = new MapEntry();
						entry.Continent = key.toString();
						entry.Filename = FileSystem.getFilenameOnly(split[0]);
						if (split[1] != null)
							entry.CountryId = split[1];
						if (split[2] != null)
							entry.CountryName = split[2];
						
						// The base URL comes from the mirerix.map.url system property, with a
						// built-in default, joined with the current subdir, which is still null
						// before any subdir object is seen.
						entry.DownloadURL = FileSystem.appendPath(System.getProperty("mirerix.map.url", "http://downloads.example/main/map/"), subdir);
						
						// A later entry with the same CountryId replaces the earlier one.
						MAPS.put(entry.CountryId, entry);
					}
				}
			}
			return MAPS;
		}
		catch (IOException iox)
		{
			// Only I/O failures are wrapped as MirerixException.
			throw new MirerixException(iox.getLocalizedMessage());
		}
	}

	public static Hashtable<String, MapEntry> load(boolean reload) throws MirerixException
	{
		return load_v2(reload);
	}

	/**
	 * Reads the older Download.properties format, with the country id as key and
	 * "name,filename,url" as value; the continent is the URL's last path element with hyphens
	 * turned into spaces.
	 */
	@SuppressWarnings("unused")
	private static Hashtable<String, MapEntry> load_v1(boolean reload) throws MirerixException
	{
		try
		{
			if (MAPS == null || MAPS.size() <= 0 || reload)
			{
				InputStream inp = DownloadMapActivity.class.getResourceAsStream("Download.properties"); 
				Properties props = new Properties();
				
				props.load(inp);
				
				for (Object key: props.keySet())
				{
					MapEntry entry = new MapEntry();
					entry.CountryId = key.toString().trim();
					String s = props.getProperty(key.toString());
					String[] split = s.split(",");
					entry.CountryName = split[0].trim();
					entry.CountryName = entry.CountryName;
					entry.Filename = split[1].trim();
					entry.DownloadURL = split[2].trim();
					entry.Continent = FileSystem.getFilenameOnly(entry.DownloadURL);
					entry.Continent = Util.replace(entry.Continent, "-", " ");
					
					MAPS.put(entry.CountryId, entry);
				}
			}
			
			return MAPS;
		}
		catch (IOException iox)
		{
			throw new MirerixException(iox.getLocalizedMessage());
		}
	}

	private ExpandableListWidget elw_;
	private ImageButton download_;
	private ProgressBar pb_ = null;
	private TextView message_;
	private TextView downloadState_;
	private String[] countries_ = null;
	private LatLong initialPosition_ = null;
	/**
	 * The running download task; null until the first download, and used by download and
	 * onBackPressed to tell start from cancel.
	 */
	private DownloaderAsyncTask dl_ = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mirerix_download_map);
	    
	    message_ = (TextView)findViewById(R.id.tvMessage);
	    downloadState_ = (TextView)findViewById(R.id.tvDownloadDetail);
	    pb_ = (ProgressBar)findViewById(R.id.progressBarDownload);
	    // Sorting is required because the row-building loop finds requested countries with
	    // Arrays.binarySearch.
	    countries_ = getIntent().getStringArrayExtra(EXTRA_COUNTRIES);
	    if (countries_ != null)
	    	Arrays.sort(countries_);

	    double[] pos = getIntent().getDoubleArrayExtra(EXTRA_INITIAL_POSITION);
	    if (pos != null)
	    	initialPosition_ = new LatLong(pos[0], pos[1]);
	        
	    download_ = (ImageButton)findViewById(R.id.ibDownload);
	    // The event is passed to the button itself so it still shows its pressed state; the
	    // download toggles only on ACTION_UP, and returning true consumes the event.
	    download_.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				download_.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP)
					download();
				return true;
			}
		});

	    try {
	    	// Forces a re-read of the catalog; on failure an error is shown and the list is built
	    	// from whatever MAPS already holds.
	    	load(true);
	    } catch (Exception err) {
	    	Dialogs.openError(this, err.getLocalizedMessage());
	    }
	    
	    
	    elw_ = (ExpandableListWidget)findViewById(R.id.elwCountryList);
	    elw_.sort("value");
	    elw_.setCheckListener(new ExpandableListWidget.OnExpandableCheckListener() 
	    {
	    	// Only unchecking acts: after confirmation, the map's file and row are removed by
	    	// deleteMap and the row gets the not-downloaded glyph and red/black colours.
	    	@Override public void onCheck(View rowView, final ListWidget.ListItem item, final boolean check)
	    	{
	    		final SqliteMap map = new SqliteMap(DownloadMapActivity.this);
	    		final String mapid = getMapIdFromName(item.Value);
	    		if (mapid != null)
	    		{
			    	ContentValues cv;
					try {
						cv = map.getMapDetails(mapid, true);
						if (cv == null) return;
						
						if (!check == true) 
						{
							// One-element arrays let the anonymous task hand its outcome back,
							// since captured locals must be final.
							final boolean[] deleted = new boolean[1];
							final String[] failed = new String[1];
							Dialogs.openConfirmation(DownloadMapActivity.this, "Permanently delete this '" + cv.getAsString(IMap.Columns.MapName.name()) + "' map now?", new AsyncTask()
							{
								@Override
								protected void onPostExecute(Object result)
								{
									if (deleted[0])
									{
										elw_.update();
									}
									if (failed[0] != null)
										Dialogs.openError(DownloadMapActivity.this, failed[0]);
									super.onPostExecute(result);
								}
								@Override protected Object doInBackground(Object... arg0) {
									try {
										if (map.deleteMap(MapsforgeWidget.OUTPUT_DIR, mapid))
										{
											deleted[0] = true;
											item.Checked = false;
											item.Check = "\u21e9";
											item.ForegroundStatus = Color.RED;
											item.ForegroundValue = Color.BLACK;
				    					}
									} catch (MirerixException e) {
										failed[0] = e.getLocalizedMessage();
									}
									return null;
								}
							});
							if (!deleted[0])
							{
								item.Checked = true;
								elw_.update();
							}
						}
					} catch (MirerixException e) {}
	    			
	    		}
	    	}
	    });
	    
	    // Maps each continent name, in its original case, to its parent node, so each continent
	    // gets one node even though its label is upper-cased.
	    Hashtable<String, ListWidget.ListItem> h = new Hashtable<String, ListWidget.ListItem>();
	    Enumeration<String> keys = MAPS.keys();
	    while (keys.hasMoreElements())
	    {
	    	String key = keys.nextElement();
	    	MapEntry entry = MAPS.get(key);
	    	if (!h.containsKey(entry.Continent))
	    	{
		    	ListWidget.ListItem item = new ListWidget.ListItem();
		    	item.Value = entry.Continent.toUpperCase();
		    	item.Check = null;
		    	
		    	h.put(entry.Continent, item);
		    	elw_.addNode(item);
	    	}
	    }
	    
	    // Collects ids whose stored file passes checkValidMap; a file that fails is deleted, so
	    // its row is built as not downloaded.
	    final HashSet<String> downloaded = new HashSet<String>();
	    SqliteMap map = new SqliteMap(this);
	    try {
	    	ArrayList<String> mapids = map.getMapIds(false); 
	    	for (int i=0; i<mapids.size(); i++)
	    	{
	    		String mapid = mapids.get(i);
	    	    
	    		ContentValues cv = map.getMapDetails(mapids.get(i), true);
	    		if (cv != null)
	    		{
	    			String filename = cv.getAsString(IMap.Columns.Filename.name());
	    			String filepath = MapsforgeWidget.OUTPUT_DIR + "/" + filename + ".map";
	    			try {
	    				map.checkValidMap(filepath, mapid);
		    			downloaded.add(mapid);
	    			} catch (MirerixException sx) {
	    				FileSystem.deleteFile(filepath);
	    			}
	    		}
	    	}
	    } catch (MirerixException sx) {
	    	Dialogs.openError(this, sx.getLocalizedMessage());
	    }
	    
	    // Parents of rows pre-checked from EXTRA_COUNTRIES, expanded after the list is refreshed.
	    final HashSet<ListWidget.ListItem> toExpand = new HashSet<ListWidget.ListItem>();
	    keys = MAPS.keys();
	    while (keys.hasMoreElements())
	    {
	    	String key = keys.nextElement();
	    	MapEntry entry = MAPS.get(key);

	    	ListWidget.ListItem node = h.get(entry.Continent);
	    	if (node != null)
	    	{
	    		boolean isDownloaded = downloaded.contains(entry.CountryId);

	    		ListWidget.ListItem item = new ListWidget.ListItem();
	    		item.Value = entry.CountryName;
	    		// Status starts as the country id and becomes the formatted size when a database
	    		// row exists, so country rows never leave it empty.
	    		item.Status = entry.CountryId;
		    	item.Icon = R.drawable.icon_spacer_transparent;
		    	item.Checked = isDownloaded;
		    	
		    	// Pre-checks requested maps not yet on disk; for example, with countries_ sorted
		    	// to {"de", "fr"}, binarySearch finds "fr" and that row is checked and its
		    	// continent marked for expansion.
		    	if (!isDownloaded && countries_ != null && Arrays.binarySearch(countries_, entry.CountryId) >= 0)
		    	{
		    		item.Checked = true;
		    		toExpand.add(node);
		    	}
		    	
		    	try {
			    	ContentValues cv = map.getMapDetails(entry.CountryId, false);
			    	if (cv != null)
			    	{
			            entry.Size = cv.getAsLong(IMap.Columns.Size.name());
			            item.Status = QuickUtil.toFormattedSize(entry.Size);
			    	}
			    	
			    	if (isDownloaded)
			    	{
			    		item.Check = "\u2702";
			    		cv = map.getMapDetails(entry.CountryId, false);
			    		item.ForegroundStatus = Color.BLUE;
			    		item.ForegroundValue = Color.BLUE;
			    	}
			    	else 
			    	{
			    		item.Check = "\u21e9";
			    		item.ForegroundStatus = Color.RED;
			    		item.ForegroundValue = Color.BLACK;
			    	}
			    	    
		    		// The row is added only if the lookups succeed; a database error leaves the
		    		// country out of the list.
		    		elw_.addItem(node, item);
		    	} catch (MirerixException e) {
		    		e.printStackTrace();
		    	}
	    		    	
	    	}
	    }
	    
	    elw_.refresh();
	    
	    // When countries were requested, their continents are opened and the download starts at
	    // once, without a tap.
	    if (countries_ != null)
	    {
	    	for (Object node : toExpand.toArray()) 
	    	{
	    		elw_.expand((ListWidget.ListItem) node);
	    	}
	    	
	    	download();
	    }
	}
	
	/**
	 * Finds the row by display name and redraws it as downloaded or not; parent nodes are left
	 * alone.
	 */
	private void update(String country, boolean isDownloaded)
	{
	    ListWidget.ListItem item1 = getItem(country);
	    
	    SqliteMap map = new SqliteMap(this);
	    if (!elw_.isParent(item1)) {
	    	String key = getMapIdFromName(item1.Value);
	    	MapEntry entry = MAPS.get(key);
	    	ListWidget.ListItem item = item1;
	    	
	    	item.Value = entry.CountryName;
	    	item.Icon = R.drawable.icon_spacer_transparent;
	    	item.Checked = isDownloaded;
	    	if (isDownloaded)
	    	{
	    		item.Check = "\u2702";
	    		
		    	try {
			    	ContentValues cv = map.getMapDetails(entry.CountryId, false);
			    	if (cv != null)
			    	{
			            entry.Size = cv.getAsLong(IMap.Columns.Size.name());	    		
	            		item.Status = QuickUtil.toFormattedSize(entry.Size);
			    		item.ForegroundStatus = Color.BLUE;
			    		item.ForegroundValue = Color.BLUE;
			    	}
		    	} catch (Throwable e1) {
		    		e1.printStackTrace();
		    	}
	    	}
	    	else 
	    	{
	    		item.Check = "\u21e9";
	    		item.ForegroundStatus = Color.RED;
	    		item.ForegroundValue = Color.BLACK;
	    	} 
	    	    
	    	elw_.update();
	    }
	}

	/**
	 * Linear, case-insensitive scan; returns null when no name matches, and the first match in
	 * enumeration order when names repeat.
	 */
	private String getMapIdFromName(String name) 
	{
		Enumeration<MapEntry> e = MAPS.elements();
		while (e.hasMoreElements())
		{
			MapEntry entry = e.nextElement();
			if (entry.CountryName.equalsIgnoreCase(name))
				return entry.CountryId;
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// Leaving is blocked while a task exists and has not reached FINISHED.
		if (dl_ != null && dl_.getStatus() != AsyncTask.Status.FINISHED)
			Dialogs.openInfo(this, "Download in progress. Please stop download or let it finish.");
		else
			super.onBackPressed();
	}
	
	/**
	 * Toggles between starting a task for the checked rows and cancelling the running one.
	 */
	public final void download()
	{
		if (dl_ == null || dl_.getStatus() == AsyncTask.Status.FINISHED)
		{
			ListWidget.ListItem[] selected = elw_.getListItems(true, false);
			if (selected.length == 0) 
			{
				Dialogs.openInfo(this, "Please check the maps to download then press this button.");
			}
			else 
			{
				ArrayList<MapEntry> entries = new ArrayList<MapEntry>();
				for (int i=0; i<selected.length; i++)
				{
					ListWidget.ListItem item = selected[i];
					// Rows with an empty Status are skipped; country rows always have one set when
					// the list is built.
					if (item.Status.length() != 0)
					{
						String key = getMapIdFromName(item.Value);
						entries.add(MAPS.get(key));
					}
				}
				dl_ = new DownloaderAsyncTask(this);
				download_.setImageResource(R.drawable.icon_stop);
				dl_.execute(entries);
			}
		}
		else
		{
			// The flag stops the copy loop at its next chunk and cancel(true) interrupts the
			// thread; a cancelled AsyncTask skips onPostExecute, so the icon and texts are reset
			// here.
			dl_.cancel_ = true;
			dl_.cancel(true);
			download_.setImageResource(R.drawable.icon_download);
			message_.setText("");
			downloadState_.setText("");
		}
	}
	
	/**
	 * Returns true when OUTPUT_DIR lists no files or cannot be listed.
	 */
	public static final boolean isEmpty()
	{
		String[] files = FileSystem.listFiles(MapsforgeWidget.OUTPUT_DIR);
		return files == null || files.length == 0;
	}
	
	/**
	 * Linear, case-insensitive search over all rows, parents included; returns null when nothing
	 * matches.
	 */
	private ListWidget.ListItem getItem(String value)
	{
		ArrayList<ListWidget.ListItem> items = elw_.getAll();
		for (int i=0; i<items.size(); i++)
		{
			ListWidget.ListItem item = items.get(i);
			if (item.Value.equalsIgnoreCase(value))
				return item;
		}
		return null;
	}
	
	public class DownloaderAsyncTask extends AsyncTask<Object, Object, Object>
	{
		private Context context_ = null;
		/**
		 * Holds only the last error; each failing entry overwrites it and the loop goes on.
		 */
		private String err_ = null;
		private long startTime_ = 0;
		/**
		 * Bytes copied across all entries since the task began, used with startTime_ for the speed
		 * shown.
		 */
		private long totalDownload_ = 0;
		private boolean cancel_ = false;
		
		public DownloaderAsyncTask(Context context)
		{
			context_ = context;
		}

		private void setup()
		{
			// A range of 0..100 matches the percent computed in onProgressUpdate.
			if (pb_ != null)
				pb_.setMax(100);
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			setup();
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			// Restores the download icon and redraws the list, then shows the last recorded error,
			// if any.
			download_.setImageResource(R.drawable.icon_download);
			elw_.update();
			if (err_ != null)
				Dialogs.openError(context_, err_);
			super.onPostExecute(result);
		}
		
		/**
		 * For each entry, reads the zip from DownloadURL/<Filename>.zip, finds its first entry
		 * ending in ".map" and writes it to OUTPUT_DIR/<Filename>.map, skipping the copy when a
		 * file of the same size already exists.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			ArrayList<MapEntry> list = (ArrayList<MapEntry>)params[0];
			
			FileSystem.createDir(MapsforgeWidget.OUTPUT_DIR);
			startTime_ = System.currentTimeMillis();
			
			for (int i=0; i<list.size(); i++)
			{
				try {
					MapEntry e = list.get(i);
					String mapName = e.Filename;
					String inputpath = e.DownloadURL + "/" + mapName + ".zip";
					String outputPath = MapsforgeWidget.OUTPUT_DIR + "/" + mapName + ".map";
					
				    URL url = new URL(inputpath);
					HttpURLConnection conection = (HttpURLConnection)url.openConnection();
					conection.setRequestMethod("HEAD");
					conection.connect();
					
					// The HEAD request gives only a provisional size; it is replaced by the zip
					// entry's size, read over a separate stream from url.openStream.
					e.Size = conection.getContentLength();
					
					ZipInputStream input = new ZipInputStream(new BufferedInputStream(url.openStream(), 8192));
					try {
					ZipEntry entry;
					while ((entry = input.getNextEntry()) != null && !entry.getName().endsWith(".map"));
					if (entry == null) {
						input.close();
						throw new IOException(mapName + ".zip holds no map.");
					}
					// ZipEntry.getSize returns -1 when the size is unknown, and then an existing
					// file never matches it.
					e.Size = entry.getSize();
					File f = new File(outputPath);
					boolean skip = false;
					if (f.exists())
					{
						long len = f.length();
						// An existing file of equal length counts as complete: the copy is skipped
						// and the row refreshed, and reporting the full size drives the bar to
						// 100%.
						if (len == e.Size)
						{
							skip = true;
						    updateDatabase(context_, e);
						    publishProgress(e.Size, e);
						}
					}
					
					if (!skip)
					{
					    OutputStream output = new FileOutputStream(outputPath);
					    long total = 0;
					    try {
					    
					    byte data[] = new byte[1024];
					    int count;
	
					    // The -1 marker resets the bar to 0 before the first chunk.
					    publishProgress(-1L, e);
					    while ((count = input.read(data)) != -1) {
					    	// Returning here still runs both finally blocks, which close the
					    	// streams and delete the partial file.
					    	if (cancel_) return null;
					    	
					        total += count;
					        totalDownload_ += count;
					        publishProgress(total, e);
					        output.write(data, 0, count);
					    }

					    output.flush();
					    } finally {
					    	output.close();
					    	if (cancel_) FileSystem.deleteFile(outputPath);
					    }
					    // Size becomes the bytes written, so the last report computes exactly 100%
					    // and marks the row done.
					    e.Size = total;
					    publishProgress(total, e);
	
					    try {
					    	updateDatabase(context_, e);
					    } catch (Exception err) {
					    	err_ = err.getLocalizedMessage();
					    }
					}
					} finally {
						input.close();
					}
					
				} catch (Exception e) {
					// A failure on one entry is recorded and the loop moves on to the next.
					err_ = e.getLocalizedMessage();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values)
		{
			// values[0] is a byte count, or -1 at the start of a copy, and values[1] is the entry
			// being processed.
			long total = (Long)values[0];
			MapEntry entry = (MapEntry)values[1];
			// For example, 512000 bytes of 2048000 gives (int)(512000 * 100.0 / 2048000) = 25.
			int percent = (int)(total * 100. / (double)entry.Size);
			
			// Bytes per second across the whole task, e.g. 3000000 bytes after 1500 ms gives
			// 2000000.
			long speed = totalDownload_ * 1000 / (System.currentTimeMillis() - startTime_);
			String speedStr = QuickUtil.toFormattedSize(speed); 
			
			message_.setText(entry.CountryName.replaceAll("\n", "/") + " map ");
			downloadState_.setText((total / 1024) + " of " + (entry.Size / 1024) + "KB @ " + speedStr + "/s [" + percent + "%]");
			if (pb_ != null)
			{
				if (total == -1) 
				{
					pb_.setProgress(0);
				}
				else
				{
					pb_.setProgress(percent);
					// Reaching 100% marks the country done and redraws its row as downloaded.
					if (percent == 100) 
					{
						message_.setText(entry.CountryName + " map [Done]");
						update(entry.CountryName, true);
					}
				}
			}
		}
		
	}
	
	
}
