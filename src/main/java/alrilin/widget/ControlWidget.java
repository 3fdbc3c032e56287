/*
 * Builds a row of three equally weighted buttons, Save, Delete and New, inside a LinearLayout and
 * hands them out through getters so the hosting screen can attach its own click handling. Each
 * constructor lets the superclass build first and then calls init once, so the buttons exist
 * before any getter is used.
 */
package alrilin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class ControlWidget extends LinearLayout
{
  private Spinner
    cmbSiteId_;
  private Button
    btnNew_, btnDelete_, btnSave_;
  private Context
    context_;
  private boolean
    isVertical_ = false;

  public ControlWidget (Context context)
  { super (context); init (context); }

  public ControlWidget (Context context, AttributeSet attrs)
  { super (context, attrs); init (context); }

  public ControlWidget (Context context, AttributeSet attrs, int defStyle)
  { super (context, attrs, defStyle); init (context); }

  /**
   * Children are added in the order Save, Delete, New, which is their order on screen; each has
   * weight 1, so the three share the row's spare space evenly.
   */
  private void init (Context context)
  {
    context_ = context;
    btnSave_ = new Button (context_);
    btnSave_.setText ("Save");
    btnSave_.setLayoutParams (new LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    btnDelete_ = new Button (context_);
    btnDelete_.setText ("Delete");
    btnDelete_.setLayoutParams (new LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    btnNew_ = new Button (context_);
    btnNew_.setText ("New");
    btnNew_.setLayoutParams (new LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    this.addView (btnSave_);
    this.addView (btnDelete_);
    this.addView (btnNew_);
  }
  
  public Button getDeleteButton () {return btnDelete_;}
  public Button getNewButton () {return btnNew_;}
  public Button getSaveButton () {return btnSave_;}
  public Spinner getSiteIdCombo () {return cmbSiteId_;}
  
  /**
   * Records the flag and asks for a redraw; isVertical reports the stored value back.
   */
  public void setVertical (boolean vertical) { isVertical_ = vertical; invalidate (); }
  public boolean isVertical () { return isVertical_; }
}
