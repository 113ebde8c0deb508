package hk.com.cyrolia.funtownsdk;

/**
 * An account type that can be bound to the player's UID; its key names it to the server.
 */
public interface Account {
    /**
     * The map key under which SdkManager keeps and binds this account.
     */
    String getKey();

    boolean hasCredentials();

    String getUserId();

    String getPassword();

    /**
     * Asks the player for the credentials; SdkManager.bindAccount sends them once given.
     */
    void startBinding();
}
