/*
 * Picks a fresh PNG file under the cache dir's images folder, creating the folder first; the file
 * itself is not created here.
 */
package roam.app.browser.core.main.storage;

import android.content.Context;

import java.io.File;

public class ImageFileStore {

    /**
     * A new PNG file in the cache's images folder, named after the current time.
     */
    public static File createImageFile(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
    }
}
