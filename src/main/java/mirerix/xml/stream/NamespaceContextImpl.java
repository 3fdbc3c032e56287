/*
 * NamespaceContext that resolves nothing: both lookups return null for every argument.
 */
package mirerix.xml.stream;

public class NamespaceContextImpl implements NamespaceContext
{

	@Override
	public String getNamespaceURI(String prefix) 
	{
		return null;
	}

	@Override
	public   String  getPrefix(String namespaceURI)
	{
		return null;
	}

}
