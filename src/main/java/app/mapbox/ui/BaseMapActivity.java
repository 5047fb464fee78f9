/*
 * Supplies a base activity that hides the title bar, asks for fine and coarse location permission
 * when either is missing, and records display metrics for subclasses. The static createNavigation
 * hands out the single MapboxNavigation kept by MapboxNavigationProvider: it builds one from the
 * access token and router options only when none exists, and otherwise retrieves the existing one.
 */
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

import f.i.h.a.d.NavigationOptions;

import java.util.Locale;

public class BaseMapActivity extends AppCompatActivity {

    /**
     * Replaced and filled in onCreate, so subclasses should read it only after super.onCreate
     * returns.
     */
    protected DisplayMetrics displayMetrics = new DisplayMetrics();

    protected String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Once an instance exists, later calls ignore context and accessToken and return that
     * instance, so a new token has no effect.
     */
    public static f.i.h.b.MapboxNavigation createNavigation(Context context, String accessToken){
        f.i.h.b.MapboxNavigation navigation;
        if(!f.i.h.b.MapboxNavigationProvider.isCreated()){
            f.i.h.b.n.b.OnboardRouterOptions.Builder routerOptionsBuilder = new f.i.h.b.n.b.OnboardRouterOptions.Builder(context);
            // The default locale is taken only when the instance is first built; reused instances
            // keep it.
            routerOptionsBuilder.locale(Locale.getDefault());
            routerOptionsBuilder.tilesVersion("undefined");
            routerOptionsBuilder.threads(25);
            f.i.h.b.n.b.OnboardRouterOptions routerOptions = routerOptionsBuilder.build();
            NavigationOptions.Builder optionsBuilder = new NavigationOptions.Builder(context);
            optionsBuilder.accessToken(accessToken);
            optionsBuilder.onboardRouterOptions(routerOptions);
            optionsBuilder.navigatorPredictionMillis(-1);
            NavigationOptions options = optionsBuilder.build();
            navigation = f.i.h.b.MapboxNavigationProvider.create(options);
        }else{
            navigation = f.i.h.b.MapboxNavigationProvider.retrieve();
        }
        return navigation;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Returns false at the first permission not granted, and true only when both are granted.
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
        // requestWindowFeature must come before setContentView, so subclasses should set their
        // content after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!hasAllPermissions()) {
            // The request is asynchronous: onCreate carries on at once, and the answer, tagged
            // with 101, reaches onRequestPermissionsResult, which only forwards it to super.
            ActivityCompat.requestPermissions(this, permissions, 101);
        }
        displayMetrics = new DisplayMetrics();
        // Fills the field with the default display's size and density.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
