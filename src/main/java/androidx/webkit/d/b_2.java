/*
 * Wraps a safe-browsing response that arrives either as a framework SafeBrowsingResponse or as an
 * invocation handler behind the support-library boundary interface. Each constructor sets one
 * form, and the private getters build the other form on first use through
 * WebViewGlueCommunicator's compat converter, then cache it in its field. showInterstitial chooses
 * the form according to where the feature is supported.
 */
package androidx.webkit.d;

import android.annotation.SuppressLint;
import android.webkit.SafeBrowsingResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

public class b_2 extends androidx.webkit.a {
    /**
     * Set by the handler constructor, or filled by getBoundaryInterface from frameworkResponse.
     */
    private SafeBrowsingResponseBoundaryInterface boundaryResponse;
    /**
     * Set by the framework constructor, or filled by getFrameworkResponse from the boundary
     * proxy's handler.
     */
    private SafeBrowsingResponse frameworkResponse;

    public b_2(InvocationHandler handler) {
        super();
        this.boundaryResponse = BoundaryInterfaceReflectionUtil.castToSuppLibClass(SafeBrowsingResponseBoundaryInterface.class, handler);
    }

    public b_2(SafeBrowsingResponse response) {
        super();
        this.frameworkResponse = response;
    }

    /**
     * Converts the framework response only while no boundary object exists, so later calls reuse
     * the cached one.
     */
    private SafeBrowsingResponseBoundaryInterface getBoundaryInterface() {
        if(this.boundaryResponse == null) {
            this.boundaryResponse = BoundaryInterfaceReflectionUtil.castToSuppLibClass(SafeBrowsingResponseBoundaryInterface.class, WebViewGlueCommunicator.getCompatConverter().convertSafeBrowsingResponse(this.frameworkResponse));
        }

        return this.boundaryResponse;
    }

    private SafeBrowsingResponse getFrameworkResponse() {
        if(this.frameworkResponse == null) {
            // Proxy.getInvocationHandler takes the handler out of the boundary proxy so that the
            // converter can turn it into a framework response.
            this.frameworkResponse = WebViewGlueCommunicator.getCompatConverter().convertSafeBrowsingResponse(Proxy.getInvocationHandler(this.boundaryResponse));
        }

        return this.frameworkResponse;
    }

    @Override
    @SuppressLint(value={"NewApi"}) public void showInterstitial(boolean showInterstitial) {
        // When isSupportedByFramework() is true, the framework response is used. Otherwise the boundary interface is
        // used if isSupportedByWebView() is true. If neither holds, the exception from getUnsupportedOperationException() is thrown.
        WebViewFeatureInternal feature = WebViewFeatureInternal.valueOf("SAFE_BROWSING_RESPONSE_SHOW_INTERSTITIAL");
        if(feature.isSupportedByFramework()) {
            this.getFrameworkResponse().showInterstitial(showInterstitial);
            return;
        }

        if(!feature.isSupportedByWebView()) {
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }

        this.getBoundaryInterface().showInterstitial(showInterstitial);
    }
}
