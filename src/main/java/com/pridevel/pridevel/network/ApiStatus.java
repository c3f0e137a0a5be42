/*
 * Picks the status number to give a reply's callbacks. errorOf parses a failed reply's error body
 * into ApiErrorResponse, and codeOf prefers a positive code from that body over the HTTP status.
 * Because the error body can be read only once, a caller that also needs the parsed error should
 * call errorOf once and pass the result to the two-argument codeOf.
 */
package com.pridevel.pridevel.network;

import com.google.gson.Gson;
import com.pridevel.pridevel.core.models.ApiErrorResponse;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The status a reply reports to the app's callbacks: the app's own code from an error body (e.g.
 * 107) when it has one, otherwise the HTTP status.
 */
public class ApiStatus
{
    /**
     * One Gson instance is shared by every call; Gson instances can be used from several threads.
     */
    private static final Gson gson = new Gson();

    public static int codeOf(Response<?> response)
    {
        // This reads the error body, so afterwards errorOf on the same reply cannot parse it
        // again.
        return ApiStatus.codeOf(response, ApiStatus.errorOf(response));
    }

    /**
     * As codeOf(response), with the error body already read through errorOf.
     */
    public static int codeOf(Response<?> response, ApiErrorResponse error)
    {
        // For example, a 422 reply whose body carries code 107 gives 107, while a body with code
        // 0, or no parsed body at all, gives 422.
        if (error != null && error.code > 0)
        {
            return error.code;
        }

        return response.code();
    }

    /**
     * The error body as ApiErrorResponse, or null for a successful reply or a body that is not
     * JSON. The error body can be read only once per reply.
     */
    public static ApiErrorResponse errorOf(Response<?> response)
    {
        if (response.isSuccessful())
        {
            return null;
        }

        ResponseBody body = response.errorBody();

        if (body == null)
        {
            return null;
        }

        try
        {
            // string() consumes the body. A failed read, non-JSON text or a mismatched shape all
            // end in the catch and return null.
            return ApiStatus.gson.fromJson(body.string(), ApiErrorResponse.class);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
