/*
 * Wraps one JSON reply of the web service as a result code, a version, a message and a content
 * object, built either from reply text or empty. The setters normalise their input, so message and
 * content are never null whichever constructor ran. toString writes the same four keys back out
 * for logging.
 */
package pl.com.rennemex.android.pwsk;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply from the channel, keyed by REZULTAT, WERSJA, KOMUNIKAT and ZAWARTOSC.
 */
public class PwskHttpResponse {

    /**
     * Shared and mutable, so setters called on it affect every user.
     */
    public static final PwskHttpResponse empty = new PwskHttpResponse();

    private int result;
    private long version;
    private String message;
    private JSONObject content;

    public static final String TAG_RESULT = "REZULTAT";
    public static final String TAG_VERSION = "WERSJA";
    public static final String TAG_MESSAGE = "KOMUNIKAT";
    public static final String TAG_CONTENT = "ZAWARTOSC";

    /**
     * Unparseable text gives result -1 with the exception message; missing keys give 0, 0, an
     * empty message and an empty object.
     */
    public PwskHttpResponse(final String jsonText) {
        super();
        try {
            JSONObject json = new JSONObject(jsonText);
            // optInt gives 0 for a missing or non-numeric REZULTAT, the same value the empty
            // constructor uses.
            setResult(json.optInt(TAG_RESULT));
            setVersion(json.optLong(TAG_VERSION, 0));
            setMessage(json.optString(TAG_MESSAGE));
            // optJSONObject returns null when ZAWARTOSC is missing or is not an object, for
            // example an array; setContent then stores an empty object.
            setContent(json.optJSONObject(TAG_CONTENT));
        } catch (JSONException e) {
            setResult(-1);
            setVersion(0);
            setMessage(PwskUtils.getMessage(e));
            setContent(null);
        }
    }

    public PwskHttpResponse() {
        setResult(0);
        setVersion(0);
        setMessage(null);
        setContent(null);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getVersion() {
        return version;
    }

    /**
     * A reply without WERSJA (or with 0) gives defaultVersion.
     */
    public long getVersion(long defaultVersion) {
        // Example: WERSJA 0 with defaultVersion 5 gives 5, and WERSJA 7 gives 7.
        return version != 0 ? version : defaultVersion;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Never null: null becomes "", anything else is trimmed.
        this.message = message == null ? "" : message.trim();
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        // Never null, so getContent can be used without a check.
        this.content = content == null ? new JSONObject() : content;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put(TAG_RESULT, getResult())
                    .put(TAG_VERSION, getVersion())
                    .put(TAG_MESSAGE, getMessage())
                    .put(TAG_CONTENT, getContent().length() < 10240 ? getContent() : "...")
                    .toString();
        } catch (JSONException e) {
            // Reached only if put rejects a value.
            return "{...}";
        }
    }

}
