/*
 * Builds the text of an R12 ASCII DXF file as strings of code/value line pairs, which the caller
 * concatenates in file order. getR12Header leaves TABLES open, so getEndSectionCode has to follow
 * the table fragments. It is needed again after the entities, before getEndOfFile. Every pair goes
 * through group, and every coordinate goes through number, so the line layout and the number
 * format are each set in one place.
 */
package telsalin.droidtocad;

import java.util.Locale;

/**
 * Pieces of an AutoCAD R12 ASCII DXF, each a run of group code and value lines, written in the
 * order of ManageDataHelper.exportDXF. Points and their text go on layer 0.
 */
public class DXFHelper {
	/**
	 * Each line ends in CR LF. A reader splitting on lines therefore gets each code and each value
	 * as its own line.
	 */
	private static final String NL = "\r\n";
	private static final double TEXT_HEIGHT = 10.0;

	/**
	 * Code line first, then value line. This lets a parser read the file two lines at a time from
	 * the start.
	 */
	private static String group(int code, String value) {
		return code + NL + value + NL;
	}

	/**
	 * Six decimals under Locale.US, so the separator is a dot on any device locale. For example,
	 * 100000 becomes 100000.000000.
	 */
	private static String number(double value) {
		return String.format(Locale.US, "%.6f", value);
	}

	/**
	 * Wraps the entries in TABLE/ENDTAB with the table name and a group 70 count of 1. The count
	 * is the same for the tables given no entries.
	 */
	private static String table(String name, String entries) {
		return group(0, "TABLE") + group(2, name) + group(70, "1") + entries
				+ group(0, "ENDTAB");
	}

	/** The HEADER section, then the TABLES section opened. */
	public static String getR12Header() {
		// Declares version AC1009, the R12 format, and then opens TABLES without closing it.
		return group(0, "SECTION") + group(2, "HEADER") + group(9, "$ACADVER")
				+ group(1, "AC1009") + group(0, "ENDSEC") + group(0, "SECTION")
				+ group(2, "TABLES");
	}

	public static String getViewPort() {
		// The *ACTIVE viewport runs from 0,0 to 1,1 (groups 10/20 and 11/21). It is centred at 0,0
		// (groups 12/22) with a view height of 1000 (group 40).
		return table("VPORT", group(0, "VPORT") + group(2, "*ACTIVE") + group(70, "0")
				+ group(10, "0.0") + group(20, "0.0") + group(11, "1.0") + group(21, "1.0")
				+ group(12, "0.0") + group(22, "0.0") + group(40, "1000.0")
				+ group(41, "1.0"));
	}

	public static String getLineTypes() {
		return table("LTYPE", group(0, "LTYPE") + group(2, "CONTINUOUS") + group(70, "0")
				+ group(3, "Solid line") + group(72, "65") + group(73, "0")
				+ group(40, "0.0"));
	}

	public static String getLayers() {
		return table("LAYER", group(0, "LAYER") + group(2, "0") + group(70, "0")
				+ group(62, "7") + group(6, "CONTINUOUS"));
	}

	public static String getTextStyles() {
		return table("STYLE", group(0, "STYLE") + group(2, "STANDARD") + group(70, "0")
				+ group(40, "0.0") + group(41, "1.0") + group(50, "0.0") + group(71, "0")
				+ group(42, "2.5") + group(3, "txt") + group(4, ""));
	}

	public static String getView() {
		return table("VIEW", "");
	}

	public static String getUCS() {
		return table("UCS", "");
	}

	public static String getAppId() {
		return table("APPID", group(0, "APPID") + group(2, "ACAD") + group(70, "0"));
	}

	public static String getDimStyle() {
		return table("DIMSTYLE", "");
	}

	public static String getEndSectionCode() {
		return group(0, "ENDSEC");
	}

	/** An empty BLOCKS section. */
	public static String getBlocksHeaderStartStop() {
		return group(0, "SECTION") + group(2, "BLOCKS") + group(0, "ENDSEC");
	}

	public static String getEntitiesSectionStart() {
		return group(0, "SECTION") + group(2, "ENTITIES");
	}

	public static String getPoint(double x, double y, double z) {
		// Group 8 puts the point on layer 0. Groups 10, 20 and 30 are x, y and z, written exactly
		// as passed.
		return group(0, "POINT") + group(8, "0") + group(10, number(x))
				+ group(20, number(y)) + group(30, number(z));
	}

	/** TEXT at the point: its title, its x y z and its lat lng alt. */
	public static String getPointTextLatLngAlt(String title, double x, double y, double z,
			double lat, double lng, double alt) {
		// The text is 10 drawing units high. The label shows x y z at six decimals, but lat lng
		// alt through Java's default double formatting, for example 51.5.
		return group(0, "TEXT") + group(8, "0") + group(10, number(x))
				+ group(20, number(y)) + group(30, number(z))
				+ group(40, number(TEXT_HEIGHT)) + group(1, title + " (" + number(x) + ", "
						+ number(y) + ", " + number(z) + ") (" + lat + ", " + lng + ", " + alt
						+ ")");
	}

	public static String getEndOfFile() {
		return group(0, "EOF");
	}
}
