/*
 * Makes a Volley request whose reply body is parsed into a JSONObject. Volley calls getParams to
 * build the form body, parseNetworkResponse on a worker thread, and then deliverResponse with the
 * parsed object. Errors reach the same listener, because it is also handed to Volley as the error
 * listener.
 */
package gr.fenvavik.helper.io;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import gr.fenvavik.io.ResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request to the news API: the params go as the form body, the reply is read as a JSONObject
 * and handed to the listener, which also receives the errors.
 */
public class PaloRequest extends Request<JSONObject> {

    /**
     * Volley's default getBody encodes these as the form body. For a GET request they are not
     * added to the URL.
     */
    private final HashMap<String, String> params;
    private final ResponseListener listener;

    public PaloRequest(Context context, int method, String url, HashMap<String, String> params, ResponseListener listener) {
        // The listener is given to Volley as the error listener, so failures and parse errors
        // reach it too.
        super(method, url, listener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * Reads the body in the charset of the reply (UTF-8 when it names none). A body that is not a
     * JSON object gives a ParseError.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry comes from the reply's headers, so Volley's cache follows the
            // server's cache headers.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Catches everything: a body that is not JSON, a JSON array, or an unsupported charset
            // name.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley runs delivery on the main thread by default, so the listener can touch views.
        listener.onResponse(response);
    }
}
