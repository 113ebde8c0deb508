package net.talveren.gamelib.moderation;

import android.util.Log;

import org.json.JSONException;

/**
 * Turns a transport's answer into a response for the listener: a success status is parsed, an
 * error status or a body that does not parse goes to onError.
 */
public abstract class KeywordFilterResponseAdapter<T> {
	private final String mTag;
	private final KeywordFilterListener<T> mListener;

	protected KeywordFilterResponseAdapter(String tag, KeywordFilterListener<T> listener) {
		mTag = tag;
		mListener = listener;
	}

	protected abstract T toKeywordFilterResponse(String responseBodyString) throws JSONException;

	public void onResponse(int statusCode, String responseBody) {
		// Only 2xx counts as success. Any other status passes the raw body on as the message.
		if (statusCode < 200 || statusCode >= 300) {
			Log.w(mTag, "error status " + statusCode);
			mListener.onError(statusCode, responseBody);
			return;
		}
		T response;
		try {
			response = toKeywordFilterResponse(responseBody);
		} catch (JSONException e) {
			Log.w(mTag, "unparsable response: " + e.getMessage());
			// The status is 2xx here, so the listener sees a success code alongside a parse
			// failure.
			mListener.onError(statusCode, e.getMessage());
			return;
		}
		mListener.onSuccess(response);
	}
}
