// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): a sound message's recording, uploaded at send time.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    final String path;
    private final int duration;
    String uuid;

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getUUID() {
        return uuid;
    }

    public int getDuration() {
        return duration;
    }

    /** Copies the upload to path. */
    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        V2TIMManager.getInstance().download(uuid, path, callback);
    }
}
