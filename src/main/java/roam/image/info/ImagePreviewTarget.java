/*
 * Glide target that receives the loaded preview. It stores the bitmap as the dialog's bitmap for
 * the info, save and share actions and shows it in the zoomable image view.
 */
package roam.image.info;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImagePreviewTarget extends ImageViewTarget {

    public final ImageInfoDialog dialog;

    public ImagePreviewTarget(ImageInfoDialog dialog, ImageView view) {
        super(view);
        this.dialog = dialog;
    }

    @Override
    public void setResource(Object bitmap) {
        dialog.bitmap = (Bitmap) bitmap;
        ((ImageViewTouchBase) dialog.imageView).setImageBitmap((Bitmap) bitmap);
    }

}
