/*
 * Turns the error body of a failed Retrofit response into an APIError, using the converter
 * registered on the shared Retrofit instance from ApiClient.
 */
package com.fendezo.supervisorapp.utils;

import com.fendezo.supervisorapp.model.APIError;
import com.fendezo.supervisorapp.model.ApiClient;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class APIErrorUtils {

    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter =
                ApiClient.getRetrofit()
                        .responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // An unreadable body yields an empty APIError instead of an exception; only
            // IOException is caught here, and any other failure propagates to the caller.
            return new APIError();
        }

        return error;
    }
}
