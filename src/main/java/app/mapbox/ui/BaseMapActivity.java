package app.mapbox.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import f.i.h.a.d.d_2;

import java.util.Locale;

public class BaseMapActivity extends AppCompatActivity {

    protected DisplayMetrics displayMetrics = new DisplayMetrics();

    protected String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * accessToken is used only on the build branch; when the else branch is taken it is ignored.
     */
    public static f.i.h.b.a createMap(Context context, String accessToken){
        f.i.h.b.a mapboxMap;
        if(!f.i.h.b.c_2.b()){
            f.i.h.b.n.b.a.a_2 mapOptionsBuilder = new f.i.h.b.n.b.a.a_2(context);
            mapOptionsBuilder.b(Locale.getDefault());
            mapOptionsBuilder.d("undefined");
            mapOptionsBuilder.c(25);
            f.i.h.b.n.b.a mapOptions = mapOptionsBuilder.a();
            d_2.a requestBuilder = new d_2.a(context);
            requestBuilder.a(accessToken);
            requestBuilder.d(mapOptions);
            requestBuilder.m(-1);
            d_2 request = requestBuilder.b();
            mapboxMap = f.i.h.b.c_2.a(request);
        }else{
            mapboxMap = f.i.h.b.c_2.c();
        }
        return mapboxMap;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Returns true for an empty permissions array.
     */
    protected boolean hasAllPermissions() {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content view is set, so subclasses set their content after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!hasAllPermissions()) {
            // The request is asynchronous; onCreate continues and fills displayMetrics whether or
            // not access is granted.
            ActivityCompat.requestPermissions(this, permissions, 101);
        }
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
