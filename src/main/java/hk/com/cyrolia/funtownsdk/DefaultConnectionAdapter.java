/*
 * Keeps a player-typed user id and password as the bindable account under the key "cyrolia".
 * startBinding shows a dialog with two fields; confirming stores the trimmed id and the password
 * in this object, then calls SdkManager.bindAccount with this account's key and no callback.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The SDK's own account: a user id and password the player types in.
 */
public class DefaultConnectionAdapter implements Account {
    /**
     * Both start empty rather than null, so hasCredentials can call isEmpty without a null check;
     * the dialog replaces both.
     */
    private String userId = "";
    private String password = "";

    @Override
    public String getKey() {
        return "cyrolia";
    }

    @Override
    public boolean hasCredentials() {
        // A blank password counts as no credentials, even when a user id is set.
        return !userId.isEmpty() && !password.isEmpty();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void startBinding() {
        Context context = SdkManager.getInstance().getContext();
        final EditText userIdField = new EditText(context);
        userIdField.setHint("帳號");
        // Prefills the last entered id; the password field always starts empty.
        userIdField.setText(userId);
        final EditText passwordField = new EditText(context);
        passwordField.setHint("密碼");
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(userIdField);
        form.addView(passwordField);

        new AlertDialog.Builder(context)
                .setTitle("綁定帳號")
                .setView(form)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the id is trimmed; spaces in the password are kept.
                        userId = userIdField.getText().toString().trim();
                        password = passwordField.getText().toString();
                        SdkManager.getInstance().bindAccount(getKey(), null);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
