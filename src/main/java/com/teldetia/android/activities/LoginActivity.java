package com.teldetia.android.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.teldetia.android.R;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.app.Navigation;
import com.teldetia.android.fragments.dialogs.InformationDialog;
import com.teldetia.android.models.SiteInfo;
import com.teldetia.android.utils.Utils;

/**
 * Sign-in screen: the site address, user name and password. The site's API root is found from its
 * Link header, then the site info gives branding and the kind of authorization it needs.
 */
public class LoginActivity extends BaseActivity {

    private EditText mSiteUrl;
    private EditText mUsername;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mSiteUrl = findViewById(R.id.login_site_url);
        mUsername = findViewById(R.id.login_username);
        mPassword = findViewById(R.id.login_password);
        // The last used site and user are offered again.
        mSiteUrl.setText(getUserManager().getUserEndpointUrl());
        mUsername.setText(getUserManager().getUsername());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_sign_in:
                signIn();
                break;
            case R.id.login_help:
                Navigation.gotoDocumentation(this);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Empty fields and an address that is not a web address are refused before any request.
     */
    private void signIn() {
        final String siteUrl = mSiteUrl.getText().toString().trim();
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString();

        if (TextUtils.isEmpty(siteUrl) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showMessage(getString(R.string.login_empty_fields_error));
            return;
        }
        final String endpointUrl = Utils.getWebFormatUrl(siteUrl);
        if (!Utils.isWebUrlValid(endpointUrl)) {
            showMessage(getString(R.string.login_invalid_url_error));
            return;
        }

        getUserManager().storeUserEndpointUrl(siteUrl);
        getUserManager().storeEndpointUrl(endpointUrl);
        getUserManager().storeAuthToken(Utils.convertToAuthToken(username, password));

        showProgress();
        getApiManager().getApiUrl(new LoginCallbacks<String>() {
            @Override
            public void onSuccess(String apiUrl) {
                getApiManager().getSiteInfo(new LoginCallbacks<SiteInfo>() {
                    @Override
                    public void onSuccess(SiteInfo siteInfo) {
                        hideProgress();
                        getUserManager().storeUsername(username);
                        Navigation.gotoMainScreen(LoginActivity.this);
                        finish();
                    }
                });
            }
        });
    }

    private void showMessage(String message) {
        InformationDialog.newInstance(message).show(getFragmentManager(), INFO_TAG);
    }

    /**
     * A failed step shows its message and forgets the token, so the next start asks to sign in.
     */
    private abstract class LoginCallbacks<T> implements Callbacks<T> {
        @Override
        public void onError(ErrorResponse errorResponse) {
            hideProgress();
            getUserManager().clearAuthToken();
            showMessage(Converter.getErrorMessage(errorResponse));
        }
    }
}
