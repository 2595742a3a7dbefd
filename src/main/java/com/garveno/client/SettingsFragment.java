/*
 * Preference screen built from general_settings that shows the app's version name and an invite
 * link. onCreate reads the version from the PackageManager into the summary of about_version_pref.
 * setupShareLink then shows the link from ShortLinkManager and copies it to the clipboard when
 * tapped.
 */
package com.garveno.client;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.garveno.client.utils.ToastUtil;

import app.invite.ShortLinkManager;

public final class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general_settings);

        // Any exception while reading the version leaves that summary unset, and setup continues
        // with the share link. The version is also skipped when no activity is attached.
        try {
            Context activity = getActivity();
            if (activity != null) {
                PackageInfo pInfo = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0);

                String version = pInfo.versionName;
                Preference versionPref = findPreference("about_version_pref");
                versionPref.setSummary(version);
            }

        } catch (Exception e) {
            StringBuilder msg = new StringBuilder();
            msg.append("exception").append(e.getMessage());
        }

        setupShareLink();
    }

    private void setupShareLink() {
        Preference shareLinkPref = findPreference("share_link_pref");
        // The summary shows the link as read at creation, while the click handler reads it again
        // at tap time.
        shareLinkPref.setSummary(ShortLinkManager.INSTANCE.getInviteLink());


        shareLinkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText(
                        getString(R.string.share),
                        ShortLinkManager.INSTANCE.getInviteLink()
                );

                // Puts the link on the clipboard as plain text, labelled with the share string.
                clipboard.setPrimaryClip(clip);

                ToastUtil.showToastResId(getActivity(), R.string.copied_to_clipboard, Toast.LENGTH_LONG);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

}
