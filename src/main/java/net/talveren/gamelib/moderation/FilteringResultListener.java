package net.talveren.gamelib.moderation;

/**
 * Receives the verdict of a filtering.
 */
public interface FilteringResultListener {
	/**
	 * Called when filtering completes, with the result as a plain int.
	 */
	void onCompleted(int result);
}
