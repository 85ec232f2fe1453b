// Stand-in for ExoPlayer 2.11 (not served by Maven Central): only the members this app calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {
    private HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, DrmSessionManager<?> drmSessionManager) {
        super(manifestUri, dataSourceFactory, drmSessionManager);
    }

    public static final class Factory extends BaseMediaSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        @Override
        public HlsMediaSource createMediaSource(Uri manifestUri) {
            return new HlsMediaSource(manifestUri, dataSourceFactory, drmSessionManager);
        }
    }
}
