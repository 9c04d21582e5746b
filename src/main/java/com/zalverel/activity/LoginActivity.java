/*
 * Collects a username and password and runs AuthorizeFunctions.login on a background thread. A
 * null return finishes the screen with RESULT_OK, and any other returned string is shown as the
 * error message. The message view first shows the optional "message" extra from the starting
 * intent.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalverel.tools.AuthorizeFunctions;
import com.ncvnews.app.android.R;

import java.io.IOException;

/** The site's login form; the result is OK once the reader is logged in. */
public class LoginActivity extends BaseLoginActivity {
    private EditText username;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        message = findViewById(R.id.message);
        message.setText(getIntent().getStringExtra("message"));
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(username.getText().toString(), password.getText().toString());
            }
        });
    }

    private void login(final String user, final String pass) {
        // Empty fields never reach the network; the reader sees a prompt instead.
        if (user.isEmpty() || pass.isEmpty()) {
            message.setText(R.string.fill_all_fields);
            return;
        }
        // A plain thread keeps the network call off the UI thread. The outcome comes back through
        // runOnUiThread because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    error = AuthorizeFunctions.login(user, pass);
                } catch (IOException | RuntimeException e) {
                    error = getString(R.string.loading_error);
                }
                final String result = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result from login means success.
                        if (result == null) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            message.setText(result);
                        }
                    }
                });
            }
        }).start();
    }
}
