// Stand-in for the eteams IM module's LoginActivity (com.zalmevel.teams.im.ettalk: a separately built
// library with its own R package and IM client, not part of this source tree and served by no registry):
// the sign-in screen of that service. The eteams sign-in service is not rebuilt: the screen takes an
// account and a password, and signing in is refused because no eteams service can be reached.
package com.zalmevel.teams.im.ettalk;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {
    private EditText account;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("eteams");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(title);

        account = new EditText(this);
        account.setHint("Account");
        account.setSingleLine(true);
        root.addView(account);

        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(password);

        Button login = new Button(this);
        login.setText("Sign in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setText(account.getText().length() == 0 || password.getText().length() == 0
                        ? "Enter the account and the password."
                        : "Sign-in failed: the eteams service cannot be reached.");
            }
        });
        root.addView(login);

        message = new TextView(this);
        root.addView(message);

        setContentView(root);
    }
}
