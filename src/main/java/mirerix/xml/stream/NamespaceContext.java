/*
 * Lookup contract between namespace prefixes and URIs, in both directions.
 */
package mirerix.xml.stream;

public interface NamespaceContext
{
	public String  getNamespaceURI(String prefix);

	public   String  getPrefix(String namespaceURI);


}
