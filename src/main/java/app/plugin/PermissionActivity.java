/*
 * Base activity that hides the window title on creation and asks for fine and coarse location
 * access if either is not yet granted. Both the check and the request read the protected
 * permissions array, so a subclass that changes it changes both. The request result is passed
 * straight to the superclass, with nothing handled here.
 */
package app.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionActivity extends Activity
{
     private boolean hasPermission(String permission)
     {
         return ContextCompat.checkSelfPermission(this, permission)
                 ==  PackageManager.PERMISSION_GRANTED;
     }

    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    protected boolean hasAllPermissions()
    {
        // Returns false at the first missing permission; an empty array yields true.
        for(int i=0;i < permissions.length; i++)
        {
            if(! hasPermission(permissions[i]))
            {
                return false;
            }
        }

        return true;
    }

    protected Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // A window feature must be requested before content is added, so this stays ahead of any
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (!hasAllPermissions())
        {
            // Every entry is requested, including any already granted, under request code 101.
            ActivityCompat.requestPermissions(this, permissions, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
