/*
 * Turns a successful purchase result into a queued purchase report through
 * SdkManager.queuePurchase. Anything but RESULT_OK with an intent whose RESPONSE_CODE is 0 is
 * ignored; a missing code reads as -1 and is ignored too.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues a Google Play purchase result for reporting; any other activity result is left alone.
 */
public class ActivityResultHandler {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", -1) != 0) {
            return;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (purchaseData == null) {
            return;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            // The raw purchase string is queued as it came; a missing orderId or productId makes
            // getString throw, and the result is only logged.
            SdkManager.getInstance().queuePurchase(purchase.getString("orderId"), purchaseData,
                    data.getStringExtra("INAPP_DATA_SIGNATURE"), purchase.getString("productId"));
        } catch (JSONException e) {
            SdkManager.log(e.toString());
        }
    }
}
