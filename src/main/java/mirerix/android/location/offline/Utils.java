package mirerix.android.location.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

public class Utils
{
	public static Marker createTappableMarker(Context c, int drawableId, LatLong latLong, final String tag,
			final OnMapActionListener listener)
	{
		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(c.getResources().getDrawable(drawableId));
		return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
			@Override
			public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
				return layerXY != null && contains(layerXY, tapXY) && listener.onTap(tapLatLong, tag, true);
			}

			@Override
			public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
				return layerXY != null && contains(layerXY, tapXY) && listener.onLongTap(tapLatLong, tag);
			}
		};
	}

	public static Circle createTappableCircle(Context c, float radius, LatLong latLong, boolean keepAligned,
			final String tag, final OnMapActionListener listener)
	{
		Paint fill = AndroidGraphicFactory.INSTANCE.createPaint();
		fill.setColor(0x300000FF);
		fill.setStyle(Style.FILL);
		Paint stroke = AndroidGraphicFactory.INSTANCE.createPaint();
		stroke.setColor(0xA00000FF);
		stroke.setStyle(Style.STROKE);
		stroke.setStrokeWidth(2);
		return new Circle(latLong, radius, fill, stroke, keepAligned) {
			@Override
			public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
				return getPosition().sphericalDistance(tapLatLong) <= getRadius()
						&& listener.onTap(tapLatLong, tag, true);
			}
		};
	}

	/** The map's own long tap goes to the listener's onLongTap with the map file's name. */
	public static TileRendererLayer createTileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition,
			final File mapFile, XmlRenderTheme renderTheme, boolean hasAlpha, final OnMapActionListener listener)
	{
		TileRendererLayer layer = new TileRendererLayer(tileCache, new MapFile(mapFile), mapViewPosition, hasAlpha,
				true, false, AndroidGraphicFactory.INSTANCE) {
			@Override
			public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
				return listener != null && listener.onLongTap(tapLatLong, mapFile.getName());
			}
		};
		layer.setXmlRenderTheme(renderTheme);
		return layer;
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background)
	{
		view.setBackgroundDrawable(background);
	}

	public static Bitmap viewToBitmap(Context c, View view)
	{
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(c.getResources(), bitmap));
	}
}
