package mirerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Reading and removing rows of a Buffer. */
public class BufferTest {

  @Test
  public void removeDeletesTheRowNextJustReturned() throws Exception {
    Buffer buffer = new Buffer (3);
    buffer.add (new Object[] { "a" });
    buffer.add (new Object[] { "b" });
    buffer.add (new Object[] { "c" });
    buffer.top ();
    buffer.next ();
    buffer.next ();
    buffer.remove ();
    assertEquals ("c", ((Object[]) buffer.next ())[0]);
    buffer.remove ();
    assertFalse (buffer.hasNext ());
    buffer.top ();
    assertEquals ("a", ((Object[]) buffer.next ())[0]);
    assertEquals (1, buffer.size ());
  }
}
