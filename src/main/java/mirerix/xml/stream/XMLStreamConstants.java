/*
 * Event-type codes that XMLStreamReaderImpl returns from next() and nextTag() after mapping the
 * pull parser's own codes. Each value from 1 to 15 is used once, and as interface fields they are
 * implicitly final.
 */
package mirerix.xml.stream;

public interface XMLStreamConstants
{
	public  static  int  ATTRIBUTE=10;

	public    static   int  CDATA=12;

	public    static   int  CHARACTERS=4;

	public    static   int  COMMENT=5;

	public    static   int  DTD=11;

	public    static   int  END_DOCUMENT=8;

	public    static   int  END_ELEMENT=2;

	public    static   int  ENTITY_DECLARATION=15;

	public    static   int  ENTITY_REFERENCE=9;

	public    static   int  NAMESPACE=13;

	public    static   int  NOTATION_DECLARATION=14;

	public    static   int  PROCESSING_INSTRUCTION=3;

	public    static   int  SPACE=6;

	public    static   int  START_DOCUMENT=7;

	public    static   int  START_ELEMENT=1;

}
