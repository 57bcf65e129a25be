// Part of the in-process replacement for Tencent's IM SDK (see V2TIMManager): an image message's picture, uploaded at send time.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    final String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
    }

    /**
     * Only the original, without the IM SDK's thumbnail and large images.
     */
    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    /** One upload of the picture, in its original size. */
    public static class V2TIMImage {
        private final String uuid;

        V2TIMImage(String uuid) {
            this.uuid = uuid;
        }

        public String getUUID() {
            return uuid;
        }

        /** Copies the upload to path. */
        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            V2TIMManager.getInstance().download(uuid, path, callback);
        }
    }
}
