/*
 * Shows an information screen that ConfirmAlertActivity opens for a result. Both the close button
 * and Back end it with RESULT_OK, after which the caller rebuilds its dialog.
 */
package com.amap.android.location.network;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class DetailActivity extends Activity
{
    private ImageButton closeButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(androidx.appcompat.R.layout.abc_background_cache_hint_selector_material_dark);
        final DetailActivity actvt = this;
        this.closeButton = ((ImageButton)findViewById(androidx.appcompat.R.id.actionBarDivider));
        this.closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
			public void onClick(View view)
            {
            	actvt.finishWithResult();
            }
        });
    }

    public void onBackPressed()
    {
        finishWithResult();
    }

    /**
     * Shared by the close button and Back so that both return the same result.
     */
    private void finishWithResult()
    {
        setResult(RESULT_OK);
        finish();
    }
}
