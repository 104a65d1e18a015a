/*
 * Runs sign-in in two steps. loginFacebook, a click handler taking a View, checks the connection
 * and opens the Facebook dialog. The callback registered in onCreate receives the result and
 * passes the Facebook token to loginServer. loginServer posts that token to the server, and the
 * screen closes only after the reply has been parsed and stored.
 */
package com.welvotor.ielts.vocabulary;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.ielts.vocabulary.helper.AppConfig;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs in with Facebook, then trades the Facebook token for the server's api_token and stores
 * api_token, name and user_id, which the other screens read to know the user is logged in.
 */
public class LoginActivity extends BaseActivity {

    TrungstormsixHelper helper;
    /**
     * LoginManager sends the Facebook result here, and this routes it to the success, cancel or
     * error branch of the callback registered in onCreate.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before LoginManager is used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        helper = new TrungstormsixHelper(this);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        setTitle("Login");

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginServer(loginResult.getAccessToken().getToken());
            }

            // A cancelled dialog shows nothing and leaves the user on this screen.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                helper.toast("Login failed!");
            }
        });
    }

    public void loginFacebook(View view) {
        // Without a connection the Facebook dialog is never opened.
        if (!isInternetConnected()) {
            helper.toast("Please connect internet!");
            return;
        }
        // Asks only for the public profile; the resulting token is all the server receives.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    private void loginServer(String accessToken) {
        Ion.with(this).load(AppConfig.SERVER_LINK_APIV1 + "/loginFacebook")
                .setHeader("Accept", "application/json")
                .setBodyParameter("access_token", accessToken)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> response) {
                        // Every failure lands in the catch and shows the same toast. Ion's
                        // exception e is not read: when the request failed, reading the result
                        // throws here. A reply that is not JSON, or that lacks one of the three
                        // keys, also throws.
                        try {
                            JSONObject user = new JSONObject(response.getResult());
                            TrungstormsixHelper.setStringPref("api_token", user.getString("api_token"));
                            TrungstormsixHelper.setStringPref("name", user.getString("name"));
                            TrungstormsixHelper.setStringPref("user_id", user.getString("user_id"));
                        } catch (Exception ex) {
                            helper.toast("Login failed!");
                            return;
                        }
                        helper.toast("Login successfully!");
                        // RESULT_OK tells the screen that started this one that the user is now
                        // logged in.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
