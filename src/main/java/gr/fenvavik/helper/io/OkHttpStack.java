/*
 * Carries out Volley requests with OkHttp, one blocking call per request. Each call clones a
 * shared client to set its own timeouts, then rewrites the URL through rewrite. It merges the
 * request's headers with the extra ones and picks the method and body from Volley's method code.
 * The OkHttp reply is handed back as a Volley HttpResponse with its code, its headers in order and
 * the body stream.
 */
package gr.fenvavik.helper.io;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A Volley stack that runs requests through OkHttp.
 * <p>
 * When the system property {@code palo.api.base} is set (for example
 * {@code http://127.0.0.1:8765}), it replaces the server address {@link #SERVER} at the start of
 * each request URL; it is read on every request. Unset, URLs go out as written.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * rewrite matches this prefix literally, so only URLs beginning with exactly this text are
     * redirected.
     */
    public static final String SERVER = "https://pro.news.example";
    public static final String BASE_PROPERTY = "palo.api.base";

    /**
     * Method names by Volley's Request.Method value.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /**
     * Shared by all requests and never changed itself; each request changes only its clone.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The clone takes the timeouts, so one request's timeout does not leak into concurrent
        // ones.
        OkHttpClient call = client.clone();
        // The request's single timeout is used for connect, read and write alike.
        int timeout = request.getTimeoutMs();
        call.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        call.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        call.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(rewrite(request.getUrl()));
        // Request headers go in first and additionalHeaders second, so on a duplicate name the
        // additional value wins.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces rather than appends, so each name goes out once.
            builder.header(header.getKey(), header.getValue());
        }

        // GET (and the deprecated GET-or-POST, -1) and HEAD carry no body; the others always do,
        // empty when there are no params.
        String method = request.getMethod() < 0 ? "GET" : METHODS[request.getMethod()];
        RequestBody body = null;
        // A method code of -1 was mapped to GET above, so it also goes out without a body.
        if (!method.equals("GET") && !method.equals("HEAD")) {
            byte[] bytes = request.getBody();
            // A null body becomes an empty array, so methods such as POST or DELETE always carry a
            // body with the request's content type.
            body = RequestBody.create(MediaType.parse(request.getBodyContentType()), bytes != null ? bytes : new byte[0]);
        }
        builder.method(method, body);

        // execute() blocks the calling thread until the headers arrive; the body is read later
        // from the stream.
        Response response = call.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        // Headers are copied one pair at a time, so repeated names and their order are kept.
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        return new HttpResponse(response.code(), responseHeaders, (int) response.body().contentLength(), response.body().byteStream());
    }

    /**
     * Puts the {@code palo.api.base} address in place of {@link #SERVER} when the property is set.
     */
    static String rewrite(String url) {
        // Read on every call, so a test can point requests at another server between two requests.
        String base = System.getProperty(BASE_PROPERTY);
        if (base != null && url.startsWith(SERVER)) {
            // For example, a URL of SERVER followed by "/cluster" becomes the property value
            // followed by "/cluster".
            return base + url.substring(SERVER.length());
        }
        return url;
    }
}
