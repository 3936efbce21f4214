package gr.fenvavik.io;

import com.android.volley.VolleyError;

import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.models.PaloModelOllieSerializable;

/**
 * Interface defining methods lifecycle of Response from Volley framework.
 */
public interface ResponseHandlerInterface {

    /**
     * requestType tells which call produced the result, so one handler can serve several request
     * types.
     */
    void onSuccess(RequestType requestType, PaloModelOllieSerializable response);

    void onFailure(RequestType requestType, VolleyError error);
}
