/*
 * Checks that the webkit wrappers forward calls to the framework objects they were built from.
 * WebResourceErrorImpl reads its code and description from a WebResourceError. Calling
 * showInterstitial on a b_2 built from a SafeBrowsingResponse reaches that response. Anonymous
 * framework subclasses record or return fixed values, so no WebView is needed.
 */
package androidx.webkit.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceError;

import androidx.webkit.internal.WebResourceErrorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebkitWrappersTest {

    @Test
    public void errorIsReadFromTheFrameworkObject() {
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
        // The wrapper keeps no copy of its own; both values come from the anonymous error above.
        WebResourceErrorImpl wrapper = new WebResourceErrorImpl(error);
        assertEquals(-2, wrapper.getErrorCode());
        assertEquals("host lookup", wrapper.getDescription().toString());
    }

    @Test
    public void interstitialGoesToTheFrameworkResponse() {
        // Every showInterstitial call appends its flag here, so both the number of calls and the
        // value passed can be checked.
        final List<Boolean> shown = new ArrayList<>();
        SafeBrowsingResponse response = new SafeBrowsingResponse() {
            @Override
            public void showInterstitial(boolean allowReporting) {
                shown.add(allowReporting);
            }

            @Override
            public void proceed(boolean report) {
            }

            @Override
            public void backToSafety(boolean report) {
            }
        };
        new b_2(response).showInterstitial(true);
        // Exactly one call reached the response, and it carried true.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0));
    }
}
