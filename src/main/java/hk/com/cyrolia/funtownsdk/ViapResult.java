package hk.com.cyrolia.funtownsdk;

/**
 * The server's verdict on a purchase; VIAP_NETWORK_ERROR means no usable answer arrived.
 */
public enum ViapResult {
    VIAP_SUCCESS,
    VIAP_SUCCESS_DUPLICATE,
    /**
     * The server answered and refused, unlike VIAP_NETWORK_ERROR, where no answer arrived.
     */
    VIAP_ERROR,
    VIAP_NETWORK_ERROR
}
