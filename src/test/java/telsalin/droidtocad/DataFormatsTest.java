/*
 * Tests the DXF, CSV and KML exports, the CSV import, and the distance, bearing and UTM
 * conversions. Each export test adds points through the points provider, runs an export that
 * returns a file path, and reads the file back as lines. DXF files are read as code/value line
 * pairs, and CSV rows are split on commas. The points are placed 100 m apart on the app's sphere,
 * so the expected offsets come out as round numbers in millimetres or inches.
 */
package telsalin.droidtocad;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import telsalin.droidtocad.database.ContentProviderPoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The file formats that the exports write and the import reads, and the conversions they rest on.
 */
public class DataFormatsTest extends AppTestCase {
	/** Degrees of arc for 100 m on the app's 6371 km sphere. */
	private static final double HUNDRED_METRES = Math.toDegrees(0.1 / 6371);

	private ManageDataHelper helper;

	@Before
	public void openHelper() {
		// A new helper per test, built on a plain Activity that Robolectric has set up.
		helper = new ManageDataHelper(Robolectric.setupActivity(Activity.class));
	}

	private static List<String> lines(String path) throws IOException {
		return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
	}

	/** The value after each group code line that equals code, in file order. */
	private static List<String> values(List<String> dxf, String code) {
		List<String> values = new ArrayList<String>();
		// Steps two lines at a time from index 0, so it expects strict code/value pairs from the
		// first line. trim lets codes written with leading spaces still match.
		for (int i = 0; i < dxf.size() - 1; i += 2) {
			if (dxf.get(i).trim().equals(code)) {
				values.add(dxf.get(i + 1));
			}
		}
		return values;
	}

	@Test
	public void dxfHasItsSectionsAndGivesOffsetsInMillimetresOrInches() throws IOException {
		addPoint("A", "51.5", "-0.12", "10");
		// Dividing by cos(51.5°) turns 100 m of arc into degrees of longitude at that latitude.
		// This puts B 100 m due east of A and 2 m higher.
		addPoint("B", "51.5", String.valueOf(-0.12 + HUNDRED_METRES / Math.cos(Math.toRadians(51.5))), "12");

		// Argument 1 gives millimetres here, and argument 0 gives inches below.
		List<String> metric = lines(helper.exportDXF(1));
		assertEquals("[HEADER, TABLES, BLOCKS, ENTITIES]", sections(metric));
		assertEquals("AC1009", values(metric, "1").get(0));
		List<String> xs = values(metric, "10");
		// Each point writes a POINT and a TEXT, both with group 10. The last four x values are
		// therefore A point, A text, B point and B text. A is the origin, and B is 100000 mm east,
		// within 2 mm.
		assertEquals(0, Double.parseDouble(xs.get(xs.size() - 4)), 1e-9);
		assertEquals(100000, Double.parseDouble(xs.get(xs.size() - 2)), 2);
		assertEquals(0, Double.parseDouble(last(values(metric, "20"))), 2);
		// B's height offset is 12 - 10 = 2 m, which is 2000 mm.
		assertEquals(2000, Double.parseDouble(last(values(metric, "30"))), 1e-6);
		assertTrue(last(values(metric, "1")).startsWith("B ("));
		assertEquals("EOF", last(metric));

		List<String> inches = lines(helper.exportDXF(0));
		// 100 m / 0.0254 = 3937.0 inches, and 2 m = 78.74 inches.
		assertEquals(3937.0, Double.parseDouble(last(values(inches, "10"))), 0.1);
		assertEquals(78.74, Double.parseDouble(last(values(inches, "30"))), 0.01);
	}

