/*
 * Holds just one static log tag string and no behaviour.
 */
package telsalin.droidtocad;

public class PlayServicesHelper {
	
    static String TAG = "PlayServicesHelper";
}
