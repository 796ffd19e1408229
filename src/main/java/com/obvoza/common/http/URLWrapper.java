/*
 * Holds one URL and forwards openConnection to it, so each call returns a new, not yet connected
 * URLConnection.
 */
package com.obvoza.common.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class URLWrapper {

    private URL _url;

    public URLWrapper(URL url) {
        this._url = url;
    }

    public URLConnection openConnection() throws IOException {
        return _url.openConnection();
    }

}
