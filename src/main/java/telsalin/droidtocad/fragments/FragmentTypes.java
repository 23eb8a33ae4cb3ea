package telsalin.droidtocad.fragments;

/**
 * Fragment types enumeration
 * 
 */
public class FragmentTypes {

    // ListView fragment
    public static final int LIST_FRAGMENT = 0;
    /**
     * Edit fragment. These are plain ints, so each constant must keep a value distinct from the
     * others.
     */
    public static final int EDIT_FRAGMENT = 1;
    // Map fragment
    public static final int MAP_FRAGMENT = 2;
    // Manage Data menu fragment
    public static final int MANAGE_DATA_FRAGMENT = 3;
    // Preferences fragment
    public static final int SETTINGS_FRAGMENT = 4;
    // Photos fragment
    public static final int PHOTOS_FRAGMENT = 5;
    // About fragment
    public static final int ABOUT_FRAGMENT = 6;

}
