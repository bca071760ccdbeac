/*
 * Implements Picasso's Downloader on an OkHttp client with a disk cache. The context and directory
 * constructors resolve a cache directory and size through HttpCacheUtils, then build a client with
 * fixed timeouts and attach the cache. The OkHttpClient constructor uses the given client as it
 * is, with no timeouts or cache added. load turns Picasso's network-policy flags into a
 * cache-control header, runs the request on the calling thread and returns the open body stream.
 * shutdown closes the cache.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    public OkHttpDownloader(final Context context) {
        this(HttpCacheUtils.getCacheDirectory(context));
    }

    public OkHttpDownloader(final File cacheDir) {
        this(cacheDir, HttpCacheUtils.calculateDiskCacheSize(cacheDir));
    }

    public OkHttpDownloader(final Context context, final long maxSize) {
        this(HttpCacheUtils.getCacheDirectory(context), maxSize);
    }

    public OkHttpDownloader(final File cacheDir, final long maxSize) {
        this(createClient());
        try {
            // If creating the cache throws, the exception is dropped and the client runs without a
            // disk cache.
            client.setCache(new Cache(cacheDir, maxSize));
        } catch (IOException ignored) {
        }
    }

    public OkHttpDownloader(final OkHttpClient client) {
        this.client = client;
    }

    private static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        // 15 s to connect and 20 s per read or write; a stalled transfer makes load fail with an
        // IOException.
        client.setConnectTimeout(15000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(20000L, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(20000L, TimeUnit.MILLISECONDS);
        return client;
    }

    public final OkHttpClient getClient() {
        return client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sets no header, leaving OkHttp's normal cache rules. OFFLINE wins over the
        // other flags; otherwise NO_CACHE alone, for example, adds only no-cache, so the network
        // is asked even when a cached copy exists.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        com.squareup.okhttp.Response rawResponse = client.newCall(builder.build()).execute();
        int code = rawResponse.code();
        // Every status of 300 or above fails; the body is closed before throwing so the connection
        // is released.
        if (code >= 300) {
            rawResponse.body().close();
            throw new Downloader.ResponseException(code + " " + rawResponse.message(), networkPolicy, code);
        }

        boolean fromCache = rawResponse.cacheResponse() != null;

        ResponseBody body = rawResponse.body();
        // contentLength can be -1 when the server gives no length.
        return new Response(body.byteStream(), fromCache, body.contentLength());
    }

    @Override
    public void shutdown() {
        com.squareup.okhttp.Cache cache = client.getCache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
