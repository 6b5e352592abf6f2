package com.google.android.apps.gcd.discovery.utils;

import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Converts objects to and from JSON. Works with classes whose fields carry
 * {@link com.google.api.client.util.Key} annotations, {@code GenericJson} subclasses and maps.
 * A null value (or an empty JSON string) converts to null.
 */
public class JsonConverter {

  private final JsonFactory jsonFactory;

  private JsonConverter(JsonFactory jsonFactory) {
    this.jsonFactory = jsonFactory;
  }

  /**
   * Creates a converter.
   */
  public static JsonConverter newJsonConverterInstance() {
    return new JsonConverter(GsonFactory.getDefaultInstance());
  }

  /**
   * Serializes an object to a JSON string. Null fields are left out.
   *
   * @param object Object to serialize, may be null.
   * @return The JSON string, or null if the object is null.
   * @throws GcdSerializationException if the object cannot be serialized.
   */
  public String serialize(Object object) throws GcdSerializationException {
    if (object == null) {
      return null;
    }
    try {
      return jsonFactory.toString(object);
    } catch (IOException | IllegalArgumentException e) {
      throw new GcdSerializationException("Could not serialize " + object.getClass().getName(), e);
    }
  }

  /**
   * Deserializes a JSON string.
   *
   * @param json JSON string, may be null or empty.
   * @param classT Class of the result.
   * @return The parsed object, or null if the string is null or empty.
   * @throws GcdSerializationException if the string cannot be parsed into the class.
   */
  public <T> T deserialize(String json, Class<T> classT) throws GcdSerializationException {
    if (Strings.isNullOrEmpty(json)) {
      return null;
    }
    try {
      return jsonFactory.fromString(json, classT);
    } catch (IOException | IllegalArgumentException e) {
      throw new GcdSerializationException("Could not deserialize " + classT.getName(), e);
    }
  }

  /**
   * Reads a UTF-8 JSON stream to its end and deserializes it. The stream is closed.
   *
   * @param stream JSON stream, may be null or empty.
   * @param classT Class of the result.
   * @return The parsed object, or null if the stream is null or empty.
   * @throws GcdSerializationException if the stream cannot be read or parsed into the class.
   */
  public <T> T deserialize(InputStream stream, Class<T> classT) throws GcdSerializationException {
    if (stream == null) {
      return null;
    }
    String json;
    try {
      try {
        json = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
      } finally {
        stream.close();
      }
    } catch (IOException e) {
      throw new GcdSerializationException("Could not read JSON stream", e);
    }
    return deserialize(json, classT);
  }
}
