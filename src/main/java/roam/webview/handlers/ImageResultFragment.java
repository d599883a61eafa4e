/*
 * Receives the result of an activity started for an image, and saves the held bitmap to the
 * returned URI when the request succeeded.
 */
package roam.webview.handlers;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import roam.image.info.ImageDialogFragment;

public class ImageResultFragment extends Fragment {
    /**
     * One-shot: it is set before launching and cleared after the first result arrives.
     */
    public ResultCallback callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.callback != null) {
            ResultHolder holder = (ResultHolder) callback;
            ResultOwner target = holder.target;
            Bitmap bitmap = holder.bitmap;
            // -1 is Activity.RESULT_OK, and only request code 4 is handled.
            if (resultCode == -1 && requestCode == 4) {
                if (data != null) {
                    ImageDialogFragment.saveImage(bitmap, data.getData(), target.host.support.context, null);
                }
            }
            this.callback = null;
        }
    }

    public interface ResultCallback {
    }
}
