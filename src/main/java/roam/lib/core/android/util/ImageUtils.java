/*
 * Image helpers for PNG writing, for intents to share, open or save an image, and for FileProvider
 * URIs that let other apps read cache files. The share and open intents grant read permission on
 * that URI.
 */
package roam.lib.core.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Writes the bitmap as PNG and closes the stream. Returns false when the bitmap can't be
     * encoded.
     */
    public static boolean writeBitmap(Bitmap bitmap, OutputStream stream) throws IOException {
        try (OutputStream out = stream) {
            // Quality 100 has no effect for lossless PNG; try-with-resources closes the stream
            // even when compress throws.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * An intent that shares the image file with another app.
     */
    public static Intent getContentIntent(Context context, File file) {
        return new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, getUri(context, file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * An intent that opens the image file in another app.
     */
    public static Intent getOpenFileIntent(Context context, File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(getUri(context, file), "image/png")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * An intent that asks for a document to save the image at url to, as PNG.
     */
    public static Intent getCreateDocumentIntent(String url) {
        // The suggested file name is guessed from the URL, with image/png as the type.
        return new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/png")
                .putExtra(Intent.EXTRA_TITLE, URLUtil.guessFileName(url, null, "image/png"));
    }

    /**
     * Files go out through the app's FileProvider (see res/xml/file_paths.xml).
     */
    private static Uri getUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest; a file outside its configured paths makes getUriForFile throw
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
