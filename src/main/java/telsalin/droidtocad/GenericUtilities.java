package telsalin.droidtocad;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GenericUtilities {

	/**
	 * The current date and time as yyyyMMdd_HHmmss, safe in a file name.
	 */
	public static String now() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/**
	 * The extension of the path's last segment with its leading dot, e.g. ".jpg"; a name
	 * without one gives a lone ".".
	 */
	public static String fileExt(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "." : name.substring(dot);
	}
}
