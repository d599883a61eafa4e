/*
 * Starts the save-as-document picker for the dialog's image URL from the dialog's fragment.
 */
package roam.image.info;

import android.view.View;

import roam.lib.core.android.util.ImageUtils;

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
        // Started from the fragment rather than the activity, so the result reaches the fragment's
        // onActivityResult, which matches on 5.
        dialog.fragment.startActivityForResult(ImageUtils.getCreateDocumentIntent(dialog.url), 5);
    }

}
