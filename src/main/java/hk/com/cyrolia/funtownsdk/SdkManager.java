/*
 * Acts as the single shared client for a game account and payment back end: it opens a session by
 * trading encrypted game data for a user UID, binds and registers accounts, validates in-app
 * purchases and builds signed web URLs. Network calls go from the feature methods through sendGet
 * or sendPost into executeRequest, which runs each request on a new thread and reports either the
 * body or an error text to a ResponseCallback on that thread. init has to run first, since most
 * methods use appContext, and startSession has to succeed before the methods that send userUid;
 * isLoggedIn gates the open* screens and refreshBindings. Purchases are kept in a Base64 JSON
 * queue in SharedPreferences until the server answers, and binding state is cached in
 * boundAccounts.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the pending-order queue, which processPendingOrders guards with synchronized(this),
 * fields are read and written without locks from both the caller's thread and request threads;
 * userUid, for one, is set inside a response callback.
 */
public class SdkManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static SdkManager instance = new SdkManager();

    /**
     * Set by the first init call only. startActivity, createIntent, the package lookups and the
     * open* methods use it directly, so init must run before them.
     */
    private Context appContext = null;

    /**
     * Package-visible override read by getContext: when set, dialogs and SharedPreferences use it
     * instead of appContext, while activities still start from appContext.
     */
    Context hostContext = null;

    int maxRetries = 1;

    Context getContext() {
        return hostContext != null ? hostContext : appContext;
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Set only when startSession accepts its arguments. It picks test or production hosts in
     * buildUrl and buildPaymentUrl and turns logging on in log; it stays false until then.
     */
    private boolean sandbox = false;

    /**
     * These three are stored only when startSession gets all three non-empty; until then they stay
     * empty, which makes restartSession return early.
     */
    String gameType = "";
    String serverName = "";
    String gameId = "";

    /**
     * UID returned by the server; null or empty means not logged in. startSession with newSession
     * true clears it, and the response thread sets it on return_code 0.
     */
    String userUid = "";
    /**
     * Advertising ID written by init's task on the main thread. It stays empty when the ID can't
     * be read, and a session started before the task finishes sends it empty.
     */
    String deviceToken = "";

    /**
     * Registered Account handlers keyed by getKey; bindAccount looks types up here and
     * refreshBindings reads one status per entry.
     */
    HashMap<String, Account> bindings = new HashMap<String, Account>();
    /**
     * Cached bind flag per account key. An entry can hold false, written by refreshBindings, so
     * presence alone doesn't mean bound.
     */
    HashMap<String, Boolean> boundAccounts = new HashMap<String, Boolean>();
    /**
     * Every onActivityResult call goes to each handler in the order it was added.
     */
    List<ActivityResultHandler> activityResultHandlers = new ArrayList<ActivityResultHandler>();

    /**
     * Writes to logcat only in sandbox mode, so nothing is logged before startSession sets
     * sandbox.
     */
    static void log(String entry) {
        if (SdkManager.getInstance().sandbox) {
            Log.d("CyroliaSDK", entry);
        }
    }

    /**
     * Repeats the login with the last accepted values and newSession false. It only sends a
     * request while logged out and after startSession has once stored non-empty values.
     */
    private void restartSession()
    {
        startSession(gameType, serverName, gameId, sandbox, false);
    }

    /**
     * Builds and shows the dialog on the calling thread, unlike showError which posts to the main
     * looper, so it is meant for callers on the UI thread such as the open* methods.
     */
    private void showNetworkErrorDialog()
    {
        new AlertDialog.Builder(getContext())
                                    .setTitle("無法連接")
                                    .setMessage("請確認設備網絡狀態良好後重試。")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
    }


    /**
     * Example: buildUrl("register.php") gives the production host followed by /register.php, or
     * the test host when sandbox is true. sandbox is read at call time, so the latest accepted
     * startSession decides.
     */
    private String buildUrl(String filename)
    {
        StringBuilder url = new StringBuilder()
                    .append("https://")
                    .append(sandbox ? "mobileapitest.vendor.example" : "mobileapi.vendor.example")
                    .append("/")
                    .append(filename);

        return url.toString();
    }

    /**
     * Each request gets a new thread and a new DefaultHttpClient, and the callback runs on that
     * thread, which is why callbacks here show dialogs through showError instead of touching UI
     * directly.
     */
    private void executeRequest(final HttpUriRequest request, final ResponseCallback callback)
    {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    // Only status 200 counts as success; any other status, other 2xx codes
                    // included, goes to the error branch as "Error Code:" plus the number, and the
                    // body isn't read.
                    if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
                        if (callback!=null) {
                            callback.onResponse(EntityUtils.toString(response.getEntity()), null);
                        }
                    } else {
                        if (callback!=null) {
                            callback.onResponse(null, "Error Code:" + response.getStatusLine().getStatusCode());
                        }
                    }
                } catch (Exception e) {
                    // Connection failures and anything thrown while reading the body end here and
                    // reach the callback as the exception's toString with a null response.
                    log(e.toString());
                    if (callback!=null) {
                        callback.onResponse(null, e.toString());
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Appends the parameters to any query already in url, in list order; Uri.Builder
     * percent-encodes each name and value.
     */
    private void sendGet(String url, List<NameValuePair> parameters, final ResponseCallback callback)
    {
        log("get url : " + url);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (NameValuePair param: parameters){
            builder.appendQueryParameter(param.getName(), param.getValue());
        }
        uri = builder.build();

        HttpGet httpGet = new HttpGet(uri.toString());
        executeRequest(httpGet, callback);
    }

    /**
     * Sends the parameters as a UTF-8 form body. If the encoding is rejected the entity isn't set
     * and the POST goes out without a body.
     */
    private void sendPost(String url, List<NameValuePair> parameters, final ResponseCallback callback)
    {
        log("post url : " + url);
        HttpPost request = new HttpPost(url);
        try  {
            request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log(e.toString());
        }
        executeRequest(request, callback);
    }

    /**
     * Only the first call, while appContext is null, takes effect; later calls, even with another
     * context, are ignored. The advertising ID lookup can't run on the main thread, so it runs in
     * doInBackground and the result is stored in onPostExecute on the main thread.
     */
    public void init(final Context context, int retries) {
        if (appContext == null) {
            appContext = context;
            maxRetries = retries;
            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String advId = null;
                    try{
                        advId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    }catch(GooglePlayServicesNotAvailableException e){
                        log(e.toString());
                    }catch(GooglePlayServicesRepairableException e){
                        log(e.toString());
                    }catch(IOException e){
                        log(e.toString());
                    }catch (Exception e){
                        log(e.toString());
                    }
                    // Any failure, Play services being missing included, yields an empty token
                    // rather than null.
                    return  advId == null ? "" : advId;
                }

                @Override
                protected void onPostExecute(String result) {
                    setDeviceToken(result);
                }

                protected void setDeviceToken(String value) {
                    SdkManager.getInstance().deviceToken = value;
                }
            };

            asyncTask.execute();
        }
    }

    /**
     * A second Account with the same key replaces the first.
     */
    public void registerBinding(Account account) {
        bindings.put(account.getKey(), account);
    }

    public void addActivityResultHandler(ActivityResultHandler handler) {
        activityResultHandlers.add(handler);
    }

    /**
     * Forwards the result to all handlers with no filtering on requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultHandler handler : activityResultHandlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the server for the UID that matches gameServerId. With newSession false and a UID
     * already held, nothing happens; with newSession true the UID is dropped first, so the user
     * counts as logged out until the answer arrives. Empty or null identifiers return silently and
     * leave stored settings unchanged. The outcome only updates userUid, so callers learn of it
     * through isLoggedIn.
     */
    public void startSession(String gameTypeIdentifier, String server, String gameServerId, boolean sandboxMode, boolean newSession){
        if (newSession) {
            userUid = null;
        }

        if (!isLoggedIn()) {
            if (gameTypeIdentifier==null || gameTypeIdentifier.isEmpty() ||
                    server==null || server.isEmpty() ||
                    gameServerId==null || gameServerId.isEmpty()) {
                return;
            }

            gameType = gameTypeIdentifier;
            serverName = server;
            gameId = gameServerId;
            sandbox = sandboxMode;

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Example: manufacturer "Google" with model "Google Pixel" sends "Google Pixel"; model
            // "Pixel 7" doesn't start with the manufacturer, so an empty device_type is sent.
            String deviceType=(model.startsWith(manufacturer)) ? model:"";
            String gameData;
            try  {
                // gameData holds the gid and server as JSON text before it is encrypted below; the
                // signature and the gamedata field both use the encrypted form.
                gameData = new JSONObject()
                        .put("gid", gameServerId)
                        .put("server", server)
                        .toString();
            } catch (JSONException e) {
                log(e.toString());
                return;
            }

            // Key and IV both come from the MD5 hex of the game type: characters 0 to 15 are the
            // key and 16 to 31 the IV, so md5Hex must return at least 32 characters or substring
            // throws.
            String md5HashOfGameType = CryptoUtil.md5Hex(gameTypeIdentifier);
            String key = md5HashOfGameType.substring(0, 16);
            String iv = md5HashOfGameType.substring(16, 32);
            gameData = CryptoUtil.encryptAesCbc(gameData, key, iv);

            // Used only inside the cs signature; no ts field is added to this request's
            // parameters.
            long timestamp = System.currentTimeMillis() / 1000L;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "GETUIDBYGID"));
            params.add(new BasicNameValuePair("platform", "Android"));
            params.add(new BasicNameValuePair("gametype", gameTypeIdentifier));
            params.add(new BasicNameValuePair("userid", ""));
            params.add(new BasicNameValuePair("passwd", ""));
            params.add(new BasicNameValuePair("uid", ""));
            // The signer gets the same game type, request type and encrypted gameData that are
            // sent as fields, so changing any of those fields means changing the signature input
            // to match.
            params.add(new BasicNameValuePair("cs", MobileApiSigner.buildMobileApiSignature(
                    gameTypeIdentifier, "", "", "", "GETUIDBYGID", gameData, timestamp)));
            params.add(new BasicNameValuePair("nickname", ""));
            params.add(new BasicNameValuePair("email", ""));
            params.add(new BasicNameValuePair("access_token", "GETUIDBYGID"));
            params.add(new BasicNameValuePair("gamedata", gameData));
            params.add(new BasicNameValuePair("logintype", ""));
            params.add(new BasicNameValuePair("device_token", deviceToken));
            params.add(new BasicNameValuePair("device_type", deviceType));

            log("Start Session Parameter : " + params.toString());

            // The GET puts the encrypted gameData and the signature in the query string. Only
            // return_code 0 sets userUid; other codes, malformed JSON and transport errors are
            // only logged and leave the user logged out.
            sendGet(buildUrl("bindingAccount.php"), params, new ResponseCallback() {
                @Override
                public void onResponse(String response, String errorDescription) {
                    if (errorDescription == null) {
                        log(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("return_code")) {
                                int returnCode = json.getInt("return_code");
                                switch (returnCode) {
                                    case 0:
                                        // A missing UID key throws here and is caught below, so
                                        // userUid keeps its previous value, which after a new
                                        // session is null.
                                        userUid = json.getString("UID");
                                        break;
                                    default:
                                        log("[Result Code:" + returnCode + "] " + json.getString("error_message"));
                                        break;
                                }
                            } else {
                                log("返回Json格式有誤");
                            }

                        } catch (JSONException e) {
                            log(e.toString());
                        }
                    } else {
                        log(errorDescription);
                    }
                }
            });
        }
    }

    /**
     * False for both null, set by a new session, and empty, the initial value.
     */
    public boolean isLoggedIn() {
        return userUid != null && !userUid.isEmpty();
    }

    /**
     * When logged out, it starts a new login attempt and shows the network dialog at once without
     * waiting for the answer; the user has to call again once the UID has arrived.
     */
    public void openUserInfo() {
        if (!isLoggedIn()) {
            restartSession();
            showNetworkErrorDialog();
        } else {
            appContext.startActivity(new Intent(appContext, FTUserInfoActivity.class));
        }
    }

    /**
     * Same logged-out handling as openUserInfo.
     */
    public void openSaleChannel() {
        if (!isLoggedIn()) {
            restartSession();
            showNetworkErrorDialog();
        } else {
            appContext.startActivity(new Intent(appContext, FTSaleChannelActivity.class));
        }
    }

    /**
     * Same logged-out handling as openUserInfo.
     */
    public void openCsEnquiry() {
        if (!isLoggedIn()) {
            restartSession();
            showNetworkErrorDialog();
        } else {
            appContext.startActivity(new Intent(appContext, FTCSEnquiryActivity.class));
        }
    }

    /**
     * Snapshots the current UID, game ID and server into the order, so a later session change
     * doesn't alter what gets validated. The order is saved before any request is sent, so it
     * survives a failed send or a process exit.
     */
    public void queuePurchase(String orderId, String payload, String signature, String ftSku) {
        processPendingOrders(new PendingOrder(orderId, payload, signature, ftSku, userUid, gameId, serverName));
    }

    /**
     * Sends every stored order again without adding one; with an empty queue nothing is sent.
     */
    public void retryPendingPurchases() {
        processPendingOrders(null);
    }

    /**
     * Loading, appending and saving happen under the lock so concurrent calls don't overwrite each
     * other's additions, while the sends happen outside it. The vector is a snapshot: orders added
     * later by another call are not sent in this pass.
     */
    private void processPendingOrders(PendingOrder pendingOrder) {
        final Vector<PendingOrder> pendingOrders;
        synchronized (this) {
            pendingOrders = loadPendingOrders();
            if (pendingOrder != null) {
                pendingOrders.add(pendingOrder);
                savePendingOrders(pendingOrders);
            }
        }

        for (int i = 0; i < pendingOrders.size(); ++i) {
            final PendingOrder pending = pendingOrders.elementAt(i);

            // Every order but the last in the snapshot is flagged as a resend. Example: with two
            // stored orders and a new one queued, size is 3, so indices 0 and 1 send resend=1 and
            // the new order at index 2 sends resend=0.
            boolean resend = i != pendingOrders.size() - 1;
            sendValidation(pending.orderId, pending.payload, pending.signature, pending.sku, pending.accountId, pending.inGameId, resend, pending.gameServer, new PurchaseCallback() {
                @Override
                public void onComplete(boolean purchaseSuccessful, ViapResult viapResult) {
                    // Runs on a request thread. The queue is reloaded under the lock because other
                    // callbacks may have removed entries since the snapshot was taken.
                    synchronized (SdkManager.this) {
                        // Success, duplicate and server-rejected results all drop the order; only
                        // VIAP_NETWORK_ERROR keeps it, and sendValidation also reports that code
                        // for responses it can't parse.
                        if (viapResult != ViapResult.VIAP_NETWORK_ERROR) {
                            Vector<PendingOrder> orders = loadPendingOrders();
                            // Vector.remove finds the entry through PendingOrder.equals, since
                            // loadPendingOrders rebuilds orders as new objects each time.
                            orders.remove(pending);
                            savePendingOrders(orders);
                        }
                    }
                }
            });
        }
    }

    /**
     * Validates with the current session values and resend 0; nothing is queued, so a network
     * failure is only reported to callback.
     */
    public void validatePurchase(String transactionId, String receipt, String dataSignature, String ftSku, PurchaseCallback callback) {
        sendValidation(transactionId, receipt, dataSignature, ftSku, userUid, gameId, false, serverName, callback);
    }

    /**
     * Sends a form POST whose cs field is a SHA-256 hex digest over the package name followed by
     * every other field value in name order, with ts replaced by its MD5 hex. If the package can't
     * be found, no request is sent and callback is not called.
     */
    public void sendValidation(String transactionId, String receipt, String dataSignature, String ftSku, String accountId, String inGameId, boolean resend, String gameServer, final PurchaseCallback callback) {
        String url = buildUrl("payloadValidationKit.php");
        long timestamp = System.currentTimeMillis() / 1000L;

        PackageManager packageManager = appContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", appContext.getPackageName()));
            params.add(new BasicNameValuePair("oid", transactionId));
            // The receipt is sent Base64-encoded. trim removes the trailing line break that the
            // DEFAULT flag adds, but the breaks DEFAULT inserts when wrapping long output stay in.
            params.add(new BasicNameValuePair("payload", new String(Base64.encode(receipt.getBytes(), Base64.DEFAULT)).trim()));
            params.add(new BasicNameValuePair("signature", dataSignature));
            params.add(new BasicNameValuePair("sku", ftSku));
            params.add(new BasicNameValuePair("uid", accountId));
            params.add(new BasicNameValuePair("platform", "ANDROID"));
            params.add(new BasicNameValuePair("appver", packageInfo.versionName));
            params.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
            params.add(new BasicNameValuePair("gametype", gameType));
            params.add(new BasicNameValuePair("gid", inGameId));
            params.add(new BasicNameValuePair("resend", resend ? "1" : "0"));
            params.add(new BasicNameValuePair("server", gameServer));

            // Parameters are signed in name order
            Collections.sort(params, new Comparator<NameValuePair>() {
                public int compare(NameValuePair o1, NameValuePair o2) {
                    return compareByName(o1, o2);
                }

                public int compareByName(NameValuePair o1, NameValuePair o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            // With these fields the sorted names are appid, appver, gametype, gid, oid, payload,
            // platform, resend, server, signature, sku, ts, uid, so the message starts with the
            // package name twice (prefix, then appid) and ends with MD5 of ts and the uid. A null
            // value, such as a field missing from a loaded order, is appended as the text null.
            StringBuilder message = new StringBuilder();
            message.append(appContext.getPackageName());
            for (NameValuePair pair : params) {
                if (pair.getName().equals("ts")) {
                    message.append(CryptoUtil.md5Hex(pair.getValue()));
                } else {
                    message.append(pair.getValue());
                }
            }
            String cs = CryptoUtil.sha256Hex(message.toString());
            // cs is added after the digest is computed, so it isn't part of its own input, and it
            // goes last in the form body.
            params.add(new BasicNameValuePair("cs", cs));

            sendPost(url, params, new ResponseCallback() {
                @Override
                public void onResponse(String response, String errorDescription) {
                    if (errorDescription == null) {
                        log(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("return_code")) {
                                // Both 0 and -502 report success, so callers and the pending queue
                                // treat a duplicate order as done; any other code reports
                                // VIAP_ERROR.
                                switch (json.getInt("return_code")) {
                                    case 0:// 交易成功
                                        if (callback != null) {
                                            callback.onComplete(true, ViapResult.VIAP_SUCCESS);
                                        }
                                        break;
                                    case -502:// 發現訂單重覆
                                        if (callback != null) {
                                            callback.onComplete(true, ViapResult.VIAP_SUCCESS_DUPLICATE);
                                        }
                                        break;
                                    default:
                                        // If error_message is absent, getString throws and the
                                        // catch below reports VIAP_NETWORK_ERROR instead of
                                        // VIAP_ERROR, which keeps a queued order.
                                        log(json.getString("error_message"));
                                        if (callback != null) {
                                            callback.onComplete(false, ViapResult.VIAP_ERROR);
                                        }
                                        break;
                                }
                            } else {
                                log("返回Json格式有誤");
                                if (callback != null) {
                                    callback.onComplete(false, ViapResult.VIAP_ERROR);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that isn't valid JSON is reported as a network error, not as
                            // a server rejection.
                            log(e.toString());
                            if (callback != null) {
                                callback.onComplete(false, ViapResult.VIAP_NETWORK_ERROR);
                            }
                        }
                    } else {
                        log(errorDescription);
                        if (callback != null) {
                            callback.onComplete(false, ViapResult.VIAP_NETWORK_ERROR);
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            log(e.toString());
        }

    }

    /**
     * Prints through System.out, so it appears whether or not sandbox mode is on; the version text
     * is fixed in code.
     */
    public void printVersionName() {
        System.out.println("版本名稱" + ":" + "2.0");
    }

    /**
     * Uses form encoding, so a space becomes + and a slash becomes %2F. If UTF-8 were unsupported,
     * the raw value would be returned.
     */
    private static String encodeParam(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            SdkManager.log(e.toString());
        }
        return value;
    }

    /**
     * Posts to the main looper so the response callbacks, which run on request threads, can show
     * dialogs. errorCode 0 means no code: ("x", 0) shows "x" and ("x", -3) shows "x (-3)".
     */
    void showError(final String message, final int errorCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                new AlertDialog.Builder(getContext())
                        .setTitle("發生錯誤")
                        .setMessage(message + (errorCode == 0 ? "" : " (" + errorCode + ")"))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Rewrites the whole queue as a Base64 JSON array under key FTPRQ in the FTPRQ preferences;
     * commit writes synchronously, so the data is stored when this returns. The resend flag isn't
     * stored, because processPendingOrders derives it from position.
     */
    void savePendingOrders(Vector<PendingOrder> queue) {
        SharedPreferences preferences = getContext().getSharedPreferences("FTPRQ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String queueStr = "";

        try {
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < queue.size(); i++){
                // On Android, putting a null value removes the key, and loadPendingOrders then
                // restores the missing field as null through optString.
                JSONObject object = new JSONObject();
                object.put("orderID", queue.elementAt(i).orderId);
                object.put("payload", queue.elementAt(i).payload);
                object.put("signature", queue.elementAt(i).signature);
                object.put("sku",queue.elementAt(i).sku);
                object.put("cyroliaID",queue.elementAt(i).accountId);
                object.put("inGameID",queue.elementAt(i).inGameId);
                object.put("gameServer",queue.elementAt(i).gameServer);
                jsonArray.put(object);
            }

            // If building the JSON fails, queueStr stays empty and the stored queue is replaced by
            // an empty string, which loadPendingOrders reads as no orders.
            queueStr = Base64.encodeToString(jsonArray.toString().getBytes(), Base64.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editor.putString("FTPRQ", queueStr);
        editor.commit();
    }

    /**
     * Returns a new Vector on each call, empty when nothing is stored. If the stored text doesn't
     * parse as a JSON array, the exception is printed and an empty queue is returned.
     */
    Vector<PendingOrder> loadPendingOrders() {
        Vector<PendingOrder> queue = new Vector<PendingOrder>();

        SharedPreferences preferences = getContext().getSharedPreferences("FTPRQ", Context.MODE_PRIVATE);
        String queueStr = preferences.getString("FTPRQ", "");
        if(!queueStr.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(new String(Base64.decode(queueStr, Base64.DEFAULT)));

                for(int i =0; i<jsonArray.length();i++){
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    queue.add(new PendingOrder(object.optString("orderID", null),
                                                object.optString("payload", null),
                                                object.optString("signature", null),
                                                object.optString("sku", null),
                                                object.optString("cyroliaID", null),
                                                object.optString("inGameID", null),
                                                object.optString("gameServer", null)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return queue;
    }

    /**
     * Registers a username and password account for the current UID and marks the "cyrolia" key as
     * bound on return_code 0. Each failure path shows an error dialog and reports false.
     */
    void registerAccount(String username, String password, String email, final RegisterCallback callback) {
        long timestamp = System.currentTimeMillis() / 1000L;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gametype", gameType));
        params.add(new BasicNameValuePair("userid", username));
        params.add(new BasicNameValuePair("passwd", password));
        params.add(new BasicNameValuePair("uid", userUid));
        params.add(new BasicNameValuePair("platform", "Android"));
        // Only username, password and the timestamp are passed to the signer here; game type and
        // UID are sent as fields but not given to it.
        params.add(new BasicNameValuePair("cs", MobileApiSigner.buildMobileApiSignature("", username, password, "", "", "", timestamp)));
        params.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
        params.add(new BasicNameValuePair("nickname", ""));
        params.add(new BasicNameValuePair("email", email));

        // The password is masked in the log
        List<NameValuePair> loggedParams = new ArrayList<NameValuePair>(params);
        // Index 2 is the passwd entry as added above, so reordering the parameters means moving
        // this index too. Only the copy is masked; params still carries the real password.
        loggedParams.set(2, new BasicNameValuePair("passwd", "***"));
        log("Start Session Parameter : " + loggedParams.toString());
        sendPost(buildUrl("register.php"), params, new ResponseCallback() {
            @Override
            public void onResponse(String response, String errorDescription) {
                if (errorDescription == null) {
                    log(response);

                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("return_code")) {
                            int returnCode = json.getInt("return_code");
                            switch (returnCode) {
                                case 0:
                                    boundAccounts.put("cyrolia", true);
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }
                                    break;
                                default:
                                    log(json.getString("error_message"));
                                    showError("請聯絡客戶服務中心回報錯誤。", returnCode);
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                    break;
                            }
                        } else {
                            log("返回Json格式有誤");
                            showError("返回Json格式有誤", 0);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } catch (JSONException e) {
                        log(e.toString());
                        showError("返回Json格式有誤", 0);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } else {
                    log(errorDescription);
                    showError("請聯絡客戶服務中心回報錯誤。", 0);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * Uses appContext, not hostContext, as startActivity below does.
     */
    Intent createIntent(Class<?> cls) {
        return new Intent(appContext, cls);
    }

    void startActivity(Intent intent) {
        appContext.startActivity(intent);
    }

    /**
     * Parameters come from a HashMap, so their order in the URL isn't fixed, and each key and
     * value is form-encoded. If the package lookup fails, the version is sent and signed as
     * UNKNOWN.
     */
    String buildLoginUrl()
    {
        String gameVersion = "UNKNOWN";
        PackageManager packageManager = appContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            gameVersion = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            log(e.toString());
        }

        long timestamp = System.currentTimeMillis() / 1000L;

        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put("fdUID", userUid);
        parameters.put("gametype", gameType);
        parameters.put("server", serverName);
        parameters.put("gameversion", gameVersion);
        parameters.put("platform", "Android");
        parameters.put("ts", Long.toString(timestamp));
        // The signer gets UID, server, platform, version and timestamp; game type is sent but not
        // passed to it.
        parameters.put("cs", MobileApiSigner.buildUserEnquirySignature(userUid, serverName, "Android", gameVersion, timestamp));

        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            if (params.length() > 0) {
                params.append("&");
            }
            params.append(String.format("%s=%s", encodeParam(param.getKey()), encodeParam(param.getValue())));
        }

        log("https://enquirytools.vendor.example/mobile_login.php" + "?" + params.toString());
        return "https://enquirytools.vendor.example/mobile_login.php" + "?" + params.toString();
    }

    /**
     * sandbox picks the host and is also sent as the text true or false through toString.
     */
    String buildPaymentUrl()
    {
        String timeZone = Time.getCurrentTimezone();
        long timestamp = System.currentTimeMillis() / 1000L;

        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put("platform", "web");
        parameters.put("uid", userUid);
        parameters.put("ts", Long.toString(timestamp));
        // The signed text uses the form-encoded timezone, and the loop encodes the value again for
        // the URL. Example: for Asia/Hong_Kong the digest input ends in Asia%2FHong_Kong, and the
        // URL value is also Asia%2FHong_Kong, which decodes back to Asia/Hong_Kong.
        parameters.put("cs", CryptoUtil.md5Hex("openpaygate" + userUid + serverName + Long.toString(timestamp) + encodeParam(timeZone)));
        parameters.put("server", serverName);
        parameters.put("sandbox", sandbox);
        parameters.put("timezone", timeZone);
        parameters.put("gametype", gameType);

        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, Object> param : parameters.entrySet()) {
            if (params.length() > 0) {
                params.append("&");
            }
            params.append(String.format("%s=%s", encodeParam(param.getKey()), encodeParam(param.getValue().toString())));
        }

        log("https://" + (sandbox ? "paygatetest.vendor.example" : "paygate.vendor.example") + "/entry.php?" + params.toString());
        return "https://" + (sandbox ? "paygatetest.vendor.example" : "paygate.vendor.example") + "/entry.php?" + params.toString();
    }

    /**
     * True when any key is present, even one that refreshBindings stored as false.
     */
    boolean hasBoundAccounts()
    {
        return boundAccounts.size() > 0;
    }

    /**
     * Does nothing while logged out, and callback is then not called. On return_code 0 it reads a
     * flag for each registered binding key from binding_account and stores true only for the value
     * 1.
     */
    void refreshBindings(final AuthCallback callback)
    {
        if (isLoggedIn()) {
            long timestamp = System.currentTimeMillis() / 1000L;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "authentication"));
            params.add(new BasicNameValuePair("gametype", gameType));
            params.add(new BasicNameValuePair("userid", ""));
            params.add(new BasicNameValuePair("passwd", ""));
            params.add(new BasicNameValuePair("uid", userUid));
            params.add(new BasicNameValuePair("platform", "web"));
            params.add(new BasicNameValuePair("cs", MobileApiSigner.buildMobileApiSignature(gameType, "", "", "", "", "", timestamp)));
            params.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
            params.add(new BasicNameValuePair("nickname", ""));
            params.add(new BasicNameValuePair("email", ""));
            params.add(new BasicNameValuePair("access_token", ""));
            params.add(new BasicNameValuePair("gamedata", ""));
            params.add(new BasicNameValuePair("logintype", ""));

            sendPost(buildUrl("bindingAccount.php"), params, new ResponseCallback() {
                @Override
                public void onResponse(String response, String errorDescription) {
                    if (errorDescription == null) {
                        log(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("return_code")) {
                                int returnCode = json.getInt("return_code");
                                switch (returnCode) {
                                    case 0: {
                                        JSONObject status = json.getJSONObject("binding_account");

                                        for (Account account : instance.bindings.values()) {
                                            // A key missing from binding_account makes getInt
                                            // throw; entries already written in this loop stay
                                            // updated, in HashMap order, and the catch reports
                                            // failure.
                                            boundAccounts.put(account.getKey(), status.getInt(account.getKey()) == 1);
                                        }
                                        if (callback != null) {
                                            callback.onResult(true);
                                        }
                                        break;
                                    }
                                    default:
                                        log(json.getString("error_message"));
                                        showError("請聯絡客戶服務中心回報錯誤。", returnCode);
                                        if (callback != null) {
                                            callback.onResult(false);
                                        }
                                        break;
                                }
                            } else {
                                log("返回Json格式有誤");
                                showError("返回Json格式有誤", 0);
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        } catch (JSONException e) {
                            log(e.toString());
                            showError("返回Json格式有誤", 0);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else {
                        log(errorDescription);
                        showError("無法連接", 0);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * containsKey comes first because get returns null for an unknown type, and unboxing that null
     * would throw.
     */
    boolean isBound(final String type)
    {
        return boundAccounts.containsKey(type) && boundAccounts.get(type);
    }

    /**
     * Unknown types are ignored without calling callback. An account with credentials is bound
     * here with a signed POST; otherwise the Account's startBinding takes over and this method
     * doesn't call callback.
     */
    void bindAccount(final String type, final LoginCallback callback)
    {
        if (bindings.containsKey(type)) {
            Account binding = bindings.get(type);
            if (binding.hasCredentials()) {
                long timestamp = System.currentTimeMillis() / 1000L;
                String userId = binding.getUserId();
                String password = binding.getPassword();

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", binding.getKey()));
                params.add(new BasicNameValuePair("gametype", gameType));
                params.add(new BasicNameValuePair("userid", userId));
                params.add(new BasicNameValuePair("passwd", password));
                params.add(new BasicNameValuePair("uid", userUid));
                params.add(new BasicNameValuePair("platform", "Android"));
                // The signer gets game type, user ID, password, current UID and timestamp, which
                // match the fields sent.
                params.add(new BasicNameValuePair("cs", MobileApiSigner.buildMobileApiSignature(gameType, userId, password, userUid, "", "", timestamp)));
                params.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
                params.add(new BasicNameValuePair("nickname", ""));
                params.add(new BasicNameValuePair("email", ""));
                params.add(new BasicNameValuePair("access_token", ""));
                params.add(new BasicNameValuePair("gamedata", ""));
                params.add(new BasicNameValuePair("logintype", ""));

                sendPost(buildUrl("bindingAccount.php"), params, new ResponseCallback() {
                    @Override
                    public void onResponse(String response, String errorDescription) {
                        if (errorDescription == null) {
                            log(response);
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("return_code")) {
                                    int returnCode = json.getInt("return_code");
                                    switch (returnCode) {
                                        case 0:
                                            boundAccounts.put(type, true);
                                            // Refreshes the user info screen when
                                            // FTUserInfoActivity.instance returns one; this call
                                            // runs on the request thread.
                                            if (FTUserInfoActivity.instance.get() != null) {
                                                FTUserInfoActivity.instance.get().refreshList();
                                            }
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                            break;
                                        default:
                                            log(json.getString("error_message"));
                                            showError("請聯絡客戶服務中心回報錯誤。", returnCode);
                                            if (callback != null) {
                                                callback.onResult(false);
                                            }
                                            break;
                                    }
                                } else {
                                    log("返回Json格式有誤");
                                    showError("返回Json格式有誤", 0);
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                }
                            } catch (JSONException e) {
                                log(e.toString());
                                showError("返回Json格式有誤", 0);
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        } else {
                            log(errorDescription);
                            showError("無法連接", 0);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                });
            } else {
                binding.startBinding();
            }
        }
    }
}
