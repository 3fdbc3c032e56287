// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2.serialization;

/** Lets an envelope send byte[] values as base64 text. */
public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
