/*
 * Mirrors the JSON path request.files.progressive of a Vimeo player config. Only the fields needed
 * to pick one rendition's file are kept.
 */
package com.facebook.instagram.video.downloader.model;

import java.util.List;

/**
 * The part of a Vimeo player config that lists the progressive (single file) renditions.
 */
public class VimeoBean {
    private RequestBean request;

    public RequestBean getRequest() {
        return request;
    }

    public static class RequestBean {
        private FilesBean files;

        public FilesBean getFiles() {
            return files;
        }

        public static class FilesBean {
            private List<ProgressiveBean> progressive;

            public List<ProgressiveBean> getProgressive() {
                return progressive;
            }

            /**
             * One rendition. Its width is what the shown fields offer for telling the renditions
             * apart, and url is the address of its file.
             */
            public static class ProgressiveBean {
                private int width;
                private String url;

                public int getWidth() {
                    return width;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
