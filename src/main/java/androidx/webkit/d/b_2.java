package androidx.webkit.d;

import android.annotation.SuppressLint;
import android.webkit.SafeBrowsingResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;

/**
 * Holds a safe browsing response in one of two forms: the framework object or the boundary proxy.
 * The other form is made from the stored one on first use and then cached.
 */
public class b_2 extends androidx.webkit.a {
    private SafeBrowsingResponseBoundaryInterface boundaryResponse;
    private SafeBrowsingResponse frameworkResponse;

    public b_2(InvocationHandler handler) {
        super();
        this.boundaryResponse = org.chromium.support_lib_boundary.a.a.a(SafeBrowsingResponseBoundaryInterface.class, handler);
    }

    public b_2(SafeBrowsingResponse response) {
        super();
        this.frameworkResponse = response;
    }

    private SafeBrowsingResponseBoundaryInterface getBoundaryInterface() {
        if(this.boundaryResponse == null) {
            this.boundaryResponse = org.chromium.support_lib_boundary.a.a.a(SafeBrowsingResponseBoundaryInterface.class, e_2.c().b(this.frameworkResponse));
        }

        return this.boundaryResponse;
    }

    private SafeBrowsingResponse getFrameworkResponse() {
        if(this.frameworkResponse == null) {
            // Proxy.getInvocationHandler throws IllegalArgumentException if the stored boundary
            // object is not a proxy.
            this.frameworkResponse = e_2.c().a(Proxy.getInvocationHandler(this.boundaryResponse));
        }

        return this.frameworkResponse;
    }

    @Override
    @SuppressLint(value={"NewApi"}) public void a(boolean showInterstitial) {
        // When f() is true, the framework response is used. Otherwise the boundary interface is
        // used if h() is true. If neither holds, the exception from d_2.c() is thrown.
        d_2 feature = d_2.b("SAFE_BROWSING_RESPONSE_SHOW_INTERSTITIAL");
        if(feature.f()) {
            this.getFrameworkResponse().showInterstitial(showInterstitial);
            return;
        }

        if(!feature.h()) {
            throw d_2.c();
        }

        this.getBoundaryInterface().showInterstitial(showInterstitial);
    }
}
