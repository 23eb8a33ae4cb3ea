package telsalin.droidtocad;

/**
 * Great-circle distance and direction between two latitude/longitude positions in degrees.
 */
public class PointTools {
	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Haversine distance in kilometres.
	 */
	public static double latlongdistance(double lat1, double lat2, double lng1, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Direction from the first position to the second in radians, counter-clockwise from east,
	 * so cos gives the share to the east and sin the share to the north.
	 */
	public static double latlongbearing(double lat1, double lat2, double lng1, double lng2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dLng = Math.toRadians(lng2 - lng1);
		double east = Math.sin(dLng) * Math.cos(phi2);
		double north = Math.cos(phi1) * Math.sin(phi2)
				- Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
		return Math.atan2(north, east);
	}
}
