/*
 * Builder for the full-screen image dialog. It inflates dialog_image_info, holds the preview
 * bitmap, its source url and a lazily written image file, and wires the info, save and share
 * buttons to listeners that read this shared state. ImagePreviewTarget sets the bitmap once
 * loading finishes. getImageFile writes the bitmap to a new file the first time it is needed and
 * reuses that file afterwards. show() stretches the window to fill the screen in both directions
 * and uses the standard dialog animation.
 */
package roam.image.info;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.roamexplore.apptree.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;

import org.roam.util.UiUtil;

import roam.app.browser.core.main.storage.ImageFileStore;
import roam.lib.core.android.util.ImageUtils;

public class ImageInfoDialog extends AlertDialog.Builder {

    public String url;
    public Bitmap bitmap;
    /**
     * ShareRunnable uses fragment to start the share activity. activity is the fragment's host,
     * read once at construction.
     */
    public Fragment fragment;
    public Activity activity;
    public ContentLoadingProgressBar progressBar;
    public ImageViewTouch imageView;
    /**
     * Cache for getImageFile. It stays null until a bitmap exists and a file has been requested.
     */
    public File file;

    public ImageInfoDialog(Fragment fragment, int themeResId) {
        super(fragment.requireActivity(), themeResId);
        activity = fragment.requireActivity();
        this.fragment = fragment;
        View view = activity.getLayoutInflater().inflate(
                R.layout.dialog_image_info, null, false);
        setView(view);
        imageView = (ImageViewTouch) view.findViewById(R.id.image);
        ((ImageViewTouchBase) imageView).setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        view.findViewById(androidx.media.R.id.info).setOnClickListener(new InfoClickListener(this));
        view.findViewById(R.id.save).setOnClickListener(new ImageSaveClickListener(this));
        view.findViewById(R.id.share).setOnClickListener(new ShareClickListener(this));
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
    }

    public final File getImageFile() {
        if (this.file == null) {
            File file;
            // With no bitmap yet, null is cached and returned, so a call made after loading
            // finishes tries the write again.
            if (bitmap == null) file = null;
            else {
                file = ImageFileStore.createImageFile(activity);
                Bitmap bitmap = this.bitmap;
                if (bitmap != null)
                    try {
                        // An exception from the write is ignored, and the created file is still
                        // cached and returned.
                        ImageUtils.writeBitmap(bitmap, new FileOutputStream(file));
                    } catch (Exception ignored) {
                    }
            }
            this.file = file;
        }
        return file;
    }

    @Override
    public AlertDialog show() {
        // The window exists only after super.show(), so the size and animation are applied after
        // showing.
        AlertDialog dialog = super.show();
        Window window = dialog.getWindow();
        UiUtil.setTranslucentStatus(window);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        return dialog;
    }

}
