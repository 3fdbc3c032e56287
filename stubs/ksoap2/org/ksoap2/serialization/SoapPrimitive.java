// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2.serialization;

/** An element with text only; toString gives the text. */
public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
