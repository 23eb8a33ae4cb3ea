/*
 * Converts a WGS84 latitude and longitude in degrees into a UTM string, with no state kept between
 * calls. It first picks the 6-degree zone and the 8-degree band letter. It then evaluates the
 * transverse Mercator series on the ellipsoid given by A and F, scaled by K0.
 */
package telsalin.droidtocad;

import java.util.Locale;

/**
 * WGS84 latitude/longitude to UTM, by the transverse Mercator series.
 */
public class CoordinateConversion {
	private static final double A = 6378137.0;
	private static final double F = 1 / 298.257223563;
	private static final double K0 = 0.9996;
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

	/**
	 * Returns "zone band easting northing", e.g. "30 U 699369.359 5709341.829" for 51.5, -0.1275;
	 * easting and northing are in metres, the northing with 10,000 km added south of the equator.
	 */
	public String latLon2UTM(double lat, double lon) {
		// Zones are 6 degrees wide starting at -180. For lon -0.1275, 179.8725 / 6 = 29.98, which
		// floors to 29, plus one gives zone 30. The % 60 folds lon 180 back into zone 1.
		int zone = (int) Math.floor((lon + 180) / 6) % 60 + 1;
		// Bands are 8 degrees high starting at -80. Lat 51.5 gives floor(131.5 / 8) = 16, which is
		// U. The index is clamped to 0..19, so latitudes above 80 take X and those below -80 take
		// C.
		char band = BANDS.charAt(Math.min(Math.max((int) Math.floor((lat + 80) / 8), 0),
				BANDS.length() - 1));

		// e2 is the first eccentricity squared, derived from the flattening. ep2 is the second.
		double e2 = F * (2 - F);
		double e4 = e2 * e2;
		double e6 = e4 * e2;
		double ep2 = e2 / (1 - e2);
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi);
		double cos = Math.cos(phi);
		double tan = Math.tan(phi);

		double n = A / Math.sqrt(1 - e2 * sin * sin);
		double t = tan * tan;
		double c = ep2 * cos * cos;
		// The longitude offset from the zone's central meridian, zone * 6 - 183, scaled by
		// cos(lat). For zone 30 that meridian is -3 degrees.
		double a = cos * Math.toRadians(lon - (zone * 6 - 183));
		// The meridian arc length from the equator to phi, in metres.
		double m = A * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));

		// The 500000 false easting puts the central meridian at exactly 500000 m.
		double easting = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120) + 500000;
		double northing = K0 * (m + n * tan * (a * a / 2
				+ (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
		if (lat < 0) {
			northing += 10000000;
		}
		// Locale.US keeps a dot as the decimal separator, so the result parses back with
		// Double.parseDouble after splitting on spaces.
		return String.format(Locale.US, "%d %c %.3f %.3f", zone, band, easting, northing);
	}
}
