/*
 * Splits a Privet command response into parts with MultipartResponseUtils, decodes the first part
 * as a JSON CommandObject and attaches a second part's stream to a successful command. A
 * non-multipart body is treated as a single part. Read failures, zero parts or more than two parts
 * become error responses instead of exceptions.
 */
package com.google.android.apps.gcd.discovery.net.converters;

import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Decodes a Privet command response.
 */
public class PrivetCommandResponseConverter
    implements ResponseConverter<CommandObject> {

  private final MultipartResponseUtils responseUtils =
      new MultipartResponseUtils();
  private final ResponseConverter<CommandObject> commandObjectConverter =
      new JsonResponseConverter<CommandObject, PrivetError>(
          CommandObject.class,
          PrivetError.class,
          new PrivetErrorToGcdErrorConverter());

  @Override
  public Response<CommandObject> toResponse(
      int responseCode, Map<String, List<String>> headerFields,
      InputStream stream) {

    List<InputStream> parts;
    try {
      parts = responseUtils.readAllPartsAsInputStream(headerFields, stream);
    } catch (GcdSerializationException e) {
      return Response.createError(GcdError.fromException(e));
    }
    // Only a multipart body can give zero parts, for example one whose first line is already the
    // end boundary.
    if (parts.isEmpty()) {
      return Response.createError(
          GcdError.fromMessage("Empty response or could not decode response "
              + "content"));
    } else if (parts.size() > 2) {
      return Response.createError(GcdError.fromMessage(
          "Privet command response contains " + parts.size()
              + " parts, while it may only contain at most 2."));
    }
    // The response code and headers pass through unchanged, so the status code decides success
    // even for multipart bodies.
    Response<CommandObject> commandResponse = commandObjectConverter
        .toResponse(responseCode, headerFields, parts.get(0));
    // On a failed decode a second part is dropped, not attached.
    if (commandResponse.isSuccess() && parts.size() == 2) {
      commandResponse.getSuccess().setAttachment(parts.get(1));
    }
    return commandResponse;
  }
}