	private static String sections(List<String> dxf) {
		List<String> names = new ArrayList<String>();
		// Finds each 0/SECTION pair and takes the value three lines later, which is the name after
		// code 2. Stopping three lines short keeps i + 3 inside the list.
		for (int i = 0; i < dxf.size() - 3; i += 2) {
			if (dxf.get(i + 1).equals("SECTION")) {
				names.add(dxf.get(i + 3));
			}
		}
		return names.toString();
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void csvGivesOffsetsFromTheFirstPointOrUtmWhenSet() throws IOException {
		addPoint("A", "51.5", "-0.12", "10");
		// B is 100 m due north of A and 1 m higher.
		addPoint("B", String.valueOf(51.5 + HUNDRED_METRES), "-0.12", "11");

		List<String> offsets = lines(helper.exportCSV());
		assertEquals("x,y,z,Latitude,Longitude,Altitude,Title,Accuracy,Description,UTM", offsets.get(0));
		// The first point is the origin of the offsets. Its altitude, stored as "10", comes out as
		// 10.0.
		assertTrue(offsets.get(1).startsWith("0.0,0.0,0.0,51.5,-0.12,10.0,A,"));
		String[] b = offsets.get(2).split(",");
		assertEquals(0, Double.parseDouble(b[0]), 1e-6);
		// Offsets are in millimetres, so 100 m north gives a y of 100000 and 1 m up gives a z of
		// 1000.
		assertEquals(100000, Double.parseDouble(b[1]), 1e-3);
		assertEquals(1000, Double.parseDouble(b[2]), 1e-6);

		// commit writes synchronously, so the next export already sees UTM turned on.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("UTM", true).commit();
		String[] utm = lines(helper.exportCSV()).get(2).split(",");
		// Column 9 holds the latLon2UTM string. With UTM on, x and y equal its easting and
		// northing, while z stays the altitude offset in millimetres.
		String[] position = utm[9].split(" ");
		assertEquals("30", position[0]);
		assertEquals(Double.parseDouble(position[2]), Double.parseDouble(utm[0]), 1e-9);
		assertEquals(Double.parseDouble(position[3]), Double.parseDouble(utm[1]), 1e-9);
		assertEquals(1000, Double.parseDouble(utm[2]), 1e-6);
	}

	@Test
	public void kmlWritesLongitudeBeforeLatitude() throws IOException {
		// The &, < and > in the title check that names are escaped as XML entities.
		addPoint("Gate & Post <1>", "51.5", "-0.12", "10");
		List<String> kml = lines(helper.exportKML());
		assertTrue(kml.contains("<name>Gate &amp; Post &lt;1&gt;</name>"));
		// Coordinates are ordered longitude, latitude, altitude, and the altitude is written as
		// stored, 10.
		assertTrue(kml.contains("<coordinates>-0.12,51.5,10</coordinates>"));
	}

	@Test
	public void distanceBearingAndUtmMatchKnownFigures() {
		// One degree of latitude on the 6371 km sphere is 6371 × π / 180 ≈ 111.19493 km.
		assertEquals(111.19493, PointTools.latlongdistance(0, 1, 0, 0), 1e-5);
		// Bearings run counter-clockwise from east: east 0, north π/2, west π, south -π/2. The
		// east and west cases get a looser tolerance because a great circle leaving along a
		// parallel does not head exactly east or west.
		assertEquals(0, PointTools.latlongbearing(10, 10, 20, 20.001), 1e-4);
		assertEquals(Math.PI / 2, PointTools.latlongbearing(10, 10.001, 20, 20), 1e-9);
		assertEquals(Math.PI, PointTools.latlongbearing(10, 10, 20, 19.999), 1e-4);
		assertEquals(-Math.PI / 2, PointTools.latlongbearing(10, 9.999, 20, 20), 1e-9);

		// Figures from PROJ 9 (+proj=utm +datum=WGS84, +south below the equator).
		assertUtm("30 U 699369.359 5709341.829", 51.5, -0.1275);
		// South of the equator, the northing includes the 10,000 km offset.
		assertUtm("56 H 334368.634 6250948.345", -33.8688, 151.2093);
		assertUtm("18 T 583959.372 4507350.998", 40.7128, -74.0060);
		// Lon 3 is zone 31's central meridian, and lat 0 falls in band N. The easting is therefore
		// exactly 500000 and the northing 0.
		assertUtm("31 N 500000.000 0.000", 0.0, 3.0);
	}

	private static void assertUtm(String expected, double lat, double lon) {
		String[] want = expected.split(" ");
		String[] got = new CoordinateConversion().latLon2UTM(lat, lon).split(" ");
		// Zone and band must match exactly. Easting and northing must agree within 1 m.
		assertEquals(want[0] + want[1], got[0] + got[1]);
		assertEquals(Double.parseDouble(want[2]), Double.parseDouble(got[2]), 1.0);
		assertEquals(Double.parseDouble(want[3]), Double.parseDouble(got[3]), 1.0);
	}

	@Test
	public void importSkipsTheHeaderAndLinesWithoutSevenFields() throws IOException {
		// After the header come a blank line, a three-field line and a seven-field line. Only the
		// last of these should be imported.
		File csv = csvFile("short.csv", "x,y,z,Latitude,Longitude,Altitude,Title,Accuracy,Description,UTM\r\n\r\n"
				+ "0.0,0.0,0.0\r\n0.0,0.0,0.0,51.5,-0.12,10.0,Gate\r\n");
		helper.importCSV(Uri.fromFile(csv).toString());
		// The toast reports a count of one record.
		assertEquals("CSV File Import Complete 1 records imported", ShadowToast.getTextOfLatestToast());
		// The cursor sits on the first row, which should be the imported point.
		assertEquals("Gate", text(query(ContentProviderPoints.CONTENT_URI, ""), "title"));
	}
}
