/*
 * Builds the SSDP M-SEARCH request text, which SSDPSocket.send can multicast so every device
 * answers.
 */
package com.pritatec.idataair.ssdp;

/**
 * SSDP M-SEARCH 搜索消息
 */
public class SSDPSearchMsg {

    static final String NEWLINE = "\r\n";

    public SSDPSearchMsg() {
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append("M-SEARCH * HTTP/1.1").append(NEWLINE);
        content.append("HOST: ").append(SSDPSocket.ADDRESS).append(":").append(SSDPSocket.PORT).append(NEWLINE);
        content.append("MAN: \"ssdp:discover\"").append(NEWLINE);
        // Devices may delay their reply up to three seconds.
        content.append("MX: 3").append(NEWLINE);
        content.append("ST: ssdp:all").append(NEWLINE);
        // The empty line ends the header block; without it the request is incomplete.
        content.append(NEWLINE);
        return content.toString();
    }
}
