/*
 * Holds the fixed channel identifier that ChannelManager.getChannelId returns.
 */
package com.veldavia.gcld.channel.sdk;

public class Constants {
    public static final String channel = "and_tjxs_txzq_37wan_preview";
}
