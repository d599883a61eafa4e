package roam.image.info;

import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

/**
 * Asks for a document to save the image to. ImageDialogFragment.onActivityResult writes it there
 * (request code 5).
 */
public final class ImageSaveClickListener implements View.OnClickListener {

    public final ImageInfoDialog dialog;

    public ImageSaveClickListener(ImageInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.fragment.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("image/png")
                .putExtra(Intent.EXTRA_TITLE, URLUtil.guessFileName(dialog.url, null, "image/png")), 5);
    }

}
