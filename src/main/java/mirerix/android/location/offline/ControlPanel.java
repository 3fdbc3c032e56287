/*
 * Shows a translucent horizontal panel of icon buttons and hides it again after five seconds. Each
 * refresh makes the panel visible. If no countdown is running, refresh also places the visible
 * children by hand in columns of five and sizes the panel to fit them. It then starts a timer
 * whose finish hides the panel and allows the next layout pass.
 */
package mirerix.android.location.offline;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import mirerix.android.AndroidDevice;

public class ControlPanel extends LinearLayout
{
	private Context context_;
	/**
	 * The square button side is one eighth of the screen width. The margin, also used as the gap
	 * between icons, is one hundredth of the screen height.
	 */
	public static final int BUTTON_HEIGHT_WIDTH = AndroidDevice.ScreenResolutionWidth/8;
	public static final int MARGIN = AndroidDevice.ScreenResolutionHeight/100;
	public static final int ICON_SPACER = MARGIN;
	public static final int ICONS_PER_COLUMN = 5;
	
	private ControlPanel THIS = this;
	private ImageButton buttonDownload;
	
	/**
	 * This is true while the auto-hide countdown runs. Refresh calls during that time only re-show
	 * the panel and start no second timer.
	 */
	private boolean ticking_ = false; 
	private boolean downloadable_ = true;
	
	public ControlPanel(Context context)
	{
		super(context);
		init(context);
	}

	public ControlPanel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ControlPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context)
	{
		context_ = context;
		final LinearLayout.LayoutParams myDefaultLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(myDefaultLayout);
		this.setBackgroundColor(Color.parseColor("#33000000"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void refresh()
	{
		this.setVisibility(View.VISIBLE);
		
		
		if (ticking_ == false)
		{
			
			
			final int iconDim = BUTTON_HEIGHT_WIDTH+ICON_SPACER;
			
			
			int currentX = 0;
			int currentY = MARGIN;
			
			//count only children visible
			int iconCount = 0;
			for (int i = 0; i < this.getChildCount(); i++)
			{
				View v = this.getChildAt(i);
				if (v.getVisibility() == View.VISIBLE)
				{
					iconCount++;
				}
			}
			// The column count rounds up, so 7 visible icons give ceil(7/5) = 2 columns. Panel
			// height always fits five icons plus two margins.
			int ncolumns = (int)Math.ceil((double)iconCount/(double)(ICONS_PER_COLUMN));
			this.layout(MARGIN, MARGIN, MARGIN+(iconDim*ncolumns), MARGIN+MARGIN+(iconDim*ICONS_PER_COLUMN));
			
			int newChild = 0;
			for (int i = 0; i < this.getChildCount(); i++)
			{
				
				View v = this.getChildAt(i);
				if (v.getVisibility() == View.VISIBLE)
				{
					// Each fifth visible icon starts a new column. For example, the sixth icon
					// (newChild 5) moves to x = iconDim and back to the top margin.
					if (newChild > 0 && newChild % ICONS_PER_COLUMN == 0)
					{
						currentX += iconDim;
						currentY = MARGIN;
					}
					v.layout(currentX, currentY, currentX+iconDim, currentY + BUTTON_HEIGHT_WIDTH);
					currentY += iconDim;
					
					newChild++;
				}
			}
			
			ticking_ = true;
			//Make a countdown to auto hide buttons
			new CountDownTimer(5000, 1000)
			{
				@Override
				public void onFinish()
				{
					THIS.setVisibility(INVISIBLE);
					ticking_ = false;
				}

				@Override
				public void onTick(long millisUntilFinished)
				{
					ticking_ = true;
				}
			}.start();
			
		}
	}
}
