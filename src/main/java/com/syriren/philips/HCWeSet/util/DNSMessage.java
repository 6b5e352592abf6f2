package com.syriren.philips.HCWeSet.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A DNS message in wire format, as mDNS sends it: either a PTR query built for a service name, or
 * a received message parsed into its records (names with compression pointers; only PTR data is
 * decoded, other records are shown by type and length).
 *
 * toString gives one header line, then one line per record in packet order (answers first):
 * two spaces, the type, a space and the data, e.g. "  PTR Kitchen_ToS_yes._PHL_SPK_ALRDY_SEP._tcp.local".
 * Questions are only counted in the header.
 */
public class DNSMessage
{
	private static final int TYPE_PTR = 12;
	private static final int CLASS_IN = 1;
	private static final int FLAG_RESPONSE = 0x8000;

	private int id;
	private int flags;
	private int answerCount;
	private int authorityCount;
	private int additionalCount;
	private final List<Question> questions = new ArrayList<Question>();
	/** Records rendered as text, in packet order. */
	private final List<String> records = new ArrayList<String>();

	/**
	 * A query (id 0, no flags) with one question: PTR, class IN, for the given service name.
	 */
	public DNSMessage(String host)
	{
		questions.add(new Question(host, TYPE_PTR, CLASS_IN));
	}

	/**
	 * Parses the message in data[offset .. offset+length). Throws IOException when it is
	 * truncated or malformed.
	 */
	public DNSMessage(byte[] data, int offset, int length) throws IOException
	{
		Reader reader = new Reader(data, offset, length);
		id = reader.u16();
		flags = reader.u16();
		int questionCount = reader.u16();
		answerCount = reader.u16();
		authorityCount = reader.u16();
		additionalCount = reader.u16();

		for (int i = 0; i < questionCount; i++)
		{
			questions.add(new Question(reader.name(), reader.u16(), reader.u16()));
		}
		for (int i = 0; i < answerCount + authorityCount + additionalCount; i++)
		{
			records.add(readRecord(reader));
		}
	}

	/**
	 * The header and the questions in wire format (record counts are written as 0).
	 */
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(id);
		out.writeShort(flags);
		out.writeShort(questions.size());
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		for (Question question : questions)
		{
			for (String label : question.name.split("\\."))
			{
				byte[] labelBytes = label.getBytes(StandardCharsets.UTF_8);
				if (labelBytes.length == 0 || labelBytes.length > 63)
				{
					throw new IOException("bad label in name: " + question.name);
				}
				out.writeByte(labelBytes.length);
				out.write(labelBytes);
			}
			out.writeByte(0);
			out.writeShort(question.type);
			out.writeShort(question.cls);
		}
		return bytes.toByteArray();
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		text.append((flags & FLAG_RESPONSE) != 0 ? "DNS response" : "DNS query")
				.append(" id=").append(id)
				.append(" questions=").append(questions.size())
				.append(" answers=").append(answerCount)
				.append(" authority=").append(authorityCount)
				.append(" additional=").append(additionalCount);
		for (String record : records)
		{
			text.append('\n').append(record);
		}
		return text.toString();
	}

	/**
	 * Reads one resource record and renders it as "  TYPE data".
	 */
	private static String readRecord(Reader reader) throws IOException
	{
		reader.name();
		int type = reader.u16();
		reader.u16();                // class (and the mDNS cache-flush bit)
		reader.u16();                // TTL, high half
		reader.u16();                // TTL, low half
		int dataLength = reader.u16();
		int dataEnd = reader.pos + dataLength;
		if (dataEnd > reader.end)
		{
			throw new IOException("record data past the end of the packet");
		}

		// Only PTR data is read; other records are skipped by their length.
		String text = type == TYPE_PTR ? "PTR " + reader.name() : "TYPE" + type + " " + dataLength + " bytes";
		reader.pos = dataEnd;
		return "  " + text;
	}

	private static class Question
	{
		final String name;
		final int type;
		final int cls;

		Question(String name, int type, int cls)
		{
			this.name = name;
			this.type = type;
			this.cls = cls;
		}
	}

	/**
	 * A cursor over one message inside a byte array. Compression pointers count from the start
	 * of the message.
	 */
	private static class Reader
	{
		final byte[] data;
		final int start;
		final int end;
		int pos;

		Reader(byte[] data, int offset, int length) throws IOException
		{
			if (offset < 0 || length < 0 || offset + length > data.length)
			{
				throw new IOException("bad packet bounds");
			}
			this.data = data;
			this.start = offset;
			this.end = offset + length;
			this.pos = offset;
		}

		int u8() throws IOException
		{
			if (pos >= end)
			{
				throw new IOException("truncated packet");
			}
			return data[pos++] & 0xFF;
		}

		int u16() throws IOException
		{
			return (u8() << 8) | u8();
		}

		/**
		 * Reads a name at pos and moves pos past it (past the first pointer, if any). A pointer
		 * must point back, to an earlier part of the message, so a loop is impossible.
		 */
		String name() throws IOException
		{
			StringBuilder name = new StringBuilder();
			int at = pos;
			boolean jumped = false;
			while (true)
			{
				if (at >= end)
				{
					throw new IOException("truncated name");
				}
				int length = data[at] & 0xFF;
				if (length == 0)
				{
					at++;
					break;
				}
				if ((length & 0xC0) == 0xC0)
				{
					if (at + 1 >= end)
					{
						throw new IOException("truncated name pointer");
					}
					int target = start + (((length & 0x3F) << 8) | (data[at + 1] & 0xFF));
					if (target >= at)
					{
						throw new IOException("name pointer does not point back");
					}
					if (!jumped)
					{
						pos = at + 2;
						jumped = true;
					}
					at = target;
					continue;
				}
				if ((length & 0xC0) != 0 || at + 1 + length > end)
				{
					throw new IOException("bad label");
				}
				if (name.length() > 0)
				{
					name.append('.');
				}
				name.append(new String(data, at + 1, length, StandardCharsets.UTF_8));
				at += 1 + length;
			}
			if (!jumped)
			{
				pos = at;
			}
			return name.toString();
		}
	}
}
