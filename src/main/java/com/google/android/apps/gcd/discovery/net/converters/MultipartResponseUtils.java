package com.google.android.apps.gcd.discovery.net.converters;

import android.util.Log;

import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class used to parse multipart/mixed responses.
 */
class MultipartResponseUtils {
  private static final String TAG = MultipartResponseUtils.class.getName();

  private static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";
  /**
   * The whole header must match, with exactly "; boundary=" and one space. For example,
   * "multipart/mixed; boundary=abc" yields "abc". A further parameter after the boundary makes the
   * header fail to match, so it is not treated as multipart.
   */
  private static final Pattern MULTIPART_CONTENT_TYPE =
      Pattern.compile("multipart/\\S+; boundary=(\\S+)");
  private static final String EMPTY_LINE = "";
  /**
   * Read-ahead limit for mark/reset. If a line longer than this is read between mark and reset,
   * the mark may become invalid, and reset then throws IOException.
   */
  private static final int MAX_BOUNDARY_SIZE = 256;

  /**
   * Checks if a response is a multipart response.
   *
   * @param headerFields The HTTP headers returned by the response.
   * @return if the response contains a multipart response.
   */
  public boolean isMultipartResponse(Map<String, List<String>> headerFields) {
    return isMultipartResponse(getContentTypeHeader(headerFields));
  }

  /**
   * Checks if a content type is multipart type.
   *
   * @param contentType The content type header string.
   * @return {@code true} if the content type represents a multipart response,
   * or false in all other cases.
   */
  public boolean isMultipartResponse(String contentType) {
    // A null header is treated as empty, which never matches.
    return MULTIPART_CONTENT_TYPE.matcher(Strings.nullToEmpty(contentType)).matches();
  }

  /**
   * Retrieves a multipart response's boundary.
   *
   * @param headerFields The HTTP headers returned by the response.
   * @return the boundary if the response is multipart, otherwise null.
   */
  public String getMultipartBoundary(Map<String, List<String>> headerFields) {
    return getMultipartBoundary(getContentTypeHeader(headerFields));
  }

  /**
   * Retrieves a multipart response's boundary.
   *
   * @param contentType The content type header as a string.
   * @return the boundary if the response is multipart, otherwise null.
   */
  public String getMultipartBoundary(String contentType) {
    contentType = Strings.nullToEmpty(contentType);
    Matcher matcher = MULTIPART_CONTENT_TYPE.matcher(contentType);
    return matcher.matches() ? matcher.group(1): null;
  }

  /**
   * Reads all parts of an HTTP response as {@link InputStream} for multipart
   * responses and returns it as a single part for non-multipart response. If
   * the content is a text based one, it may have to set with UTF-8 encoding
   * before using them.
   *
   * @param headerFields The HTTP headers returned by the response.
   * @param transportInputStream The stream to read parts from.
   * @return The list of input streams, one for each part.
   * @throws GcdSerializationException Whenever an input/output error occurred
   * while reading an input stream.
   */
  public List<InputStream> readAllPartsAsInputStream(
      Map<String, List<String>> headerFields,
      InputStream transportInputStream)
      throws GcdSerializationException {

    Preconditions.checkNotNull(headerFields);
    Preconditions.checkNotNull(transportInputStream);

    // A non-multipart body is returned unread as the only element of a fixed-size list.
    if (!isMultipartResponse(headerFields)) {
      return Arrays.asList(transportInputStream);
    }
    String boundary = getMultipartBoundary(headerFields);
    List<InputStream> contentStreams = new ArrayList<InputStream>();
    BufferedReader responseReader =
        new BufferedReader(new InputStreamReader(transportInputStream));
    try {
      // reset returns to the latest mark. It lands on a boundary line only when that line was read
      // right after the mark: this mark for the first line, and readPart's mark before the next
      // boundary for every later part. readPart needs to read the boundary line itself.
      responseReader.mark(MAX_BOUNDARY_SIZE);
      String currentLine = responseReader.readLine();
      // Reaching end of stream without an end boundary keeps the parts read so far. A body with no
      // continuation boundary gives an empty list.
      while (currentLine != null && !isEndBoundary(currentLine, boundary)) {
        if (isContinuationBoundary(currentLine, boundary)) {
          responseReader.reset();
          contentStreams.add(readPartAsInputStream(responseReader, boundary));
        }
        currentLine = responseReader.readLine();
      }
    } catch (IOException e) {
      throw new GcdSerializationException(e);
    } finally {
      try {
        // This also closes the transport stream. The returned parts are in-memory copies, so they
        // stay readable.
        responseReader.close();
      } catch (IOException e) {
        Log.e(TAG, "Error closing response reader", e);
      }
    }
    return contentStreams;
  }

