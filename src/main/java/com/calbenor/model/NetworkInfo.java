/*
 * Mutable snapshot of the network state, filled by UtilComm.getNetworkInfo.
 */
package com.calbenor.model;

/**
 * 当前网络状态
 */
public class NetworkInfo {

    /**
     * Defaults to false; the proxy fields stay false, null and 0 unless a proxy with a non-empty
     * host is found.
     */
    private boolean connectToNetwork;
    private boolean proxy;
    private String proxyHost;
    private int proxyPort;

    public boolean isConnectToNetwork() {
        return connectToNetwork;
    }

    public void setConnectToNetwork(boolean connectToNetwork) {
        this.connectToNetwork = connectToNetwork;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }
}
