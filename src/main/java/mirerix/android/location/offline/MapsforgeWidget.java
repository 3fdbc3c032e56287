/*
 * Hosts an offline map on top of the mapsforge MapView. Settings are read from private
 * SharedPreferences named after the class, and the first visible refresh builds map positions,
 * layer managers, a tile cache, scale bars, a tile renderer layer and a location overlay. All
 * runtime state lives in one Alloc object; onSaveInstanceState parks it in the static MAP_DATA
 * table under the view id, and onRestoreInstanceState releases it. Markers and circles are kept by
 * tag and drawn on the first layer manager, and taps on them reach an OnMapActionListener, which
 * by default shows a timed bubble. Choosing a map goes through loadMap, which queries SqliteMap,
 * checks the file, stores its name and forces a rebuild.
 */
package mirerix.android.location.offline;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.util.AndroidPreferences;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.ImperialUnitAdapter;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.scalebar.MetricUnitAdapter;

import mirerix.MirerixException;
import mirerix.android.QuickUtil;
import mirerix.android.attendance.R;
import mirerix.logic.IMap;
import mirerix.logic.sqlite.SqliteMap;

import welronia.visualization.Dialogs;

/**
 * This class represents a View containing a Map
 * this map can be centered on a position and contain OnMapActionListener
 */
