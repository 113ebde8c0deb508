package net.talveren.gamelib.moderation;

/**
 * Receives the result of a keyword-filter request.
 */
public interface KeywordFilterListener<T> {
	void onSuccess(T response);

	/**
	 * errorCode is the HTTP status. errorMessage is the body, or the parse message.
	 */
	void onError(int errorCode, String errorMessage);
}
