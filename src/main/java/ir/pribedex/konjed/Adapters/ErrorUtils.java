package ir.pribedex.konjed.Adapters;

import java.io.IOException;

import retrofit2.Response;

/**
 * Reads the text of a refused reply's error body into error_raw.
 */
public class ErrorUtils {

    public static String error_raw = "";

    public static APIError parseError(Response<?> response) throws IOException {
        // An OkHttp body can be read only once, so after this the error body is used up. Each call
        // overwrites the static text; with no error body it becomes "".
        error_raw = response.errorBody() == null ? "" : response.errorBody().string();
        return new APIError();
    }
}
