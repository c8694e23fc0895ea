/*
 * A Volley request that sends a JSONObject as the request body and hands the listener the raw
 * response text wrapped in a new JSONObject. The response body is not parsed as JSON; callers read
 * the text from the "success" key and parse it themselves.
 */
package helperClass;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUTF8Request extends JsonRequest<JSONObject> {

    public JsonUTF8Request(int method, String url, JSONObject jsonRequest,
        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest sends the request with no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
            errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the Content-Type header; when that header names none, Volley's
        // parseCharset default applies.
        try {
            // Copy the lower-case content-type header to "Content-Type" for charset parsing
            response.headers.put("Content-Type", response.headers.get("content-type"));

            // Decode raw data bytes using parseCharset, wrap as {"success": ...} for JSON conversion
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // For example, a response body of [1,2] reaches the listener as {"success":"[1,2]"};
            // the cache headers are parsed so Volley can cache the response.
            return Response.success(new JSONObject().put("success", jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
