/*
 * Callbacks that deliver parsed JSON results, errors with status codes, and completion.
 */
package com.cytario.ir;

import org.json.JSONObject;

public interface MyApiCallingClassListener
{
    void onResponse(JSONObject response);
    void onError(JSONObject error, int responseCode);
    void onFinished();
}
