/*
 * Styles snackbars to match the app theme.
 */
package roam.browser.client.app.core.agent;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.snackbar.Snackbar;
import com.roamexplore.apptree.R;

import org.roam.Application;

public class SnackbarHelper {

    /**
     * Gives the snackbar's action the theme's secondary colour.
     */
    public static void style(Application app, Snackbar snackbar) {
        // The colour is resolved from the activity's theme; the "Snackbar" string only labels the
        // error thrown when the attribute is missing.
        snackbar.setActionTextColor(MaterialColors.getColor(app.getActivity(), R.attr.colorSecondary, "Snackbar"));
    }
}
