package com.google.android.apps.gcd.discovery.net.data;

import java.io.InputStream;

/**
 * HTTP request body params for multipart requests.
 */
public class BodyParam {
  /**
   * Values are stored as given, without null checks. The stream is kept by reference and is not
   * read here.
   */
  private final String title;
  private final String contentType;
  private final InputStream content;

  /**
   * Constructor.
   *
   * @param title The title of the part.
   * @param contentType The mime type of the part.
   * @param content The body content.
   */
  public BodyParam(String title, String contentType, InputStream content) {
    this.title = title;
    this.contentType = contentType;
    this.content = content;
  }

  /** @return The title. */
  public String getTitle() {
    return title;
  }

  /** @return The contentType. */
  public String getContentType() {
    return contentType;
  }

  /** @return The content. */
  public InputStream getContent() {
    return content;
  }
}