public class MapsforgeWidget extends MapView implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	// track parcelable
	private class Alloc implements Serializable {
		// variable creation
		private static final long serialVersionUID = 5851690859587596420L;
		/**
		 * Zoom used whenever a MapPosition is built; 0 means unset, so getInitialPosition replaces
		 * it with the map file's start zoom or DEFAULT_ZOOM.
		 */
		private int currentZoomLevel_ = 0;
		/**
		 * Saved center; if either coordinate is exactly 0, getInitialPosition ignores the pair and
		 * uses the map file's start position or bounding-box center.
		 */
		private double currentMapViewLatitude = 0;
		private double currentMapViewLongitude = 0;
		/**
		 * Decides the visibility of both the download and the load-map buttons, through
		 * enableDownload.
		 */
		private boolean downloadable_ = true;
		/**
		 * When true, refresh hides the view instead of building it, and each touch shows a toast.
		 */
		private boolean lock_ = false;
		/**
		 * Follow-GPS flag, persisted as SETTING_FOLLOW and mirrored by the track button's icon.
		 */
		private boolean track_ = false;
		/**
		 * Location marker; it is also stored in markers_ under MY_LOCATION_NAME, so clearMarkers
		 * and getMarker reach it too.
		 */
		private Marker marker_;
		private MyLocationOverlay myLocationOverlay;
		/**
		 * One manager per entry of mapViews, in the same order; every marker, circle, bubble and
		 * layer is added to index 0.
		 */
		protected ArrayList<LayerManager> layerManagers = new ArrayList<LayerManager>();
		/**
		 * Index 0 is the position read by pause, savePreferences and setLocation; the list stays
		 * empty until refresh has opened a map file.
		 */
		protected ArrayList<MapViewPosition> mapViewPositions = new ArrayList<MapViewPosition>();
		/**
		 * Filled once by createMapViews, which init_ guards, so it holds only the view returned by
		 * getMapView.
		 */
		protected ArrayList<MapView> mapViews = new ArrayList<MapView>();
		protected XmlRenderThemeStyleMenu renderThemeStyleMenu;
		protected TileCache tileCache;
		private TileRendererLayer tileRendererLayer;
		/**
		 * One marker per tag; setMarker removes any earlier marker with the same tag before
		 * adding.
		 */
		private Hashtable<String, Marker> markers_ = new Hashtable<String, Marker>();
		private Hashtable<String, Circle> circles_ = new Hashtable<String, Circle>();
		/**
		 * Once true, refresh(false) only notifies the listener; refresh(true) clears it to force a
		 * full rebuild.
		 */
		private boolean refreshed_ = false;
		/**
		 * Receives onRefresh calls and is handed to the tile renderer layer when that layer is
		 * created.
		 */
		private OnMapActionListener mapListener_ = null;
		/**
		 * File name relative to OUTPUT_DIR; null means no map is chosen, and refresh then calls
		 * loadMap.
		 */
		private String mapfile_ = null;
		/**
		 * Ensures the view's model init and control panel set-up happen only on the first refresh.
		 */
		private boolean init_ = false;

		/**
		 * clean the Alloc
		 */
		private void clean() {
			// Tears down layers, tile cache, positions and views, in that order, then detaches the
			// preference listener; it runs on an Alloc recovered from MAP_DATA.
			destroyLayers(this);
			destroyTileCaches(this);
			destroyMapViewPositions(this);
			destroyMapViews(this);

			if (sharedPreferences != null)
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(MapsforgeWidget.this);
			// Clears mapsforge's shared resource bitmap cache, which every view in the process
			// uses.
			AndroidResourceBitmap.clearResourceBitmaps();
		}
	}

	/**
	 * Default and optional MapView action listener
	 */
	public static class DefaultMapActionListener implements OnMapActionListener {
		/**
		 * Used by onTap to look up tagged shapes and to show the bubble.
		 */
		protected MapsforgeWidget widget = null;
		/**
		 * Opaque payload kept only for setData and getData; this listener never reads it.
		 */
		protected Object o_ = null;

		/**
		 * Default constructor, setting parent widget
		 * 
		 * @param mfw
		 */
		public DefaultMapActionListener(MapsforgeWidget mfw) {
			widget = mfw;
		}

		@Override
		public Object getData() {
			return o_;
		}

		@Override
		public boolean onLongTap(LatLong loc, String name) {
			// Returns false, so long taps are not consumed.
			return false;
		}

		@Override
		public boolean onRefresh(boolean fullRefresh) {
			// If this class is set as the map listener, returning false keeps refreshed_ unset, so
			// each later visible refresh rebuilds the layers.
			return false;
		}

		@Override
		public boolean onTap(LatLong origin, String tag, boolean showPosition) {
			// The position shown is the marker's if a marker has this tag, otherwise the circle's,
			// otherwise the tapped origin.
			Marker marker = widget.getMarker(tag);
			LatLong latlong = origin;
			if (marker != null)
				latlong = marker.getLatLong();
			else {
				Circle circle = widget.getCircle(tag);
				if (circle != null)
					latlong = circle.getPosition();
			}

			String text = tag;
			// For example, tag "Home" at 1.5, 2.5 gives the text "Home\nLat:1.5\nLng:2.5".
			if (showPosition)
				text += "\nLat:" + latlong.latitude + "\nLng:" + latlong.longitude;
			// Shows the bubble below the point (above is false) and removes it after 4000 ms.
			widget.showBubbleText(text, latlong, 4000, false);
			// Returning true consumes the tap.
			return true;
		}

		@Override
		public void setData(Object data) {
			o_ = data;
		}
	}

    /** Parcelable helper **/
	static class SavedState extends BaseSavedState {
		/**
		 * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		Alloc alloc;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Reads in the same order as writeToParcel: superclass state first, then the
			// serialized Alloc.
			alloc = (Alloc) in.readSerializable();
		}

		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeSerializable(alloc);
		}		
	}

	public static final String SETTING_DOWNLOAD = "downloadable";
	/**
	 * OUTPUT_DIR is computed once at class load, so changing MAP_DIR afterwards does not move
	 * OUTPUT_DIR.
	 */
	public static String MAP_DIR = "/mirerix/map";
	public static String OUTPUT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ MAP_DIR;
	/**
	 * save data in Alloc class to restore after application changes
	 */
	public static final Hashtable<Integer, Alloc> MAP_DATA = new Hashtable<Integer, Alloc>();
	public static final String SETTING_LOCK = "lock";
	public static final String SETTING_FOLLOW = "follow";
	/**
	 * Tag of the location marker; it is also the bubble text when that marker is tapped.
	 */
	public static final String MY_LOCATION_NAME = "My Location";

	/**
	 * Holds one of the four values below; setScaleBars uses "both" when the key is absent.
	 */
	public static final String SETTING_SCALEBAR = "scalebar";

	public static final String SETTING_SCALEBAR_NONE = "none";
	public static final String SETTING_SCALEBAR_METRIC = "metric";
	public static final String SETTING_SCALEBAR_IMPERIAL = "imperial";
	public static final String SETTING_SCALEBAR_BOTH = "both";
	public static final String SETTING_MAP_INTERNAL = "internal";
	public static final String SETTING_MAP_FILE = "mapfile";

	public static final String SETTING_LATITUDE = "latitude";

	public static final String SETTING_LONGITUDE = "longitude";

	public static final String SETTING_ZOOM = "zoom";

	// render size
	public static final String SETTING_SCALE = "scale";

	/**
	 * The default zoom level.
	 */
	public static final int DEFAULT_ZOOM = 15;
	/**
	 * Tag for logging purposes.
	 */
	public static final String TAG = "SAMPLES APP";

	/**
	 * The maximum allowed zoom level.
	 */
	public static final int MAX_ZOOM = 20;

	/**
	 * The minimum allowed zoom level.
	 */
	public static final int MIN_ZOOM = 1;

	/**
	 * Created lazily by getControlPanel and null until then, which is why autoTrack,
	 * enableDownload and onTouchEvent test them first.
	 */
	private ImageButton buttonDownload_;
	private ImageButton buttonLoadMap_;
	private ToggleButton buttonTrack_;

	// variable declaration
	private ControlPanel controlPanel_;
	private Alloc alloc_ = null;

	/**
	 * Fallback listener for markers and circles added without their own task, including the
	 * location marker.
	 */
	private OnMapActionListener bubbleListener = new DefaultMapActionListener(this);
	/**
	 * Wraps the SharedPreferences opened in createSharedPreferences; pause, savePreferences and
	 * startDownloadActivity write through it.
	 */
	protected PreferencesFacade preferencesFacade;
	protected SharedPreferences sharedPreferences;

	/**
	 * Public constructor to be called when created in xml file
	 * 
	 * @param context
	 * @param attrs
	 */
	public MapsforgeWidget(Context context, AttributeSet attrs) {
		// init runs after super so that alloc_ exists before anything reads it; the map itself is
		// built later, by refresh.
		super(context, attrs);
		init();
	}

	/**
	 * Main Constructor Initialize preferences
	 * 
	 * @param context
	 */
	public MapsforgeWidget(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The Alloc has to exist first, because createSharedPreferences stores the loaded settings
		// into it.
		alloc_ = new Alloc();
		createSharedPreferences();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Tile caches depend on tile size, so a scale change destroys them, resets each view to
		// the default user scale factor, rebuilds the cache and redraws.
		if (SETTING_SCALE.equals(key)) {
			destroyTileCaches(alloc_);
			for (MapView mapView : alloc_.mapViews) {
				mapView.getModel().displayModel.setUserScaleFactor(DisplayModel
						.getDefaultUserScaleFactor());
			}
			Log.d(TAG,
					"Tilesize now "
							+ alloc_.mapViews.get(0).getModel().displayModel.getTileSize());
			createTileCaches();
			redrawLayers();
		}
		// Re-applies the scale bar choice to every view.
		if (SETTING_SCALEBAR.equals(key))
			setScaleBars();
	}

	protected void createControls() {
		setScaleBars();
	}

	protected void createLayerManagers() {
		// Adds one manager per view; refresh(true) clears the list beforehand, so rebuilding does
		// not duplicate entries.
		for (MapView mapView : alloc_.mapViews) {
			alloc_.layerManagers.add(mapView.getLayerManager());
		}
	}

	/**
	 * Switch the track on/off
	 * 
	 * @param trackOn
	 */
	public void autoTrack(boolean trackOn) {
		// Does nothing when the state is unchanged, so repeated calls neither toast nor re-enable
		// location.
		if (alloc_.track_ != trackOn) {
			alloc_.track_ = trackOn;
			if (buttonTrack_ != null)
				buttonTrack_.setBackgroundResource(alloc_.track_ ? R.drawable.icon_target_blue
						: R.drawable.icon_target_gray);
			// The overlay exists only after createLayers has run with a map file; before that,
			// only the flag and the icon change.
			if (alloc_.myLocationOverlay != null) {
				if (trackOn) {
					QuickUtil.toastS(getContext(), "Follow GPS : ON");
					alloc_.myLocationOverlay.enableMyLocation(true);
				} else {
					alloc_.myLocationOverlay.disableMyLocation();
					QuickUtil.toastS(getContext(), "Follow GPS : OFF");
				}
			}
		}
	}

	protected void createMyLocationOverlay() {
		// Needs mapViewPositions.get(0) and layerManagers.get(0), so this can only run after
		// positions and managers have been created.
		final Drawable AUTO_TRACK_MARKER = getResources()
				.getDrawable(R.drawable.ic_tag_marker);

		Bitmap AUTO_TRACK_BITMAP = AndroidGraphicFactory.convertToBitmap(AUTO_TRACK_MARKER);
		alloc_.myLocationOverlay = new MyLocationOverlay(getContext(),
				alloc_.mapViewPositions.get(0), AUTO_TRACK_BITMAP);

		// My Location Marker
		alloc_.marker_ = Utils.createTappableMarker(getContext(),
				R.drawable.ic_marker, null, MY_LOCATION_NAME, bubbleListener);
		// Registering under MY_LOCATION_NAME lets getMarker and the default tap bubble find the
		// location marker.
		alloc_.markers_.put(MY_LOCATION_NAME, alloc_.marker_);
		alloc_.myLocationOverlay.setMarker(alloc_.marker_);
		alloc_.layerManagers.get(0).getLayers().add(alloc_.marker_);
		// Lets the overlay move the map center to each location fix.
		alloc_.myLocationOverlay.setSnapToLocationEnabled(true);
		alloc_.layerManagers.get(0).getLayers().add(alloc_.myLocationOverlay);
		// Starts or stops location updates to match the saved follow flag.
		if (alloc_.track_)
			alloc_.myLocationOverlay.enableMyLocation(true);
		else
			alloc_.myLocationOverlay.disableMyLocation();

		autoTrack(alloc_.track_);
	}

	protected void createLayers() {
		// tile renderer to read tiles from a map
		if (alloc_.mapfile_ != null) {
			// The renderer reads the file from getMapFile using getRenderTheme, and gets the
			// current map listener.
			alloc_.tileRendererLayer = Utils.createTileRendererLayer(alloc_.tileCache,
					alloc_.mapViewPositions.get(0), getMapFile(),
					getRenderTheme(), false, alloc_.mapListener_);

			// The renderer is added before the markers and overlay, so those are drawn above the
			// tiles.
			alloc_.layerManagers.get(0).getLayers().add(alloc_.tileRendererLayer);

			createMyLocationOverlay();
		}
	}

	protected void createMapViewPositions() throws MirerixException {
		for (MapView mapView : alloc_.mapViews) {
			// Each position starts from getInitialPosition, which throws MirerixException when the
			// map file cannot be opened, and that aborts refresh.
			alloc_.mapViewPositions.add(initializePosition(mapView.getModel().mapViewPosition));
		}
	}

	protected void createMapViews() {
		// getMapView returns this widget, so the widget configures itself.
		MapView mapView = getMapView();
		// Loads the model's saved state from the same preferences that pause writes through
		// model.save.
		mapView.getModel().init(this.preferencesFacade);
		mapView.setClickable(true);
		mapView.getMapScaleBar().setVisible(true);
		mapView.setBuiltInZoomControls(true);
		// Zoom controls are limited to MIN_ZOOM..MAX_ZOOM, that is 1 to 20.
		mapView.getMapZoomControls().setZoomLevelMin((byte) MIN_ZOOM);
		mapView.getMapZoomControls().setZoomLevelMax((byte) MAX_ZOOM);
		createControlPanel(mapView);
		alloc_.mapViews.add(mapView);
	}

	private void createControlPanel(MapView mapView) {
		// Builds the panel if needed, then applies the saved downloadable flag to its buttons.
		controlPanel_ = getControlPanel();
		enableDownload(alloc_.downloadable_);
		controlPanel_.refresh();
	}

	public final void startDownloadActivity(String[] startCountries,
			final String mapConfigured, LatLong initialPosition) {
		// show download
		Intent i = new Intent(getContext(), DownloadMapActivity.class);
		// Both extras are optional; the position travels as a double array {latitude, longitude}.
		if (startCountries != null)
			i.putExtra("countries", startCountries);
		if (initialPosition != null) {
			double[] place = { initialPosition.latitude, initialPosition.longitude };
			i.putExtra("initial-position", place);
		}

		// startActivity returns at once, so the check below runs before any download happens; it
		// records only a map entry that already exists.
		getContext().startActivity(i);
		// setMap
		if (mapConfigured != null) {
			try {
				if (DownloadMapActivity.hasMap(mapConfigured)) {
					DownloadMapActivity.MapEntry entry = DownloadMapActivity.getEntry(mapConfigured);
					setMapFileName(entry.Filename + ".map");
					alloc_.currentMapViewLatitude = initialPosition.latitude;
					alloc_.currentMapViewLongitude = initialPosition.longitude;
					// Written and saved immediately, so the next createSharedPreferences loads
					// this file and center.
					preferencesFacade.putString(SETTING_MAP_FILE, alloc_.mapfile_);
					preferencesFacade.putDouble(SETTING_LATITUDE, alloc_.currentMapViewLatitude);
					preferencesFacade.putDouble(SETTING_LONGITUDE, alloc_.currentMapViewLongitude);
					preferencesFacade.save();
				}
			} catch (MirerixException e) {
				e.printStackTrace();
			}
		}
	}

	public ControlPanel getControlPanel() {
		// Built once; a panel supplied earlier through setControlPanel is used as is, and the
		// buttons then stay null.
		if (controlPanel_ == null) {
			// create panel
			final ViewGroup.LayoutParams wrapLayout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			controlPanel_ = new ControlPanel(getContext());
			// Inserted as child 0 of this view, before its other children.
			getMapView().addView(controlPanel_, 0, wrapLayout);
			buttonDownload_ = new ImageButton(getContext());
			buttonDownload_.setBackgroundResource(R.drawable.icon_download_orange);
			buttonDownload_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the download screen with no preset countries, map or position.
					startDownloadActivity(null, null, null);
				}
			});
			controlPanel_.addView(buttonDownload_, wrapLayout);

			buttonLoadMap_ = new ImageButton(getContext());
			buttonLoadMap_.setBackgroundResource(R.drawable.icon_global);
			buttonLoadMap_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null origin, loadMap uses the overlay's position if there is one,
					// otherwise it lists all maps.
					loadMap(null);
				}
			});
			controlPanel_.addView(buttonLoadMap_, wrapLayout);
			buttonTrack_ = new ToggleButton(getContext());
			buttonTrack_.setBackgroundResource(alloc_.track_ ? R.drawable.icon_target_blue
					: R.drawable.icon_target_gray);
			buttonTrack_.setChecked(alloc_.track_);
			// Empty on and off text, so only the background icon shows the state.
			buttonTrack_.setTextOn("");
			buttonTrack_.setTextOff("");
			buttonTrack_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Tracking follows the toggle, then the panel is refreshed.
					autoTrack(isChecked);
					controlPanel_.refresh();
				}
			});
			controlPanel_.addView(buttonTrack_, wrapLayout);

		}
		return controlPanel_;
	}

	protected void createSharedPreferences() {
		// The file name comes from getPersistableId, so a subclass with another simple name keeps
		// separate settings.
		SharedPreferences p = getContext().getSharedPreferences(
				getPersistableId(), Context.MODE_PRIVATE);
		// Defaults: no map, downloadable, unlocked, not following, zoom 15.
		alloc_.mapfile_ = p.getString(SETTING_MAP_FILE, null);
		alloc_.downloadable_ = p.getBoolean(SETTING_DOWNLOAD, true);
		alloc_.lock_ = p.getBoolean(SETTING_LOCK, false);
		alloc_.track_ = p.getBoolean(SETTING_FOLLOW, false);
		alloc_.currentZoomLevel_ = p.getInt(SETTING_ZOOM, DEFAULT_ZOOM);
		this.preferencesFacade = new AndroidPreferences(p);

		// Read through the facade because it stores these values with putDouble; 0 marks them as
		// unset.
		alloc_.currentMapViewLatitude = preferencesFacade.getDouble(SETTING_LATITUDE, 0);

		alloc_.currentMapViewLongitude = preferencesFacade.getDouble(SETTING_LONGITUDE, 0);
	}

	protected void createTileCaches() {
		// The cache is keyed by getPersistableId and sized from the first view's tile size, a
		// screen ratio of 1.0 and its overdraw factor.
		this.alloc_.tileCache = AndroidUtil.createTileCache(getContext(),
				getPersistableId(), alloc_.mapViews.get(0).getModel().displayModel
						.getTileSize(), getScreenRatio(),
				alloc_.mapViews.get(0).getModel().frameBufferModel.getOverdrawFactor());
	}

	protected void destroyLayers(Alloc alloc) {
		// Removes each layer from its manager and destroys it; the managers themselves are kept.
		if (alloc.layerManagers != null)
			for (LayerManager layerManager : alloc.layerManagers) {
				for (Layer layer : layerManager.getLayers()) {
					layerManager.getLayers().remove(layer);
					layer.onDestroy();
				}
			}
	}

	protected void destroyMapViewPositions(Alloc alloc) {
		// Only destroys the positions; the list itself is cleared by refresh.
		if (alloc.mapViewPositions != null)
			for (MapViewPosition mapViewPosition : alloc.mapViewPositions) {
				mapViewPosition.destroy();
			}
	}

	/**
	 * destroy Mapview
	 * 
	 * @param alloc
	 */
	protected void destroyMapViews(Alloc alloc) {
		if (alloc.mapViews != null)
			for (MapView mapView : alloc.mapViews) {
				mapView.destroy();
			}
	}

	protected void destroyTileCaches(Alloc alloc) {
		// The field keeps the destroyed cache until createTileCaches assigns a new one.
		if (alloc.tileCache != null) {
			alloc.tileCache.destroy();
		}

	}

	protected MapPosition getInitialPosition() throws MirerixException {
		MapFile mapDatabase;
		try {
			// Opening the file checks that it exists and is readable; a MapFileException becomes a
			// MirerixException with the no-map alert text.
			mapDatabase = new MapFile(getMapFile());
		} catch (MapFileException e) {
			throw new MirerixException(getContext().getString(R.string.alert_no_map));
		}

		MapPosition mapPosition = null;
		// Priority: the saved center (both coordinates non-zero) with the saved zoom, then the
		// file's start position, then the center of its bounding box.
		if (alloc_.currentMapViewLatitude != 0 && alloc_.currentMapViewLongitude != 0)
			mapPosition = new MapPosition(new LatLong(alloc_.currentMapViewLatitude,
					alloc_.currentMapViewLongitude),
					(byte) alloc_.currentZoomLevel_);
		else {
			MapFileInfo mapFileInfo = mapDatabase.getMapFileInfo();
			if (mapFileInfo != null && mapFileInfo.startPosition != null) {
				// A zoom of 0 is taken as unset and replaced by the file's start zoom.
				if (alloc_.currentZoomLevel_ == 0)
					alloc_.currentZoomLevel_ = mapFileInfo.startZoomLevel.byteValue();
				mapPosition = new MapPosition(mapFileInfo.startPosition,
						(byte) alloc_.currentZoomLevel_);
			} else {
				if (alloc_.currentZoomLevel_ == 0)
					alloc_.currentZoomLevel_ = DEFAULT_ZOOM;
				// For example, latitudes 40..42 and longitudes 10..14 give the center 41, 12.
				BoundingBox bb = mapFileInfo.boundingBox;
				mapPosition = new MapPosition(new LatLong((bb.minLatitude
						+ bb.maxLatitude) / 2,
						(bb.maxLongitude + bb.minLongitude) / 2),
						(byte) alloc_.currentZoomLevel_);
			}
		}
		// The file is needed only for its header, so it is closed before returning.
		mapDatabase.close();

		return mapPosition;
	}

	public void setLocation(final LatLong latlong, int zoom) {
		// A positive zoom is stored for the next position built; animateTo moves only the center,
		// and only once refresh has created positions.
		if (zoom > 0)
			alloc_.currentZoomLevel_ = zoom;
		new MapPosition(latlong, (byte) alloc_.currentZoomLevel_);
		if (alloc_.mapViewPositions.size() > 0)
			alloc_.mapViewPositions.get(0).animateTo(latlong);
	}

	public void moveTo(Layer layer) {
		// A zoom of 0 keeps the current stored zoom.
		setLocation(layer.getPosition(), 0);
	}

	public void clearMarkers() {
		Hashtable<String, Marker> allMarkers = getMarkers();
		// Keys are copied first because unsetMarker removes entries from the same table while the
		// loop runs.
		String[] ids = allMarkers.keySet().toArray(new String[0]);
		for (int i = 0; i < ids.length; i++)
			unsetMarker(ids[i]);
	}

	public Marker setMarker(String tag, LatLong position, int drawableId,
			OnMapActionListener task) {
		unsetMarker(tag);
		// With no task given, taps show the default bubble.
		if (task == null)
			task = bubbleListener;
		Marker m = Utils.createTappableMarker(getContext(), drawableId, position,
				tag, task);
		// Needs refresh to have built the layer managers; before that, get(0) throws.
		alloc_.layerManagers.get(0).getLayers().add(m);
		alloc_.markers_.put(tag, m);
		return m;
	}

	public Circle setCircle(String tag, LatLong position, float radius,
			OnMapActionListener task) {
		// Circles have their own table, so a marker and a circle can share a tag; on tap the
		// marker's position wins.
		unsetCircle(tag);
		if (task == null)
			task = bubbleListener;
		Circle a = Utils.createTappableCircle(getContext(), radius, position,
				false, tag, task);
		alloc_.layerManagers.get(0).getLayers().add(a);
		alloc_.circles_.put(tag, a);
		return a;
	}

	public void unsetMarker(String tag) {
		// An unknown tag does nothing; a found marker is hidden, then taken off the first layer
		// manager.
		Marker m = alloc_.markers_.remove(tag);
		if (m != null) {
			m.setVisible(false);
			alloc_.layerManagers.get(0).getLayers().remove(m);
		}
	}

	public void unsetCircle(String tag) {
		Circle m = alloc_.circles_.remove(tag);
		if (m != null) {
			m.setVisible(false);
			alloc_.layerManagers.get(0).getLayers().remove(m);
		}
	}

	private File getMapFile() {
		// For example, file "x.map" resolves to the external storage root followed by
		// "/mirerix/map/x.map".
		return new File(OUTPUT_DIR + "/" + alloc_.mapfile_);
	}

	public String getMapFileName() {
		return alloc_.mapfile_;
	}

	public void setMapFileName(String mapFilename) {
		alloc_.mapfile_ = mapFilename;
	}

	protected MapView getMapView() {
		
		// Overridable hook; here the widget serves as its own map view.
		return this;
	}

	protected String getPersistableId() {
		// The same id names both the preferences file and the tile cache.
		return getClass().getSimpleName();
	}

	protected XmlRenderTheme getRenderTheme() {
		return InternalRenderTheme.OSMARENDER;
	}

	protected float getScreenRatio() {
		// Passed to the tile cache as the screen ratio when it is sized.
		return 1.0f;
	}

	protected MapViewPosition initializePosition(MapViewPosition mapViewPosition)
			throws MirerixException {
		LatLong center = mapViewPosition.getCenter();
		// Throws before any change is made if the map file cannot be opened.
		MapPosition mp = getInitialPosition();

		if (center.equals(new LatLong(0.0, 0.0))) {
			mapViewPosition.setMapPosition(mp);
		} else {
			mapViewPosition.setMapPosition(mp);
		}
		// The position is clamped to zoom 1..20, the same range as the zoom controls.
		mapViewPosition.setZoomLevelMax((byte) MAX_ZOOM);
		mapViewPosition.setZoomLevelMin((byte) MIN_ZOOM);

		return mapViewPosition;
	}

	public synchronized void refresh(boolean force) {
		// When locked, a floating dialog is shown for 1000 ms and the view is hidden without
		// building anything.
		if (alloc_.lock_) {
			TextView tv = new TextView(getContext());
			tv.setText("Offline mode is locked");
			QuickUtil.openFloatingDialog(getContext(),
					getContext().getString(R.string.title_offline), tv, 1000, false, null);
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			try {
				// A forced refresh clears refreshed_, so the full build below runs again.
				if (force)
					alloc_.refreshed_ = false;
				// Already built: the listener is only told, and its answer is stored again.
				if (alloc_.refreshed_) {
					if (alloc_.mapListener_ != null && alloc_.mapListener_.onRefresh(force))
						alloc_.refreshed_ = true;
					return;
				}

				// A forced rebuild drops layers, cache, positions and managers but keeps the
				// views, since createMapViews runs only once.
				if (force) {
					destroyLayers(alloc_);
					destroyTileCaches(alloc_);
					alloc_.mapViewPositions.clear();
					alloc_.layerManagers.clear();
					AndroidResourceBitmap.clearResourceBitmaps();
				}

				// only fist time
				if (!alloc_.init_) {
					alloc_.init_ = true;
					createMapViews();
				}

				if (alloc_.mapfile_ == null)
					loadMap(null);
				else {
					// Order matters here. Positions need the map file to open, or MirerixException
					// is thrown. The tile cache reads the first view's tile size. createLayers
					// then needs the cache, the first position and the first layer manager.
					createMapViewPositions();
					createLayerManagers();
					createTileCaches();
					createControls();
					createLayers();
					if (alloc_.track_)
						autoTrack(alloc_.track_);
					// refreshed_ is set only when there is no listener or the listener returns
					// true.
					if (alloc_.mapListener_ != null) {
						if (alloc_.mapListener_.onRefresh(force))
							alloc_.refreshed_ = true;
					} else
						alloc_.refreshed_ = true;
				}
			} catch (Exception e) {
				// Any failure, such as a map file that cannot be opened, ends up as a toast, and
				// whatever was built so far stays in place.
				QuickUtil.toastS(getContext(), e.getLocalizedMessage());
			}
		}
	}

	public void setMapListener(OnMapActionListener mapListener) {
		// Later onRefresh calls use the new listener, but the renderer layer keeps the one it was
		// built with until the next rebuild.
		alloc_.mapListener_ = mapListener;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// A change to visible, of this view or of an ancestor while this view is visible, calls
		// refresh(false). Once refreshed_ is set, this only notifies the listener.
		if (changedView == this) {
			if (visibility == View.VISIBLE) {
				refresh(false);
			}
		} else if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
			refresh(false);
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	public void pause() {
		for (MapView mapView : alloc_.mapViews) {
			// Saving the model stores the view's position through the same preferences facade.
			mapView.getModel().save(this.preferencesFacade);
		}

		// Reads the first position, so this relies on refresh having created positions.
		alloc_.currentZoomLevel_ = alloc_.mapViewPositions.get(0).getZoomLevel();
		preferencesFacade.putInt(SETTING_ZOOM, alloc_.currentZoomLevel_);

		this.preferencesFacade.save();
	}

	public void redrawLayers() {
		// Redraws every layer of each manager, for example after the tile cache is replaced.
		for (LayerManager l : alloc_.layerManagers)
			l.redrawLayers();
	}

	protected void setScaleBars() {
		String setting = null;
		// When sharedPreferences is null, the setting stays null: the bar is created if missing,
		// but no mode is applied.
		if (sharedPreferences != null)
			setting = sharedPreferences.getString(SETTING_SCALEBAR, SETTING_SCALEBAR_BOTH);
		for (MapView mapView : alloc_.mapViews) {
			if (SETTING_SCALEBAR_NONE.equals(setting)) {
				// "none" removes the scale bar from the view.
				mapView.setMapScaleBar(null);
			} else {
				MapScaleBar mapScaleBar = mapView.getMapScaleBar();

				// A bar removed earlier by "none" is recreated from the view's model.
				if (mapScaleBar == null) {
					mapView.setMapScaleBar(new DefaultMapScaleBar(
							mapView.getModel().mapViewPosition,
							mapView.getModel().mapViewDimension,
							AndroidGraphicFactory.INSTANCE,
							mapView.getModel().displayModel));
					mapScaleBar = mapView.getMapScaleBar();
				}

				if (mapScaleBar instanceof DefaultMapScaleBar) {
					// "both" shows two scales with metric as the primary unit; "metric" and
					// "imperial" each show a single scale.
					if (SETTING_SCALEBAR_BOTH.equals(setting)) {
						((DefaultMapScaleBar) mapScaleBar)
								.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.BOTH);
						mapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
					} else if (SETTING_SCALEBAR_METRIC.equals(setting)) {
						((DefaultMapScaleBar) mapScaleBar)
								.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.SINGLE);
						mapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
					} else if (SETTING_SCALEBAR_IMPERIAL.equals(setting)) {
						((DefaultMapScaleBar) mapScaleBar)
								.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.SINGLE);
						mapScaleBar.setDistanceUnitAdapter(ImperialUnitAdapter.INSTANCE);
					}
				}
			}
		}
	}

	public LinearLayout getToolbar() {
		// Looks up the toolbar layout among this view's descendants; returns null if it is absent.
		return (LinearLayout) findViewById(R.id.linlayToolbar);
	}

	public void showBubbleText(String bubbleText, final LatLong mapCenterPoint,
			final int timeout, boolean above) {
		TextView bubbleView = new TextView(getContext());

		// The two cases use mirrored backgrounds and put the larger padding, 40, on the side
		// facing the point.
		if (above) {
			bubbleView.setPadding(20, 10, 20, 40);
			Utils.setBackground(bubbleView,
					getResources().getDrawable(R.drawable.balloon_overlay_unfocused));
		} else {
			bubbleView.setPadding(20, 40, 20, 10);
			Utils.setBackground(bubbleView,
					getResources().getDrawable(R.drawable.balloon_overlay_unfocused180));
		}
		bubbleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		bubbleView.setMaxEms(20);
		bubbleView.setTextSize(15f);
		bubbleView.setTextColor(Color.BLACK);
		bubbleView.setText(bubbleText);
		Bitmap bubble;
		Marker m;

		// The TextView is drawn into a bitmap, so the bubble becomes an ordinary marker layer.
		bubble = Utils.viewToBitmap(getContext(), bubbleView);
		// mapsforge bitmaps are reference counted; the extra count keeps this bitmap alive while
		// the marker uses it.
		bubble.incrementRefCount();
		// The offset is half the bitmap's height: for a height of 80, -40 puts the bubble's bottom
		// edge on the point, and +40 puts its top edge there.
		if (above)
			m = new Marker(mapCenterPoint, bubble, 0, -bubble.getHeight() / 2);
		else
			m = new Marker(mapCenterPoint, bubble, 0, +bubble.getHeight() / 2);

		final Marker marker = m;

		alloc_.layerManagers.get(0).getLayers().add(marker);
		// A timeout of 0 or less leaves the bubble in place until the layers are destroyed.
		if (timeout > 0)
			new CountDownTimer(timeout, 500) {
				@Override
				public void onFinish() {
					// Errors are swallowed, so a bubble whose manager list was cleared by a forced
					// refresh does not fail when the timer ends.
					try {
						alloc_.layerManagers.get(0).getLayers().remove(marker);
						marker.setVisible(false);
					} catch (Exception ex) {
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			}.start();
	}

	public void setControlPanel(ControlPanel cPanel) {
		// Works only before the first getControlPanel; a panel set this way gets no buttons.
		controlPanel_ = cPanel;
	}

	/**
	 * Looks on our map db and try to load a map
	 * 
	 * @param origin
	 */
	public synchronized boolean loadMap(final LatLong origin) {
		boolean map_displayed = true;
		// When no map is stored, the file name is cleared first; the query below still decides the
		// result.
		boolean emptymap = DownloadMapActivity.isEmpty();
		if (emptymap) {
			map_displayed = false;
			setMapFileName(null);
		}

		LatLong latlong = origin;
		// The overlay's last position is used in place of the given origin whenever the overlay
		// exists.
		if (alloc_.myLocationOverlay != null)
			latlong = alloc_.myLocationOverlay.getPosition();
		final SqliteMap soaMap = new SqliteMap(getContext());
		try {
			ArrayList<String> maps = null;
			// Without a position, every map id is listed; otherwise only the maps covering the
			// point are listed.
			if (latlong == null)
				maps = soaMap.getMapIds(true);
			else
				maps = soaMap.findMapFor(latlong.latitude, latlong.longitude);
			// Exactly one match: it is checked, and then either reported as already shown
			// (returning false) or set as the map before a forced refresh.
			if (maps.size() == 1) {
				ContentValues c = soaMap.getMapDetails(maps.get(0), true);
				String file = c.getAsString(IMap.Columns.Filename.name());
				try {
					// checkValidMap throws for a missing or invalid file, and the catch below
					// turns that into a false result.
					soaMap.checkValidMap(OUTPUT_DIR + "/" + file + ".map", maps.get(0));
					if (alloc_.mapfile_ != null && alloc_.mapfile_.equals(file + ".map")) {
						Dialogs.openInfo(getContext(), c.getAsString(IMap.Columns.MapName.name())
								+ " " + getContext().getString(R.string.msg_map_displayed));
						return false;
					}

					setMapFileName(file + ".map");

					refresh(true);
					map_displayed = true;
				} catch (Exception ex) {
					map_displayed = false;
				}

			} else if (maps.size() > 1) {
				// Several matches: each id is turned into an entry holding file, name and id, to
				// build a pick list.
				final DownloadMapActivity.MapEntry[] entries = new DownloadMapActivity.MapEntry[maps.size()];
				for (int y = 0; y < maps.size(); y++) {
					DownloadMapActivity.MapEntry entry = new DownloadMapActivity.MapEntry();
					ContentValues c = soaMap.getMapDetails(maps.get(y), true);
					entry.Filename = c.getAsString(IMap.Columns.Filename.name());
					entry.CountryName = c.getAsString(IMap.Columns.MapName.name());
					entry.CountryId = c.getAsString(IMap.Columns.MapId.name());
					entries[y] = entry;
				}
				String[] list = new String[entries.length];
				// Stays -1 when the current map is not among the matches, so nothing is
				// preselected.
				int selectedi = -1;
				for (int i = 0; i < list.length; i++) {
					list[i] = entries[i].CountryName;
					String map = entries[i].Filename + ".map";
					if (alloc_.mapfile_ != null && alloc_.mapfile_.equalsIgnoreCase(map))
						selectedi = i;
				}
				// The list dialog passes the chosen index to this task; doInBackground checks the
				// file off the UI thread, and onPostExecute applies the choice on the UI thread.
				QuickUtil.openFloatingList(getContext(),
						"This version of mapping can load only one map. Please select one.",
						list, selectedi, new AsyncTask() {
							String err_ = null;
							String selected_ = null;

							@Override
							protected Object doInBackground(Object... params) {
								// params[0] is expected to be the chosen index, as an Integer.
								int i = ((Integer) params[0]).intValue();
								final String mapfile = entries[i].Filename + ".map";
								try {
									soaMap.checkValidMap(OUTPUT_DIR + "/" + mapfile,
											entries[i].CountryId);
									selected_ = mapfile;
								} catch (MirerixException e) {
									err_ = e.getLocalizedMessage();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								if (err_ != null)
									Dialogs.openError(getContext(), err_);
								else {
									setMapFileName(selected_);
									// Zeroing the center makes getInitialPosition use the new
									// map's start position.
									alloc_.currentMapViewLatitude = 0;
									alloc_.currentMapViewLongitude = 0;
									// Persisted before the rebuild, so the choice survives even if
									// refresh fails.
									savePreferences();
									refresh(true);
								}
								super.onPostExecute(result);
							}

						});
				// Reported as displayed even though the user has not picked a map yet.
				map_displayed = true;
			} else
				map_displayed = false;
		} catch (MirerixException e) {
			e.printStackTrace();
			map_displayed = false;
		}
		return map_displayed;
	}

	public void promptDownload(String[] countriesToDownload, final boolean autoDownload) {
		Dialogs.openConfirmation(getContext(), getContext().getString(R.string.alert_no_map),
				new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						startDownloadActivity(null, null, null);
						super.onPostExecute(result);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A locked map shows a toast for each touch event, but the event still reaches MapView.
		if (alloc_.lock_) {
			QuickUtil.toastS(getContext(), getContext().getString(R.string.alert_offline_locked));
			return super.onTouchEvent(event);
		} else {
			// The icon is re-synced with track_ on every touch.
			if (buttonTrack_ != null)
				buttonTrack_.setBackgroundResource(alloc_.track_ ? R.drawable.icon_target_blue
						: R.drawable.icon_target_gray);
			controlPanel_.refresh();
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Return marker saved with tag
	 * 
	 * @param tag
	 * @return
	 */
	public Marker getMarker(String tag) {
		return alloc_.markers_.get(tag);
	}

	/**
	 * Return circle saved with tag
	 * 
	 * @param tag
	 * @return
	 */
	public Circle getCircle(String tag) {
		return alloc_.circles_.get(tag);
	}

	/**
	 * Return all markers saved
	 * 
	 * @return
	 */
	public Hashtable<String, Marker> getMarkers() {
		return alloc_.markers_;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Parks the current state under this view's id; every view without an id shares
		// View.NO_ID, -1.
		MAP_DATA.put(getId(), alloc_);
		savePreferences();
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Alloc alloc = MAP_DATA.get(getId());
		// A parked Alloc is released and removed rather than reused; alloc_ stays the one created
		// in init.
		if (alloc != null) {
			alloc.clean();
			MAP_DATA.remove(getId());
			QuickUtil.toastS(getContext(), "Map Rallocated");
		}
		super.onRestoreInstanceState(state);
	}

	private void savePreferences() {
		// The flags and the map file are always written; zoom and center only once positions
		// exist, otherwise the earlier saved values remain.
		preferencesFacade.putString(SETTING_MAP_FILE, alloc_.mapfile_);
		preferencesFacade.putBoolean(SETTING_DOWNLOAD, alloc_.downloadable_);
		preferencesFacade.putBoolean(SETTING_LOCK, alloc_.lock_);
		preferencesFacade.putBoolean(SETTING_FOLLOW, alloc_.track_);

		if (alloc_.mapViewPositions.size() > 0) {
			alloc_.currentZoomLevel_ = alloc_.mapViewPositions.get(0).getZoomLevel();
			preferencesFacade.putInt(SETTING_ZOOM, alloc_.currentZoomLevel_);

			MapPosition p = alloc_.mapViewPositions.get(0).getMapPosition();
			preferencesFacade.putDouble(SETTING_LATITUDE, p.latLong.latitude);
			preferencesFacade.putDouble(SETTING_LONGITUDE, p.latLong.longitude);
		}
		preferencesFacade.save();
	}

	/**
	 * Set Menu buttons visible or gone
	 * 
	 * @param yes
	 */
	public void enableDownload(boolean yes) {
		// Both buttons follow the same flag, so they are shown or hidden together.
		alloc_.downloadable_ = yes;
		if (buttonDownload_ != null)
			buttonDownload_.setVisibility(alloc_.downloadable_ ? View.VISIBLE : View.GONE);
		if (buttonLoadMap_ != null)
			buttonLoadMap_.setVisibility(!alloc_.downloadable_ ? View.GONE : View.VISIBLE);
	}

	/**
	 * lock or unlock the offline map
	 * 
	 * @param yes
	 */
	public void lock(boolean yes) {
		// Only the flag changes; it takes effect on the next refresh or touch and is persisted by
		// savePreferences.
		alloc_.lock_ = yes;
	}
}
