package mirerix;

import mirerix.util.SerialVersionUID;
import mirerix.xml.XMLParser;
import mirerix.xml.XMLParserException;

/**
 * A basic data structure that holds key-value tags.
 */
public final class Tag extends Bean {
	/** Serializable id */
	public static final long serialVersionUID = SerialVersionUID.GENERATE(Tag.class);
	/**
	 * Default constructor.
	 */
	public Tag() {
		super();
		// beanid_ is assigned after the Bean constructor runs, so it replaces any id set there.
		beanid_ = "@tag";
	}
	/**
	 * Constructor that takes in a hex representation of a tag.
	 */
	public Tag(String hex) throws MirerixException {
		super(hex);
		// The hex form is decoded by Bean, and the id is then forced to "@tag".
		beanid_ = "@tag";
	}
	/**
	 * Constructor that takes in the content of an XML parsers's output.
	 * @param xmlParser XML parser
	 */
	public Tag(XMLParser xmlParser) throws XMLParserException {
		super(xmlParser);
		beanid_ = "@tag";
	}
	/**
	 * Performs what every basic data structure should do. A Tag bean is always valid.
	 */
	public boolean isValid() {
		return true;
	}
	/**
	 * Assigns a tag to the given key.
	 */
	public void setTag(String key, String value) {
		// A null key is ignored silently. Any MirerixException from setValue is swallowed.
		if (key != null) {
			try {
				super.setValue(key, value);
			} catch (MirerixException e) {}
		}
	}
	/**
	 * Returns a tag with the given key.
	 */
	public String getTag(String key) {
		// A null key returns null. The cast requires every stored value to be a String.
		return key != null ? (String)super.getValue(key, null) : null;
	}
	/**
	 * Test method for Tag.
	 */
	public static final void main(String[] args) {
		try {
			Tag tag = new Tag();
			tag.setValue("key1", "value1");
			tag.setValue("key2", "value2");
			tag.setValue("key3", "value3");
			tag.setValue("key4", "value4");
			tag.setValue("key5", "value5");
			System.out.println(tag);
			System.out.println(tag.toHex());
			Tag tag1 = new Tag(tag.toHex());
			// A tag rebuilt from its own hex form must compare equal to the original.
			if (!tag.equals(tag1)) {
				throw new MirerixException("@ASSERT.NOT.EQUAL");
			}
			System.out.println(tag1);
			tag1.setTag("key1", null);
			System.out.println(tag1);
			System.out.println("PASS");
		} catch (MirerixException e) {
			e.printStackTrace();
		}
	}
}
