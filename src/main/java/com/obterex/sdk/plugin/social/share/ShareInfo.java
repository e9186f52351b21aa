/*
 * Data holder for one share request, filled once through the full constructor or the Build builder
 * and read only through getters, with no setters afterwards. Fields never set stay null. The
 * images list and ext map are stored as the same references passed in, so later changes by the
 * caller are visible here.
 */
package com.obterex.sdk.plugin.social.share;

import java.util.List;
import java.util.Map;

public class ShareInfo {
    private String content;
    private String title;
    private String url;
    private List<String> images;
    private String filePaths;
    /**
     * Free-form extras. SystemHelper reads its "shareType" key.
     */
    private Map<String, Object> ext;

    public ShareInfo() {
    }

    public ShareInfo(String content, String title, String url, List<String> images, String filePaths, Map<String, Object> ext) {
        this.content = content;
        this.title = title;
        this.url = url;
        this.images = images;
        this.filePaths = filePaths;
        this.ext = ext;
    }

    /**
     * Each setter returns this so calls chain. build() can be called again, and each call makes a
     * new ShareInfo from the builder's current values.
     */
    public static class Build {
        private String content;
        private String title;
        private String url;
        private List<String> images;
        private String filePaths;
        private Map<String, Object> ext;

        public ShareInfo build() {
            return new ShareInfo(content, title, url, images, filePaths, ext);
        }

        public Build setContent(String content) {
            this.content = content;
            return this;
        }

        public Build setTitle(String title) {
            this.title = title;
            return this;
        }

        public Build setUrl(String url) {
            this.url = url;
            return this;
        }

        public Build setImages(List<String> images) {
            this.images = images;
            return this;
        }

        public Build setFilePaths(String filePaths) {
            this.filePaths = filePaths;
            return this;
        }

        public Build setExt(Map<String, Object> ext) {
            this.ext = ext;
            return this;
        }
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImages() {
        return images;
    }

    public String getFilePaths() {
        return filePaths;
    }

    public Map<String, Object> getExt() {
        return ext;
    }
}
