/*
 * Holds the permission name as a compile-time string constant.
 */
package mirerix.apps.tracker;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="mirerix.apps.tracker.permission.MAPS_RECEIVE";
    }
}
