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

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    /** One upload of the picture, in its original size. */
    public static class V2TIMImage {
        private final String uuid;
        private final int size;
        private final int width;
        private final int height;

        V2TIMImage(String uuid, int size, int width, int height) {
            this.uuid = uuid;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        public String getUUID() {
            return uuid;
        }

        /** Always the original picture. */
        public int getType() {
            return 0;
        }

        public int getSize() {
            return size;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** Copies the upload to path. */
        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            V2TIMManager.getInstance().download(uuid, path, callback);
        }
    }
}
