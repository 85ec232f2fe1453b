package com.brasano.webview.exoplayer;

import android.app.Activity;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;

// Widevine rights of VideoPlayer's streams, through Android's DRM framework
public class DrmManager {
    private static final String WIDEVINE_MIME_TYPE = "video/wvm";

    private final DrmManagerClient client;
    private String licenseUrl;
    private DrmInfoRequest rightsRequest;

    public DrmManager(Activity activity) {
        client = new DrmManagerClient(activity);
    }

    // a Widevine engine is present and hands out the device's registration
    public boolean isProvisioned() {
        return client.canHandle("", WIDEVINE_MIME_TYPE)
                && client.acquireDrmInfo(new DrmInfoRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO, WIDEVINE_MIME_TYPE)) != null;
    }

    public void configure(String scheme, String licenseUrl) {
        if (!scheme.equals("widevine"))
            throw new IllegalArgumentException("Unknown drm scheme: " + scheme);
        this.licenseUrl = licenseUrl;
    }

    // the rights request of the stream: the stream and its license server
    public void prepare(String src) {
        rightsRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);
        rightsRequest.put("WVAssetURIKey", src);
        rightsRequest.put("WVDRMServerKey", licenseUrl);
    }

    // DrmManagerClient.ERROR_NONE (0) when the stream's rights are held or were acquired
    public int acquireRights(String src) {
        if (client.checkRightsStatus(src) == DrmStore.RightsStatus.RIGHTS_VALID)
            return DrmManagerClient.ERROR_NONE;
        return client.acquireRights(rightsRequest);
    }
}
