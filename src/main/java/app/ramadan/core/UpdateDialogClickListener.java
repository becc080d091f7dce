package app.ramadan.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cynonix.ramadanassistant.helper.UserPreferences;

/**
 * OK of the "Alert!" update dialog on the landing screen and Home: clears the Play Store update
 * flag and opens the app's store page, on the web when no store app takes it.
 */
public class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public UpdateDialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final String appPackageName = activity.getPackageName();
        try {
            UserPreferences.getInstance().setPlayStoreUpdateAvailable(activity, false);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
