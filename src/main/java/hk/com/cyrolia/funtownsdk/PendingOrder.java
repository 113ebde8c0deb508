/*
 * Seven final strings set once in the constructor; equals and hashCode cover all seven through
 * Objects helpers, so reports differing in any field, even the signature alone, stay distinct.
 */
package hk.com.cyrolia.funtownsdk;

import java.util.Objects;

/**
 * A purchase report kept until the server has answered; equal to another with the same fields,
 * so that a reloaded queue can drop it.
 */
class PendingOrder {
    final String orderId;
    final String payload;
    final String signature;
    final String sku;
    final String accountId;
    final String inGameId;
    final String gameServer;

    PendingOrder(String orderId, String payload, String signature, String sku, String accountId,
                 String inGameId, String gameServer) {
        this.orderId = orderId;
        this.payload = payload;
        this.signature = signature;
        this.sku = sku;
        this.accountId = accountId;
        this.inGameId = inGameId;
        this.gameServer = gameServer;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PendingOrder)) {
            return false;
        }
        PendingOrder order = (PendingOrder) other;
        // Objects.equals counts two nulls as equal, so a report queued with a null signature
        // compares without throwing.
        return Objects.equals(orderId, order.orderId) && Objects.equals(payload, order.payload)
                && Objects.equals(signature, order.signature) && Objects.equals(sku, order.sku)
                && Objects.equals(accountId, order.accountId) && Objects.equals(inGameId, order.inGameId)
                && Objects.equals(gameServer, order.gameServer);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields as equals, so equal reports always hash alike.
        return Objects.hash(orderId, payload, signature, sku, accountId, inGameId, gameServer);
    }
}
