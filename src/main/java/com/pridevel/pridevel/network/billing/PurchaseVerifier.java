/*
 * Makes one synchronous request to the billing endpoint and turns the JSON reply into a yes-or-no
 * answer, treating anything unexpected as not verified.
 */
package com.pridevel.pridevel.network.billing;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridevel.pridevel.network.ApiClientBase;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Asks the server whether a purchase token is a real purchase for the user.
 */
public class PurchaseVerifier extends ApiClientBase
{
    public PurchaseVerifier(Context context)
    {
        super(context);
    }

    /**
     * Blocking: call it on a worker thread. TRUE only for a 2xx reply saying "verified": true;
     * FALSE for every other reply and when no reply comes. Never null.
     */
    public Boolean verifyPurchase(String remoteId, String purchaseToken)
    {
        // The server reads these two keys.
        Map<String, String> body = new HashMap<>();
        body.put("userId", remoteId);
        body.put("purchaseToken", purchaseToken);

        try
        {
            // execute() blocks the calling thread until the reply or an error arrives.
            Response<JsonObject> response = this.apiRetrofit.create(BillingApi.class).verifyPurchase(body).execute();
            JsonObject reply = response.body();

            if (response.isSuccessful() && reply != null)
            {
                JsonElement verified = reply.get("verified");

                // A missing key, a JSON null, or a non-boolean value such as the string "true" all
                // fall through to FALSE.
                if (verified != null && verified.isJsonPrimitive() && verified.getAsJsonPrimitive().isBoolean())
                {
                    // Returns the shared Boolean constants rather than new objects.
                    return verified.getAsBoolean() ? Boolean.TRUE : Boolean.FALSE;
                }
            }
        }
        catch (Exception e)
        {
            // Network and parse errors are logged and then reported as FALSE, like a reply that is
            // not verified.
            e.printStackTrace();
        }

        return Boolean.FALSE;
    }
}
