/*
 * Host stand-in: Android's own Apache HTTP client routes its requests through the
 * system's proxy settings; the httpclient jar's DefaultHttpClient does not. This
 * Robolectric shadow (robolectric.properties) makes it do as Android's does, so the
 * http.proxyHost / http.proxyPort settings send every request to the server
 * replacement on this machine.
 */
package host;

import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AbstractHttpClient.class)
public class ShadowAbstractHttpClient {

    @RealObject
    private AbstractHttpClient real;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(real.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
    }
}
