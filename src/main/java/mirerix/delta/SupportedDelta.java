package mirerix.delta;

import java.util.Arrays;

/**
 * Detector of DELTA to support.
 *
 */
public final class SupportedDelta {
    /**
     * Supported delta engine names, kept sorted for binary search.
     */
    public final static String[] DELTA_ENGINES = {IDelta.ENGINE_CHECKSUM, IDelta.ENGINE_TIMESTAMP};

    /**
     * Name of the checksum delta engine.
     */
    public final static String ENGINE_CHECKSUM = DELTA_ENGINES[0];

    /**
     * Name of the timestamp delta engine.
     */
    public final static String ENGINE_TIMESTAMP = DELTA_ENGINES[1];

    /**
     * Is delta engine supported?
     *
     * @param engine
     *            One of checksum, timestamp.
     * @return true if the specified DELTA is supported.
     */
    public static boolean isSupported(String engine) {
        // A null engine throws NullPointerException; lower-casing makes the check
        // case-insensitive.
        String s = engine.toLowerCase();
        // binarySearch needs DELTA_ENGINES in ascending order, as checksum before timestamp is.
        // tlog is not listed, so it is reported unsupported.
        return (Arrays.binarySearch(DELTA_ENGINES, s) >= 0);
    }
}
