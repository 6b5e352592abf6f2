package com.google.android.apps.gcd.discovery.net.converters;

import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.android.apps.gcd.discovery.utils.conversion.Converter;
import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Converts the API response from JSON formatted data to Response objects.
 *
 * @param <SuccessT> The type of Response that will be dealt with.
 * @param <ErrorT>   The type of error that represents a failure. Attempts to
 *                   deserialize from JSON to this class.
 */
public class JsonResponseConverter<SuccessT, ErrorT>
        implements ResponseConverter<SuccessT> {
    private final Class<SuccessT> classTs;
    private final Class<ErrorT> classTf;
    private final Converter<ErrorT, GcdError> converter;

    /**
     * Constructor.
     *
     * @param classTs   The class of the response object to convert to.
     * @param classTf   The class of the error type that the message is expected to
     *                  represent in specific failure situations.
     * @param converter Converter used to convert instances of the {@code ErrorT}
     *                  type to {@link GcdError} type.
     */
    public JsonResponseConverter(Class<SuccessT> classTs,
                                 Class<ErrorT> classTf,
                                 Converter<ErrorT, GcdError> converter) {
        this.classTs = Preconditions.checkNotNull(classTs);
        this.classTf = Preconditions.checkNotNull(classTf);
        this.converter = Preconditions.checkNotNull(converter);
    }

    @Override
    public Response<SuccessT> toResponse(int responseCode,
                                         Map<String, List<String>> headerFields,
                                         InputStream response) {
        // This local JsonConverter has the same name as the error converter field, so the 400
        // branch reaches that field through this.converter.
        JsonConverter converter = JsonConverter.newJsonConverterInstance();
        try {
            // Only exactly 200 is read into SuccessT. Any other 2xx code falls through to the
            // generic error branch, and its body is ignored.
            if (responseCode == 200) {
                return Response.createSuccess(converter.deserialize(response, classTs));
            } else if (responseCode == 400) {
                // Only a 400 body is parsed, as ErrorT, and then mapped through the injected
                // converter. Every other non-200 code builds its error from the code alone.
                ErrorT failure = converter.deserialize(response, classTf);
                return Response.createError(this.converter.convert(failure));
            } else {
                return Response.createError(
                        GcdError.fromCode(responseCode));
            }
        } catch (GcdDiscoveryException e) {
            // A failure to deserialize in either branch becomes an error Response instead of
            // propagating to the caller.
            return Response.createError(GcdError.fromException(e));
        }
    }
}
