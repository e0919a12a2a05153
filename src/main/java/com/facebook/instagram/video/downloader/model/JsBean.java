package com.facebook.instagram.video.downloader.model;

import java.util.ArrayList;

/**
 * Reply of the script config API: per-domain scripts, the sites whose copied links are offered,
 * and the hot queries of the search screen.
 */
public class JsBean {
    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private ArrayList<DataBean> data;
        private ArrayList<String> sites;
        private ArrayList<String> hotQuery;

        public ArrayList<DataBean> getData() {
            return data;
        }

        public ArrayList<String> getSites() {
            return sites;
        }

        public ArrayList<String> getHotQuery() {
            return hotQuery;
        }

        public static class DataBean {
            private String domain;
            private String js;

            public String getDomain() {
                return domain;
            }

            public String getJs() {
                return js;
            }
        }
    }
}
