/*
 * Glide target for a page image. When the bitmap is ready, it finds or adds the headless
 * "image_result" child fragment of the web fragment and gives it the bitmap through a fresh
 * callback. It then launches the create-document picker from that fragment, so the picker's answer
 * comes back to it.
 */
package roam.webview.handlers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import roam.app.browser.core.main.ui.web.WebFragment;
import roam.lib.core.android.util.ImageUtils;

/**
 * "Save image" of the page's image menu: once the image has loaded, asks for a document to save it
 * to. ImageResultFragment gets the answer (request code 4).
 */
public final class ResultOwner extends CustomTarget<Bitmap> {
    public final WebFragment host;
    public final String url;

    public ResultOwner(WebFragment host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        FragmentManager manager = host.getChildFragmentManager();
        ImageResultFragment fragment = (ImageResultFragment) manager.findFragmentByTag("image_result");
        // Reusing the tagged fragment keeps repeated saves from stacking fragments, and commitNow
        // attaches a new one synchronously, because startActivityForResult below needs it
        // attached.
        if (fragment == null) {
            fragment = new ImageResultFragment();
            manager.beginTransaction().add(fragment, "image_result").commitNow();
        }
        fragment.callback = new ResultHolder(this, bitmap);
        fragment.startActivityForResult(ImageUtils.getCreateDocumentIntent(url), 4);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
