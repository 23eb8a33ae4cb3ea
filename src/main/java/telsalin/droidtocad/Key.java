/*
 * Holds the analytics API key that MainActivity passes when a session starts.
 */
package telsalin.droidtocad;

public class Key{
	
	public static final String FLURRY_KEY="YOUR_FLURRY_API_KEY";
	
}
