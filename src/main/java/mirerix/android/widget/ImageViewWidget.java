package mirerix.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import mirerix.android.QuickUtil;

/**
 * An image view that holds a photo as a bitmap: it rotates it and gives or takes its bytes.
 */
public class ImageViewWidget extends ImageView
{
	public ImageViewWidget(Context context)
	{
		super(context);
	}

	public ImageViewWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private Bitmap getBitmap()
	{
		Drawable d = getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	public void rotate(float degrees)
	{
		Bitmap bm = getBitmap();
		if (bm != null) setImageBitmap(QuickUtil.rotateBitmap(bm, degrees));
	}

	/** The image compressed in the given format, or null when the view holds no bitmap. */
	public byte[] getRawImage(Bitmap.CompressFormat format)
	{
		Bitmap bm = getBitmap();
		if (bm == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(format, 100, out);
		return out.toByteArray();
	}

	public void setImage(byte[] data)
	{
		if (data != null) setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public byte[] getBytes()
	{
		return getRawImage(Bitmap.CompressFormat.PNG);
	}
}
