package com.pritatec.idataair.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SSDP发现用的UDP套接字：向组播地址发送M-SEARCH，接收设备的单播应答
 */
public class SSDPSocket {

    /** SSDP组播地址，可由系统属性 idataair.ssdp 指定 */
    public static final String ADDRESS = System.getProperty("idataair.ssdp", "239.255.255.250");
    public static final int PORT = 1900;

    private DatagramSocket mSocket;
    private InetAddress mGroupAddress;

    /**
     * Bound to a free local port; devices answer a search unicast to the port it was sent from,
     * so send and receive use the same socket.
     */
    public SSDPSocket() throws IOException {
        mGroupAddress = InetAddress.getByName(ADDRESS);
        mSocket = new DatagramSocket();
    }

    public void send(String data) throws IOException {
        byte[] bytes = data.getBytes();
        DatagramPacket dp = new DatagramPacket(bytes, bytes.length, mGroupAddress, PORT);
        mSocket.send(dp);
    }

    /**
     * Blocks until a datagram arrives. Each packet has its own zero-filled buffer, so the text of
     * a shorter reply is not followed by the rest of an earlier one.
     */
    public DatagramPacket receive() throws IOException {
        byte[] buf = new byte[1024];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        mSocket.receive(dp);
        return dp;
    }

    /**
     * Releases the local port; a receive() blocked on another thread ends with an exception.
     */
    public void close() {
        mSocket.close();
    }
}
