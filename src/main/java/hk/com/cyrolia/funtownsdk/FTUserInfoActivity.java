/*
 * On creation the screen registers itself in the static weak instance and as
 * SdkManager.hostContext, draws the rows at once from the SDK's current state, then calls
 * refreshBindings and redraws when it answers, whatever the result. refreshList rebuilds every row
 * from scratch on the UI thread, so it may be called from any thread; unbound rows get a listener
 * calling bindAccount with a null callback.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The player's UID and one row per registered account binding; an unbound row starts binding.
 */
public class FTUserInfoActivity extends Activity {
    /**
     * Weak so the static field does not keep a finished screen in memory; get() returns null when
     * no screen has registered.
     */
    public static WeakReference<FTUserInfoActivity> instance = new WeakReference<FTUserInfoActivity>(null);

    private LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        setContentView(rows);

        instance = new WeakReference<FTUserInfoActivity>(this);
        SdkManager.getInstance().hostContext = this;
        refreshList();
        SdkManager.getInstance().refreshBindings(new AuthCallback() {
            @Override
            public void onResult(boolean success) {
                refreshList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the shared references only if they still point at this screen, so a newer screen
        // created before this one is destroyed keeps them.
        if (instance.get() == this) {
            instance = new WeakReference<FTUserInfoActivity>(null);
            SdkManager.getInstance().hostContext = null;
        }
        super.onDestroy();
    }

    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SdkManager sdk = SdkManager.getInstance();
                rows.removeAllViews();

                TextView uid = new TextView(FTUserInfoActivity.this);
                uid.setText("UID：" + sdk.userUid);
                rows.addView(uid);

                for (final Account account : sdk.bindings.values()) {
                    boolean bound = sdk.isBound(account.getKey());
                    Button row = new Button(FTUserInfoActivity.this);
                    row.setText(account.getKey() + "：" + (bound ? "已綁定" : "未綁定"));
                    if (!bound) {
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sdk.bindAccount(account.getKey(), null);
                            }
                        });
                    }
                    rows.addView(row);
                }
            }
        });
    }
}