  /**
   * Reads a multipart/mixed response part. The following conditions must be
   * met, otherwise the input stream has undefined behavior:
   * <ul>
   *   <li>it must point right at the content boundary of the multipart
   *       response content and must not have been read from already.
   *   <li>it must point at the last part of the multipart content
   *       surrounded end boundary marker.
   * </ul>
   *
   * @param reader The stream of an input part within a multipart/mixed
   *     formatted http response stream.
   * @param boundary The multipart boundary to use to read sections.
   * @return The content of a single part.
   * @throws IOException If ioException occurred while reading the stream.
   * @throws GcdSerializationException If there was a problem when parsing the
   *         response stream to process the parts.
   */
  private InputStream readPartAsInputStream(BufferedReader reader,
                                            String boundary)
      throws IOException, GcdSerializationException {
    // The whole part is buffered in memory. Both the reader and getBytes use the platform default
    // charset.
    return new ByteArrayInputStream(readPart(reader, boundary).getBytes());
  }

  /**
   * Reads a multipart/mixed part as a string.
   *
   * <p>
   * The following conditions must be met, otherwise the input stream has
   * undefined behavior.
   *
   * <ol>
   *   <li>The stream must point right at the content boundary of the multipart
   *       response content and must not have been read from already.</li>
   *   <li>The stream must point at the last part of the multipart content
   *       surrounded end boundary marker.</li>
   * </ol>
   *
   * @param reader The input stream reading the desired part.
   * @param boundary The multipart boundary to use to read parts.
   * @return The content of a part.
   * @throws IOException If an io exception occurred while reading the stream.
   * @throws GcdSerializationException If there was a problem when parsing the
   *     part of the response stream.
   */
  private String readPart(BufferedReader reader, String boundary)
      throws IOException, GcdSerializationException {

    Preconditions.checkNotNull(reader);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(boundary));
    String currentLine = reader.readLine();
    // The first line read must be the boundary itself, so callers reset to before it.
    if (!isContinuationBoundary(currentLine, boundary)) {
      throw new GcdSerializationException("Multipart response part must start "
          + "with a continuation boundary");
    }
    // Part headers are skipped and discarded up to the first empty line.
    currentLine = reader.readLine();
    while (currentLine != null
        && !EMPTY_LINE.equals(currentLine)) {
      currentLine = reader.readLine();
    }
    if (currentLine == null) {
      throw new GcdSerializationException("Reached end stream before content "
          + "start");
    }
    StringBuilder partContent = new StringBuilder();
    boolean firstLine = true;
    currentLine = reader.readLine();
    // Example: content lines "a", "", "b", "", "--B" give "a\n\nb". The empty line right before a
    // boundary is its delimiter and is not content.
    do {
      if (currentLine == null) {
        throw new GcdSerializationException("Reached end of stream "
            + "before boundary");
      }
      if (Strings.isNullOrEmpty(currentLine)) {
        // Allows a one-line lookahead that reset can undo, so that the boundary is left for the
        // caller.
        reader.mark(MAX_BOUNDARY_SIZE);
        String boundaryLine = reader.readLine();
        if (isContinuationBoundary(boundaryLine, boundary)
            || isEndBoundary(boundaryLine, boundary)) {
          reader.reset();
          break;
        }
        // The empty line is content. The looked-ahead line is handled on the next pass, where it
        // may itself be an empty line.
        if (!firstLine) {
          partContent.append("\n");
        }
        firstLine = false;
        currentLine = boundaryLine;
        continue;
      }
      // Lines are joined with "\n" and the last line gets no trailing newline. readLine strips the
      // line terminators, so CRLF comes out as "\n".
      if (!firstLine) {
        partContent.append("\n");
      }
      firstLine = false;
      partContent.append(currentLine);
      currentLine = reader.readLine();
    } while (true);

    return partContent.toString();
  }

  private String getContentTypeHeader(Map<String, List<String>> headerFields) {
    // Looked up by the exact key "Content-Type". Only the first value is used.
    List<String> contentTypeList = headerFields.get(CONTENT_TYPE_HEADER_KEY);
    if (contentTypeList != null && !contentTypeList.isEmpty()) {
      return contentTypeList.get(0);
    } else {
      return null;
    }
  }

  private boolean isContinuationBoundary(String line, String boundary) {
    boundary = Strings.nullToEmpty(boundary);
    // Trailing whitespace is trimmed before comparing, but leading whitespace is not. For example,
    // with boundary "abc", "--abc  " matches but "--abc--" does not.
    return ("--" + boundary).equals(Strings.nullToEmpty(line).replaceFirst("\\s+$", ""));
  }

  private boolean isEndBoundary(String line, String boundary) {
    boundary = Strings.nullToEmpty(boundary);
    return ("--" + boundary + "--")
        .equals(Strings.nullToEmpty(line).replaceFirst("\\s+$", ""));
  }
}
