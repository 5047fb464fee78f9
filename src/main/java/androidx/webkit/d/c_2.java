package androidx.webkit.d;

import android.annotation.SuppressLint;
import android.webkit.WebResourceError;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.WebResourceErrorBoundaryInterface;

/**
 * Holds a web resource error as either the framework object or the boundary proxy. Each form is
 * built from the other only when a call needs it, then kept.
 */
public class c_2 extends androidx.webkit.b_2 {
    private WebResourceErrorBoundaryInterface boundaryError;
    private WebResourceError frameworkError;

    public c_2(InvocationHandler handler) {
        super();
        this.boundaryError = org.chromium.support_lib_boundary.a.a.a(WebResourceErrorBoundaryInterface.class, handler);
    }

    public c_2(WebResourceError error) {
        super();
        this.frameworkError = error;
    }

    private WebResourceErrorBoundaryInterface getBoundaryInterface() {
        if(this.boundaryError == null) {
            this.boundaryError = org.chromium.support_lib_boundary.a.a.a(WebResourceErrorBoundaryInterface.class, e_2.c().d(this.frameworkError));
        }

        return this.boundaryError;
    }

    private WebResourceError getFrameworkError() {
        if(this.frameworkError == null) {
            this.frameworkError = e_2.c().c(Proxy.getInvocationHandler(this.boundaryError));
        }

        return this.frameworkError;
    }

    @Override
    @SuppressLint(value={"NewApi"}) public CharSequence a() {
        // Uses the framework error when f() is true and the boundary interface when h() is true.
        // Otherwise it throws d_2.c().
        d_2 feature = d_2.b("WEB_RESOURCE_ERROR_GET_DESCRIPTION");
        if(feature.f()) {
            return this.getFrameworkError().getDescription();
        }

        if(!feature.h()) {
            throw d_2.c();
        }

        return this.getBoundaryInterface().getDescription();
    }

    @Override
    @SuppressLint(value={"NewApi"}) public int b() {
        // Same order as for the description: framework first, then the boundary, else d_2.c() is
        // thrown.
        d_2 feature = d_2.b("WEB_RESOURCE_ERROR_GET_CODE");
        if(feature.f()) {
            return this.getFrameworkError().getErrorCode();
        }

        if(!feature.h()) {
            throw d_2.c();
        }

        return this.getBoundaryInterface().getErrorCode();
    }
}
