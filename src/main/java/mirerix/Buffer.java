package mirerix;

import java.io.Serializable;
import java.util.Vector;

import mirerix.util.SerialVersionUID;

/**
 * A fixed-capacity list of Object[] rows. top_ is both the insert position and the read cursor.
 */
public class Buffer implements Serializable
{
  public static final long serialVersionUID = SerialVersionUID.GENERATE (Buffer.class);
  //This is just for an Object[] buffer to store values in.
  protected Vector 
    buffer_ = null;
  private int 
    top_ = 0,
    lastop_ = 0,
    maxSize_;
  
  public Buffer (int size)
  {buffer_ = new Vector (size); maxSize_ = size;} //BufferSize in the constructor...

  public int size () {return buffer_.size ();}
 
  //This is just for an Object[] buffer and add these vectors to the buffer...
  public synchronized void add (Object[] vector) throws BufferException
  {
    try
    {
      // Capacity is checked against the size. After top(), add inserts at 0 and
      // shifts the existing rows down.
      if (size () >= maxSize_) throw new BufferException ("[BUFFER.FULL] Buffer is full.");
      buffer_.add (top_++, vector);
    }
    catch (Exception e) {throw new BufferException("[BUFFER.ERROR] " + e.toString ());}
  }
  
  public boolean hasNext () { if (top_ < size ()) return true; return false; }
  
  public void remove ()
    { if (!isEmpty () && top_ > 0) { lastop_ = -1; buffer_.remove (--top_); } }
  
  public boolean isFull (){if (size() == maxSize_) return true; return false;}
 
  public void top(){ top_ = 0; lastop_ = 0; } //Point to the top...
  
  public Object next ()
  {
    // Returns null both at the end and for a stored null row.
    if (top_ < size ()) { return buffer_.get(top_++); }
    return null;
  }
 
  public int getpos (){return top_;}
  public void setpos (int pos){top_ = pos;}
  public int lastop (){ return lastop_;}

  public Object current ()
  {
    if (top_ < size ()) { return buffer_.get(top_); }
    return null;
  }
  
  public boolean isEmpty (){ if (buffer_.size () == 0) return true; return false; }
 
  public String toString (int i)
  {
    String msg = "";
    Object [] ob = (Object[]) buffer_.get (i);
    msg += "[" + i + "] ";
    if (ob != null)
    {
      for (int l = 0; l < ob.length; l++)
      {
        if (l == 0)
          msg += (ob[l] == null) ? "[NULL]" : ob[l].toString ();
        else
          msg += "\t" + ((ob[l] == null) ? "[NULL]" : ob[l].toString ());
      }
      msg += "\n";
    }
    else
      msg += "[NULL]";
    return msg;
  }
  
  /**
   * The vector is shared, not copied, so changes through either buffer show in both.
   */
  public void copy (Buffer fb)
  { //Destroy this and copy or link.
    buffer_ = fb.buffer_;
    lastop_ = fb.lastop_;
    maxSize_ = fb.maxSize_;
    top_ = fb.top_;
  }

  public String toString ()
  {
    String msg;
    msg = "Buffer Size: " + size () + "\n";
    for (int i = 0; i < buffer_.size (); i++) {msg += toString (i);};
    return msg;
  }

  public void clear ()
    { buffer_.clear (); top (); }

}
