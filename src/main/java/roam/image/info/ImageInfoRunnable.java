/*
 * Shows the image info alert from the values gathered by FileInfoTask. It adds the bitmap's width
 * by height and fills the image_info string with the url, file size, dimensions and MD5, in that
 * order. It then hides the dialog's progress bar.
 */
package roam.image.info;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.roamexplore.apptree.R;

public final class ImageInfoRunnable implements Runnable {

    public final ImageInfoDialog dialog;
    public final String fileSize;
    public final String md5;

    public ImageInfoRunnable(ImageInfoDialog dialog, String fileSize, String md5) {
        this.dialog = dialog;
        this.fileSize = fileSize;
        this.md5 = md5;
    }

    @Override
    public final void run() {
        ImageInfoDialog dialog = this.dialog;
        String fileSize = this.fileSize;
        String md5 = this.md5;
        // Example: a bitmap 1080 wide and 720 high gives "1080x720". The bitmap must be non-null
        // when this runs.
        String imageSize = String.format("%dx%d", dialog.bitmap.getWidth(), dialog.bitmap.getHeight());
        String imageInfo = dialog.activity.getString(R.string.image_info, dialog.url, fileSize, imageSize, md5);
        new MaterialAlertDialogBuilder(dialog.activity)
                .setTitle(R.string.title_image_info)
                .setMessage(imageInfo)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        dialog.progressBar.hide();
    }

}
