/*
 * Builds an alert dialog that fills the about_dialog_message format with the app's label and
 * version name. Its only button is OK, which just dismisses it.
 */
package com.melroto.nabawya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * The About dialog (dialog 0): the app's name and version.
 */
final class AboutDialog {
    private AboutDialog() {
    }

    static Dialog create(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String version = "";
        // A NameNotFoundException is swallowed, so the dialog is still built, using the version's
        // initial value.
        try {
            version = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        CharSequence name = activity.getApplicationInfo().loadLabel(pm);
        return new AlertDialog.Builder(activity).setTitle(R.string.about_dialog_title)
                .setMessage(activity.getString(R.string.about_dialog_message, name, version))
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
