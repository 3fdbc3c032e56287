package mirerix.android.location.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mirerix.android.Global;
import mirerix.android.attendance.R;
import mirerix.android.widget.ExpandableListWidget;
import mirerix.android.widget.ListWidget;
import mirerix.logic.sqlite.SqliteMap;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {
	private static final LatLong START = new LatLong(23.7, 90.4);
	private Activity activity;
	private HttpServer server;
	private byte[] map;

	/** A map file of the binary format, version 3: header with box 20..26 N, 88..92 E, start position and zoom 12, one sub-file of one empty block. */
	static byte[] mapFile() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes("mapsforge binary OSM");
		d.writeInt(81);
		d.writeInt(3);
		d.writeLong(110);
		d.writeLong(1400000000000L);
		for (int v : new int[] { 20000000, 88000000, 26000000, 92000000 })
			d.writeInt(v);
		d.writeShort(256);
		d.writeByte(8);
		d.writeBytes("Mercator");
		d.writeByte(0x60);
		d.writeInt(23700000);
		d.writeInt(90400000);
		d.writeByte(12);
		d.writeInt(0);
		d.write(new byte[] { 1, 0, 0, 20 });
		d.writeLong(105);
		d.writeLong(5);
		d.write(new byte[] { 0, 0, 0, 0, 5 });
		return b.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.initDatabase(activity);
		MapsforgeWidget.OUTPUT_DIR = Files.createTempDirectory("maps").toString();
		map = mapFile();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("bangladesh.map"));
			z.write(map);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/asia/bangladesh.zip", x -> {
			x.sendResponseHeaders(200, "HEAD".equals(x.getRequestMethod()) ? -1 : zip.size());
			x.getResponseBody().write(zip.toByteArray());
			x.close();
		});
		server.start();
		System.setProperty("mirerix.map.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("mirerix.map.url");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MapsforgeWidget openWidget() throws Exception {
		Files.write(new File(MapsforgeWidget.OUTPUT_DIR, "bangladesh.map").toPath(), map);
		ContentValues v = new ContentValues();
		for (String[] c : new String[][] { { "MapName", "Bangladesh" }, { "Filename", "bangladesh" }, { "Status", "A" },
				{ "Size", "" + map.length }, { "LeftLong", "88" }, { "RightLong", "92" }, { "TopLat", "26" }, { "BottomLat", "20" } })
			v.put(c[0], c[1]);
		new SqliteMap(activity).merge("BD", v);
		MapsforgeWidget w = new MapsforgeWidget(activity);
		activity.setContentView(w);
		return w;
	}

	@Test
	public void listsTheCatalogueAndDownloadsAMapIntoTheMapTable() throws Exception {
		Intent i = new Intent(activity, DownloadMapActivity.class).putExtra(DownloadMapActivity.EXTRA_COUNTRIES, new String[] { "BD" });
		DownloadMapActivity a = Robolectric.buildActivity(DownloadMapActivity.class, i).setup().get();
		idle();
		ArrayList<String> names = new ArrayList<String>();
		for (ListWidget.ListItem item : ((ExpandableListWidget) a.findViewById(R.id.elwCountryList)).getAll())
			names.add(item.Value + (item.Check == null ? "" : item.Check));
		assertEquals("[ASIA, Bangladesh\u2702, Nepal\u21e9, Saudi Arabia\u21e9]", names.toString());

		File f = new File(MapsforgeWidget.OUTPUT_DIR, "bangladesh.map");
		assertArrayEquals(map, Files.readAllBytes(f.toPath()));
		ContentValues row = new SqliteMap(a).getMapDetails("BD", true);
		assertEquals(88.0, row.getAsDouble("LeftLong"), 0);
		assertEquals(92.0, row.getAsDouble("RightLong"), 0);
		assertEquals(26.0, row.getAsDouble("TopLat"), 0);
		assertEquals(20.0, row.getAsDouble("BottomLat"), 0);
		new SqliteMap(a).checkValidMap(f.getPath(), "BD");
	}

	@Test
	public void widgetOpensTheInstalledMapAtItsStartAndFollowsALocationFix() throws Exception {
		MapsforgeWidget w = openWidget();
		w.refresh(false);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("bangladesh.map", w.getMapFileName());
		assertEquals(START, w.getModel().mapViewPosition.getCenter());

		w.autoTrack(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.3);
		fix.setLongitude(91.8);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		LatLong at = new LatLong(22.3, 91.8);
		assertEquals(at, w.getMarker(MapsforgeWidget.MY_LOCATION_NAME).getLatLong());
		assertEquals(at, w.getModel().mapViewPosition.getCenter());
	}

	@Test
	public void aPositionFindsTheMapWhoseBoxHoldsIt() throws Exception {
		openWidget();
		assertEquals("[BD]", new SqliteMap(activity).findMapFor(23.7, 90.4).toString());
		assertEquals("[]", new SqliteMap(activity).findMapFor(27.7, 85.33).toString());
	}

	@Test
	public void aMissingMapFileGivesTheNoMapMessage() throws Exception {
		MapsforgeWidget w = openWidget();
		w.setMapFileName("nowhere.map");
		w.refresh(true);
		assertEquals(activity.getString(R.string.alert_no_map), ShadowToast.getTextOfLatestToast());
	}
}
