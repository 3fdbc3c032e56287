/*
 * Sets up the Mapsforge Android graphic factory when the app process starts; appInit lets other
 * Application subclasses do the same.
 */
package mirerix.android.location.offline;

import android.app.Application;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public class MapsforgeApplication extends Application
{
	
	@Override
	public void onCreate() {
		super.onCreate();
		appInit(this);
	}

	public final static void appInit(Application app) {
		AndroidGraphicFactory.createInstance(app);
	}
	
	
	
}
