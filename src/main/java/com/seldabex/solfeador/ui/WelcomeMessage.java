/*
 * Shows a one-time dialog when the app is started for the first time or after an update.
 * getVersionSituation compares the version code stored in a private preferences file with the
 * installed app's version code, and saves the current code as it reads it. showWelcomeMessage then
 * picks a new-user or new-version message, or shows nothing. Because the code is saved during the
 * check, a second call for the same installed version finds OLD_VERSION.
 */
package com.seldabex.solfeador.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seldabex.solfeador.R;

class WelcomeMessage {

    /**
     * Private preferences file that holds only the last version code shown, under the key below.
     */
    private static final String PREFERENCES_FILE_NAME = "solfeador_version_status";

    private static final String LAST_VERSION_CODE_SHOWN = "last_version_code_shown";

    private final Context mContext;

    WelcomeMessage(final Context context) {
        mContext = context;
    }

    void showWelcomeMessage() {
        switch (getVersionSituation()) {
            case NEW_USER:
                showDialog(mContext.getString(R.string.new_user_message));
                break;
            case NEW_VERSION:
                showDialog(mContext.getString(R.string.new_version_message));
                break;
            case OLD_VERSION:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so it closes only through its OK
     * button.
     */
    private void showDialog(final String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private VersionSituation getVersionSituation() {
        final SharedPreferences preferences =
                mContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as -1, which marks a user who has never had a version recorded.
        final int lastVersionShown = preferences.getInt(LAST_VERSION_CODE_SHOWN, -1);
        final int versionCode;
        try {
            final PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            // The current code is saved before the comparison below, so only the first call after
            // an install or update reports NEW_USER or NEW_VERSION.
            saveLastVersionCodeShown(preferences, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is saved and the new-user message is chosen.
            return VersionSituation.NEW_USER;
        }
        if (lastVersionShown == -1) {
            return VersionSituation.NEW_USER;
        }
        // A stored code equal to or higher than the installed one, as after a downgrade, falls
        // through to OLD_VERSION.
        if (lastVersionShown < versionCode) {
            return VersionSituation.NEW_VERSION;
        }
        return VersionSituation.OLD_VERSION;
    }

    private void saveLastVersionCodeShown(final SharedPreferences preferences, final int newVersion) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LAST_VERSION_CODE_SHOWN, newVersion);
        // apply writes the value in the background and does not report whether the write
        // succeeded.
        editor.apply();
    }

    private enum VersionSituation {
        NEW_USER, NEW_VERSION, OLD_VERSION
    }

}
