/*
 * Serves http and https image targets by asking a Downloader for a response and wrapping it in a
 * LoadResult. The result is tagged DISK when the response came from cache and NETWORK otherwise.
 * Fresh downloads with a positive length are reported to DownloadStats.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public class NetworkRequestHandler extends RequestHandler {
    public static final int PRIORITY = 2;

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    private final Downloader cache;
    private final DownloadStats throttler;

    public NetworkRequestHandler(Downloader downloader, DownloadStats throttler) {
        this.cache = downloader;
        this.throttler = throttler;
    }


    @Override
    public boolean canHandle(ImageTarget imageTarget) {
        // Only the exact lower-case scheme strings match, because String.equals compares
        // case-sensitively.
        String scheme = imageTarget.uri.getScheme();
        return (SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme));
    }

    @Override
    public LoadResult load(ImageTarget imageTarget, int networkPolicy) throws IOException {
        Downloader.CachedResponse response = cache.load(imageTarget.uri, imageTarget.networkPolicy);
        // A null response from the downloader means nothing was loaded, so no result is returned.
        if (response == null) {
            return null;
        }

        ImageEngine.ImageCallback loadedFrom = response.cached ? ImageEngine.ImageCallback.DISK : ImageEngine.ImageCallback.NETWORK;

        // A decoded bitmap is returned as is. Only without one does the stream path run, and a
        // null stream yields null.
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            return new LoadResult(bitmap, loadedFrom);
        }

        InputStream is = response.getInputStream();
        if (is == null) {
            return null;
        }
        // A cached response declaring zero length is rejected, and the stream is closed before
        // throwing so it is not left open.
        if (loadedFrom == ImageEngine.ImageCallback.DISK && response.getContentLength() == 0) {
            HttpCacheUtils.closeQuietly(is);
            throw new ContentLengthException("Received response with 0 content-length header.");
        }
        // Only network downloads are counted, and lengths of zero or less are skipped.
        if (loadedFrom == ImageEngine.ImageCallback.NETWORK && response.getContentLength() > 0) {
            throttler.onDownloadFinished(response.getContentLength());
        }

        return new LoadResult(is, loadedFrom);
    }

    @Override
    public boolean supportsNetwork(boolean networkFlag, NetworkInfo networkInfo) {
        // A null NetworkInfo counts as connected, so requests still go ahead when connectivity
        // cannot be read.
        return networkInfo == null || networkInfo.isConnected();
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    public static class ContentLengthException extends IOException {
        public ContentLengthException(String message) {
            super(message);
        }
    }
}
