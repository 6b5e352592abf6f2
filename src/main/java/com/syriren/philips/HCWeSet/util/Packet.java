package com.syriren.philips.HCWeSet.util;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * A received mDNS packet: who sent it and the text of its DNS message.
 */
public class Packet
{
	/** The sender's address, without a host name (toString gives "/a.b.c.d"). */
	public InetAddress src;
	/** The text of the DNS message, set by the receiver (DNSMessage.toString). */
	public String description;

	public Packet(DatagramPacket response, MulticastSocket sock)
	{
		src = response.getAddress();
	}

	@Override
	public String toString()
	{
		return src + "\n" + description;
	}
}
