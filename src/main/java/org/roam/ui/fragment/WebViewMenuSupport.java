/*
 * Handles long presses on a page's web view. Only images get a menu, and the chosen entry sends
 * the image URL either to a dialog or to a Glide bitmap load. WebFragment creates one per web view
 * and also gives it to the touch listener.
 */
package org.roam.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.roamexplore.apptree.R;

import roam.app.browser.core.main.ui.web.WebFragment;
import roam.image.info.ImageDialogFragment;
import roam.webview.handlers.ResultOwner;
import roam.webview.handlers.SaveOwner;

/**
 * The page's long-press menu. On an image it offers to view it in the image dialog, open it in
 * another app or save it to a document. touchX and touchY hold where the last touch began.
 */
public class WebViewMenuSupport implements View.OnLongClickListener {

    public final WebFragment fragment;
    public final AppCompatActivity context;
    public float touchX, touchY;

    public WebViewMenuSupport(WebFragment fragment) {
        this.fragment = fragment;
        // The cast reads the fragment's activity, so this must be built while the fragment is
        // attached, as onCreateView does.
        this.context = (AppCompatActivity) fragment.requireActivity();
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
        int type = result.getType();
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            return false;
        final String url = result.getExtra();
        new AlertDialog.Builder(context).setItems(R.array.web_image_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes R.array.web_image_menu, so these branches must follow that array's
                // order; any index past 1 falls to the last branch.
                if (which == 0) {
                    ImageDialogFragment imageDialog = new ImageDialogFragment(context);
                    imageDialog.url = url;
                    imageDialog.show(context.getSupportFragmentManager(), "image");
                } else if (which == 1) {
                    Glide.with(context).asBitmap().load(url).into(new SaveOwner(fragment));
                } else {
                    Glide.with(context).asBitmap().load(url).into(new ResultOwner(fragment, url));
                }
            }
        }).show();
        return true;
    }
}
