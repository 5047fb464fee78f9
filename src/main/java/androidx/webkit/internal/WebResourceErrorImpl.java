/*
 * Gives one WebResourceErrorCompat view of an error whether the platform or the WebView support
 * library provides the feature. Each constructor fills one of two fields; getFrameworkError and
 * getBoundaryInterface fill the other through WebViewGlueCommunicator's compat converter. The
 * public getters check the feature flags on every call and pick the form to read from.
 */
package androidx.webkit.internal;

import android.annotation.SuppressLint;
import android.webkit.WebResourceError;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.WebResourceErrorBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import androidx.webkit.WebResourceErrorCompat;

/**
 * Holds a web resource error as either the framework object or the boundary proxy. Each form is
 * built from the other only when a call needs it, then kept.
 */
public class WebResourceErrorImpl extends WebResourceErrorCompat {
    /**
     * Set by the InvocationHandler constructor or first filled by getBoundaryInterface; null until
     * one of them runs.
     */
    private WebResourceErrorBoundaryInterface boundaryError;
    /**
     * Set by the WebResourceError constructor or first filled by getFrameworkError.
     */
    private WebResourceError frameworkError;

    public WebResourceErrorImpl(InvocationHandler handler) {
        super();
        // castToSuppLibClass wraps the handler in a proxy of the boundary interface, so calls on
        // it go to the handler.
        this.boundaryError = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebResourceErrorBoundaryInterface.class, handler);
    }

    public WebResourceErrorImpl(WebResourceError error) {
        super();
        this.frameworkError = error;
    }

    private WebResourceErrorBoundaryInterface getBoundaryInterface() {
        if(this.boundaryError == null) {
            // The converter turns the framework error into an InvocationHandler that
            // castToSuppLibClass then wraps; the stored result spares later calls the conversion.
            this.boundaryError = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebResourceErrorBoundaryInterface.class, WebViewGlueCommunicator.getCompatConverter().convertWebResourceError(this.frameworkError));
        }

        return this.boundaryError;
    }

    private WebResourceError getFrameworkError() {
        if(this.frameworkError == null) {
            // Proxy.getInvocationHandler needs boundaryError to be a java.lang.reflect.Proxy,
            // which castToSuppLibClass made; the converter takes the handler, not the proxy.
            this.frameworkError = WebViewGlueCommunicator.getCompatConverter().convertWebResourceError(Proxy.getInvocationHandler(this.boundaryError));
        }

        return this.frameworkError;
    }

    /**
     * NewApi is suppressed because the framework call runs only after isSupportedByFramework() has
     * returned true.
     */
    @Override
    @SuppressLint(value={"NewApi"}) public CharSequence getDescription() {
        // Uses the framework error when isSupportedByFramework() is true and the boundary
        // interface when isSupportedByWebView() is true. Otherwise it throws
        // getUnsupportedOperationException().
        WebViewFeatureInternal feature = WebViewFeatureInternal.valueOf("WEB_RESOURCE_ERROR_GET_DESCRIPTION");
        if(feature.isSupportedByFramework()) {
            return this.getFrameworkError().getDescription();
        }

        if(!feature.isSupportedByWebView()) {
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }

        return this.getBoundaryInterface().getDescription();
    }

    @Override
    @SuppressLint(value={"NewApi"}) public int getErrorCode() {
        // Same order as for the description: framework first, then the boundary, else
        // getUnsupportedOperationException() is thrown.
        WebViewFeatureInternal feature = WebViewFeatureInternal.valueOf("WEB_RESOURCE_ERROR_GET_CODE");
        if(feature.isSupportedByFramework()) {
            return this.getFrameworkError().getErrorCode();
        }

        if(!feature.isSupportedByWebView()) {
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }

        return this.getBoundaryInterface().getErrorCode();
    }
}
