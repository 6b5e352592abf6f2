package com.syriren.philips.HCWeSet.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mDNS messages of the speaker scan: the query the app sends and the reply a speaker sends. */
@RunWith(RobolectricTestRunner.class)
public class DNSMessageTest
{
	private static final String ALRDY = "_PHL_SPK_ALRDY_SEP._tcp.local";
	/** ALRDY in wire format: length-prefixed labels and the root label. */
	private static final byte[] ALRDY_WIRE = ((char) 18 + "_PHL_SPK_ALRDY_SEP" + (char) 4 + "_tcp"
			+ (char) 5 + "local" + (char) 0).getBytes(StandardCharsets.US_ASCII);

	@Test
	public void speakerReplyGivesNameTosSoftwareAndType() throws Exception
	{
		byte[] instance = "Kitchen_ToS_yes_NWSWA_SPK".getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(new byte[]{7, 7, 7});                                       // other bytes before the message
		reply.write(new byte[]{0, 0, (byte) 0x84, 0, 0, 0, 0, 1, 0, 0, 0, 0}); // response, 1 answer
		reply.write(ALRDY_WIRE);
		reply.write(new byte[]{0, 12, 0, 1, 0, 0, 0x11, (byte) 0x94});          // PTR, IN, TTL 4500
		reply.write(new byte[]{0, (byte) (instance.length + 3), (byte) instance.length});
		reply.write(instance);
		reply.write(new byte[]{(byte) 0xC0, 12});                               // pointer to the service name
		byte[] packet = reply.toByteArray();

		String description = new DNSMessage(packet, 3, packet.length - 3).toString().trim();

		assertArrayEquals(new String[]{"Kitchen", "yes", "NWSWA", "SPK"},
				PHILIPS_UI.get_configed_speaker_info(description));
		assertEquals("Kitchen_ToS_yes_NWSWA_SPK", PHILIPS_UI.check_scan_speaker_info(description, ALRDY, ""));
		// the wired list cuts line 1 at its first dot, after 6 characters
		assertEquals("Kitchen_ToS_yes_NWSWA_SPK", description.split("\n")[1].split("\\.")[0].substring(6));
	}

	@Test
	public void queryIsOnePtrQuestion() throws Exception
	{
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0});         // id 0, flags 0, 1 question
		expected.write(ALRDY_WIRE);
		expected.write(new byte[]{0, 12, 0, 1});                                // QTYPE PTR, QCLASS IN

		assertArrayEquals(expected.toByteArray(), new DNSMessage(ALRDY).serialize());
	}
}
