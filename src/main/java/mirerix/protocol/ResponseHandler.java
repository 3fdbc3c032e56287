/*
 * Turns a response Protocol into a Java object. The constructor rejects a null protocol, a null
 * body or a non-response protocol, so bind can rely on having a response. bind raises any fault,
 * then chooses a decoder from the response Type string.
 */
package mirerix.protocol;

import mirerix.database.Table;
import mirerix.database.Tables;
import mirerix.database.peer.PeerDatabase;
import mirerix.database.peer.PeerFetcher;
import mirerix.database.peer.PeerPopulator;
import mirerix.util.MemoryResultSet;
import mirerix.util.MemoryTable;
import mirerix.xml.XMLParser;

public class ResponseHandler {
	
	private Protocol protocol_;
	
	public ResponseHandler(Protocol protocol) throws ProtocolException {
		
		if (protocol == null)
			throw new ProtocolException("@PROTOCOL.INTERPRET.NOPROTOCOL=Null protocol.");
		if (protocol.getBody() == null)
			throw new ProtocolException("@PROTOCOL.INTERPRET.NOPROTOCOL=The protocol is empty.");
		if (!protocol.isResponse())
			throw new ProtocolException("@PROTOCOL.REQUEST.FAILED=The protocol is of response type.");
		
		protocol_ = protocol;

	}

	
	public Object bind() throws ProtocolException {
		
		Object result = null;
		
		// A fault takes precedence: its exception is thrown before the response value is looked
		// at.
		if (protocol_.isFault())
			protocol_.getFault().throwException();
			
		Protocol.Response response = protocol_.getResponse();
		
		try {
			
			// Each xml: type parses the text of Value with a new XMLParser into the matching
			// class; xml:resultset first builds a MemoryTable and then wraps it in a
			// MemoryResultSet.
			if (response.Type.equals("xml:sql.database")) {
				result = new PeerDatabase(new XMLParser(response.Value.toString()));
				
			} else if (response.Type.equals("xml:memory.table")) {
				result = new MemoryTable(new XMLParser(response.Value.toString()));
				
			} else if (response.Type.equals("xml:resultset")) {
				MemoryTable mt = new MemoryTable(new XMLParser(response.Value.toString()));
				result = new MemoryResultSet(mt);
				
			} else if (response.Type.equals("xml:database.tables")) {
				result = new Tables(new XMLParser(response.Value.toString()));
			
			} else if (response.Type.equals("xml:database.table")) {
					result = new Table(new XMLParser(response.Value.toString()));

			} else if (response.Type.equals("xml:fetcher")) {
				result = new PeerFetcher(new XMLParser(response.Value.toString()));

			} else if (response.Type.equals("xml:populator")) {
				result = new PeerPopulator(new XMLParser(response.Value.toString()));

			} else if (response.Type.equals(String[].class.getSimpleName())) {
				result = (response.Value == null) ? new String[0] : response.Value;
				
			} else if (response.Type.equals("void") || response.Type.equals("null")) {
				result = null;
				
			} else {
				result = response.Value;
			}
			
		} catch (Exception e) {
			
			throw new ProtocolException(e.getLocalizedMessage());
			
		}
		
		return result;
		
	}

	
}
