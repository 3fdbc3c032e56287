/*
 * Stubs for three SOAP calls: one reads a count as an int, one reads a list as a String array, and
 * one reads a single String chosen by a key. Each builds an envelope through the inherited
 * getSoapEnvelope, sends it through transport_, and wraps any failure in a RemoteException that
 * carries only the original message.
 */
package mirerix.proxy.ksoap;

import java.util.Vector;

public class IErrorMessagesProxy extends ProxyBase
{
    public IErrorMessagesProxy(String serviceBase, String serviceName)
    {
        // Builds the same WSDL location and type prefix as IConnectionProxy, so both can share one
        // serviceBase with different serviceNames.
        super(serviceBase + "/" + serviceName + "?WSDL", "http://mirerix.com/types/" + serviceName);
    }


    public int getMessageCount()        
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        // op and value stay empty because this operation takes no parts; no base64 marshaller is
        // registered, since no part here is a byte[].
        SoapEnvelope soapEnvelope = getSoapEnvelope("getMessageCount", op, value);
        
        int soapEnvelopeResponse;

        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.INT);
            soapEnvelopeResponse = ((Integer)obj).intValue();
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }


    public String[] getAllMessages()
        throws RemoteException
    {
        Vector op = new Vector();
        Vector value = new Vector();
        SoapEnvelope soapEnvelope = getSoapEnvelope("getAllMessages", op, value);

        String soapEnvelopeResponse[];
        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING_ARRAY);
            Vector v = (Vector)obj;
            int sz = 0;
            // A null list becomes a zero-length array, so callers can loop over the result without
            // a null check.
            if(v == null)
                sz = 0;
            else
                sz = v.size();
            soapEnvelopeResponse = new String[sz];
            if(sz > 0)
                v.copyInto(soapEnvelopeResponse);
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }

    public String getMessage(String key)
            throws RemoteException

    {
        Vector op = new Vector();
        Vector value = new Vector();
        op.addElement("key");
        value.addElement(key);

        SoapEnvelope soapEnvelope = getSoapEnvelope("getMessage", op, value);

        String soapEnvelopeResponse;
        try
        {
            transport_.call(null, soapEnvelope);
            Object obj = soapEnvelope.getResult(SoapEnvelope.STRING);
            // A null reply is returned as null; a reply that is not a String fails the cast and
            // becomes a RemoteException.
            soapEnvelopeResponse = (String)obj;
        }
        catch(Exception ex)
        {
            throw new RemoteException(ex.getMessage());
        }
        return soapEnvelopeResponse;
    }

}
