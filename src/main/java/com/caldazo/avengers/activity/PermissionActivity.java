/*
 * Acts as a go-between for one system settings screen. The "permission_name" extra is both the
 * action launched in onCreate and the key for the check made on return. onActivityResult finishes
 * the activity whether or not the permission now holds, so control always comes back to the screen
 * that started it.
 */
package com.caldazo.avengers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.utils.PermissionUtils;
import com.caldazo.avengers.utils.UsageAccessUtils;

import de.greenrobot.event.EventBus;

/**
 * Opens the system screen for the "permission_name" settings action and, back from it with the
 * permission granted, posts PERMISSION_REQUEST with that name. It has no layout of its own.
 */
public class PermissionActivity extends FragmentActivity {

    private String permissionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionName = getIntent().getStringExtra("permission_name");
        // Launches only on first creation. A recreated instance is still waiting on the screen it
        // already started, and launching again would stack a second one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(permissionName);
            // The usage access screen lists every app; the others open on this app's own page.
            if (!Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(permissionName)) {
                // For example, the overlay action gets the data "package:" followed by this app's
                // package name.
                intent.setData(Uri.parse("package:" + getPackageName()));
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screens return no result code worth reading, so the permission is checked.
        if (isGranted()) {
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.PERMISSION_REQUEST, permissionName));
        }
        finish();
    }

    /**
     * Each supported action maps to its own check. Any other name, null included, counts as not
     * granted, so no event is posted for it.
     */
    private boolean isGranted() {
        if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(permissionName)) {
            return PermissionUtils.canWriteSettings(this);
        } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(permissionName)) {
            return PermissionUtils.canDrawOverlays(this);
        } else if (Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(permissionName)) {
            return UsageAccessUtils.isGranted(this);
        }
        return false;
    }
}
