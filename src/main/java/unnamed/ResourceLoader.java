package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Handles loading and managing localized string resources
 */
public final class ResourceLoader {

    private static ResourceLoader instance;
    /**
     * Only this locale is used to build the resource path.
     */
    private String locale = "en_US"; // Default locale
    private TextBundle resources;

    /**
     * Get the singleton instance
     */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * Load all resource bundles
     */
    public final void loadResources() {
        try {
            resources = loadBundle("UIResources");
        } catch (Exception ex) {
            // On failure resources stays null, and every later getString call throws.
            System.out.println("Exception while loading UIResources");
        }
    }

    /**
     * Load a single resource bundle
     */
    private TextBundle loadBundle(final String p_resourceName) {
        InputStream inputStream = null;

        try {
            // Construct the resource path
            inputStream = this.getClass().getResourceAsStream(
                    "/locale/l10n/" + p_resourceName + "_" + locale + ".properties"
            );

            TextBundle bundle = null;

            // A missing file leaves the bundle null, so loadResources sets resources to null and
            // reports nothing.
            if (inputStream != null) {
                bundle = TextBundle.load(locale, inputStream, p_resourceName);
            }

            if (bundle == null) {
                return null;
            }

            return bundle;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get a localized string by ID
     */
    public final String getString(final int p_idx) {
        // Requires loadResources to have found the bundle first.
        return resources.get(p_idx);
    }
}
