// Stand-in for the OpenInstall SDK (install attribution, not served by the registries), written for this project.
package com.fm.openinstall.model;

/** The channel code and the custom data that a wake-up link carried. */
public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
