/*
 * Gson-mapped review configuration: a list of Audit entries. Each entry pairs a version number
 * with channel lists, which callers query through contains and splashContains.
 */
package com.melladex.puzzle.bean;

import java.util.List;

/**
 * 审核配置：每项为一个版本号及其处于审核中的渠道
 */
public class ClearVersion {
    private List<Audit> audit;

    public List<Audit> getAudit() {
        return audit;
    }

    public static class Audit {
        private int version;
        //审核中的渠道
        private List<String> channels;
        //关闭开屏的渠道
        private List<String> splashChannels;

        public int getVersion() {
            return version;
        }

        /**
         * A missing channel list counts as empty, so the answer is false rather than an exception.
         */
        public boolean contains(String channel) {
            return channels != null && channels.contains(channel);
        }

        public boolean splashContains(String channel) {
            return splashChannels != null && splashChannels.contains(channel);
        }
    }
}
