// Stand-in for the ksoap2 library (not served by any registry here), written from this project's callers.
package org.ksoap2.serialization;

/** Filled by SoapObject.getPropertyInfo. */
public class PropertyInfo {
    public String name;
}
