/*
 * Dialog fragment that shows an image from url in a zoomable full-screen dialog with info, save
 * and share actions. onCreateDialog builds an ImageInfoDialog and, when url is set, has Glide load
 * it as a bitmap into an ImagePreviewTarget that stores the bitmap on the dialog. The url is
 * written to the saved state, so a recreated fragment reloads the same image. onActivityResult
 * takes the Uri returned for request code 5 and writes the dialog's bitmap there through
 * saveImage, keeping the progress bar visible until the save finishes.
 */
package roam.image.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bumptech.glide.Glide;
import com.roamexplore.apptree.R;

import org.roam.util.ThreadSupport;

/**
 * Set url before the dialog is created. Without it no preview loads and the dialog's bitmap stays
 * null. A restored dialog gets its url back from the saved state.
 */
public class ImageDialogFragment extends AppCompatDialogFragment {

    /**
     * host is the activity passed to saveImage. After a restore it is taken from requireActivity.
     */
    public AppCompatActivity host;
    public ImageInfoDialog imageDialog;
    public String url;

    public ImageDialogFragment(AppCompatActivity host) {
        this.host = host;
    }

    /**
     * For the framework when it restores the dialog: onCreateDialog takes the host and url back.
     */
    public ImageDialogFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    /**
     * Starts a new ThreadSupport for each save. SaveImageTask writes bitmap to uri, reports the
     * outcome with a toast, and then runs onComplete, which may be null, through the same runner.
     */
    public static void saveImage(final Bitmap bitmap, final Uri uri,
            final Activity activity, final Runnable onComplete) {
        final ThreadSupport taskRunner = new ThreadSupport();
        taskRunner.setRunnable(new SaveImageTask(
                activity, uri, taskRunner, bitmap, onComplete));
        taskRunner.start(new Object[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 請求儲存檔案路徑返回
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == 5)
                if (data != null) {
                    // The bitmap stays null until Glide has delivered the preview; a result that
                    // arrives before then starts no save.
                    final Bitmap bitmap = imageDialog.bitmap;
                    if (bitmap != null) {
                        imageDialog.progressBar.show();
                        final ImageDialogFragment holder = this;
                        saveImage(bitmap, data.getData(), host,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback reads the fragment's current imageDialog
                                        // field at the moment it runs.
                                        holder.imageDialog.progressBar.hide();
                                    }
                                });
                    }
                }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only a restored fragment, which was recreated through the empty constructor, takes
            // host and url back here.
            host = (AppCompatActivity) requireActivity();
            url = savedInstanceState.getString("url");
        }
        imageDialog = new ImageInfoDialog(this, R.style.Theme_MaterialComponents_NoActionBar);
        final String url = this.url;
        if (url != null) {
            imageDialog.url = url;
            // Glide is bound to the dialog's activity. The target puts the loaded bitmap both into
            // the image view and into imageDialog.bitmap.
            Glide.with(imageDialog.activity).asBitmap().load(url)
                    .into(new ImagePreviewTarget(imageDialog, imageDialog.imageView));
        }
        return imageDialog.create();
    }

}
