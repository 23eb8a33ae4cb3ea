package telsalin.droidtocad;

/**
 * Wrapper class for Manifest permissions.
 */
public final class Manifest {
    /**
     * Permissions declared by the application.
     */
    public static final class permission {
        /**
         * Permission to receive the Google Maps Android API v2 service.
         */
        public static final String MAPS_RECEIVE = "telsalin.droidtocad.permission.MAPS_RECEIVE";
    }
}
