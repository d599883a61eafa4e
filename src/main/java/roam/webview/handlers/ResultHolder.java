/*
 * Pairs the result target with the bitmap to save, so ImageResultFragment can read both back when
 * the result arrives.
 */
package roam.webview.handlers;

import android.graphics.Bitmap;

public final class ResultHolder implements ImageResultFragment.ResultCallback {
    public final ResultOwner target;
    public final Bitmap bitmap;

    public ResultHolder(ResultOwner target, Bitmap bitmap) {

        this.target = target;
        this.bitmap = bitmap;
    }
}
