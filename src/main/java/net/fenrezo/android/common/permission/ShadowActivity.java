/*
 * An Activity that carries out one permission request. It reads the "permissions" string array
 * from its intent and asks for those permissions with request code 42. It then passes the result
 * to PermissionManager and finishes itself. Finishing leads to onDestroy, which clears
 * PermissionManager's state after the result has been delivered.
 */
package net.fenrezo.android.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

@TargetApi(Build.VERSION_CODES.M)
public class ShadowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. When the activity is recreated from saved state, it does not ask
        // again while the first dialog's result is still pending.
        if (savedInstanceState == null) {
            handlePermissionIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handlePermissionIntent(intent);
    }

    private void handlePermissionIntent(Intent intent) {
        String[] permissions = intent.getStringArrayExtra("permissions");
        ActivityCompat.requestPermissions(this, permissions, 42);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.getInstance().clear();
    }
}
