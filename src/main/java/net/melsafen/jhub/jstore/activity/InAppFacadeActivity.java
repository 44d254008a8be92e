/*
 * Runs one in-app purchase as a step-by-step dialog screen. It reads the sku, type, package name
 * and developer payload from the launching intent and fetches the item. If the item is already
 * paid it returns at once; otherwise it walks the user through phone number entry, an SMS
 * verification code, and payment. Every server call is a HubTask kept in the shared task field,
 * and each task's callbacks set the state string and call showState to reveal the matching
 * layouts. The smsReceiver is registered while a code is awaited and removed on verify, failure,
 * back press or destroy. finishWithResult always ends the screen, reporting RESULT_OK with
 * purchase data only for paid content.
 */
package net.melsafen.jhub.jstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.service.JHubService;
import net.melsafen.jhub.util.AccountUtil;
import net.melsafen.jhub.util.DialogPal;
import net.melsafen.jhub.util.GeneralUtil;
import net.melsafen.jhub.util.HubTask;
import net.melsafen.jhub.util.UserPrefs;
import net.melsafen.util.SystemUtils;

/**
 * Implementing WifiAwareActivity lets the decorator call onWifiAwareRefresh, which re-runs refresh
 * just as onResume does.
 */
public class InAppFacadeActivity extends Activity implements WifiAwareActivity {

    /**
     * The one pending request shared by every step. Each loader calls cancel(true) on it before
     * storing and executing a new task, so starting a step abandons the previous one.
     */
    protected HubTask<Void, Void, ? extends SonSuccess> task;

    private Button okButton;
    private View contentLayout;
    private View tellLayout;
    private View userLayout;
    private View verifyLayout;
    private View buyVerifyLayout;
    private TextView titleView;
    private TextView producerView;
    private TextView amountView;
    private TextView verifyView;
    private TextView verifyBuyView;
    private TextView userNameView;
    private EditText tellField;
    private EditText verifyField;

    /**
     * These four are copied from intent extras in onCreate and stay null when an extra is absent.
     * sku, type and packageName go unchanged into both content requests, and developerPayload goes
     * into the factor request.
     */
    private String sku;
    private String developerPayload;
    private String type;
    private String packageName;


    /**
     * Flow between states: with a token, STATE_INTRO goes to STATE_VERIFY through AccountTask.
     * Without one, it goes to STATE_INSERT_TELL, then STATE_INSERT_VERIFY or
     * STATE_INSERT_VERIFY_USER, and a successful code then leads to payment without ever entering
     * STATE_VERIFY.
     */
    private static final String STATE_INTRO = "STATE_INTRO";
    private static final String STATE_INSERT_TELL = "STATE_INSERT_TELL";
    private static final String STATE_INSERT_VERIFY = "STATE_INSERT_VERIFY";
    private static final String STATE_INSERT_VERIFY_USER = "STATE_INSERT_VERIFY_USER";
    private static final String STATE_VERIFY = "STATE_VERIFY";
    /**
     * Switched on by showState and the OK click listener; only the task callbacks and onCreate
     * assign it.
     */
    private String state;
    private WifiAwareActivityDecorator wifiAware;

    /**
     * content is set by GetInAppTask and checkPaidTask and cleared before each reload. account is
     * set by SendMobileTask, signUp by AccountTask, and lastError by MSIDNTask.
     */
    private SonContent content;
    private SonAccount account;
    private SonSignUp signUp;
    private SonSuccess lastError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The decorator is used only in onResume and onPause, where it receives this activity.
        wifiAware = new WifiAwareActivityDecorator(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_activity);
        updateLayoutWidth();

        // Each extra is read only when present, so a missing key leaves the field null rather than
        // overwriting it.
        if(getIntent().hasExtra("sku")) {
            this.sku = getIntent().getExtras().getString("sku");
        }
        if(getIntent().hasExtra("developerPayload")) {
            this.developerPayload = getIntent().getExtras().getString("developerPayload");
        }
        if(getIntent().hasExtra("type")) {
            this.type = getIntent().getExtras().getString("type");
        }
        if(getIntent().hasExtra("packageName")) {
            this.packageName = getIntent().getExtras().getString("packageName");
        }

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(clickListener);

        contentLayout = findViewById(R.id.linearContent);
        tellLayout = findViewById(R.id.linearTell);
        userLayout = findViewById(R.id.linearUser);
        verifyLayout = findViewById(R.id.linearVerify);
        buyVerifyLayout = findViewById(R.id.linearBuyVerify);

        titleView = (TextView) findViewById(R.id.contentTitle);
        producerView = (TextView) findViewById(R.id.contentProducer);
        amountView = (TextView) findViewById(R.id.contentAmount);
        verifyView = (TextView) findViewById(R.id.verifyTextView);
        verifyBuyView = (TextView) findViewById(R.id.verifyBuyTextView);
        userNameView = (TextView) findViewById(R.id.userNameTextView);
        tellField = (EditText) findViewById(R.id.tellEditText);
        verifyField = (EditText) findViewById(R.id.verifyEditText);
        // Starting in STATE_INTRO keeps the OK button and content hidden until onResume's refresh
        // starts the first load.
        state = STATE_INTRO;
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        wifiAware.onResume(this);

        // refresh runs on every resume but starts a load only in STATE_INTRO, so resuming mid-flow
        // just clears the error text and the spinner.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        wifiAware.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Still registered when the screen closes while waiting for the SMS code
        try {
            unregisterReceiver(smsReceiver);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutWidth();
    }

    private void updateLayoutWidth() {
        // get screen width & height
        WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // A square display counts as portrait, because landscape needs width strictly greater than
        // height.
        boolean landscape = display.getWidth() > display.getHeight();

        RelativeLayout linearRoot = (RelativeLayout) findViewById(R.id.linearRoot);
        ViewGroup.LayoutParams params = linearRoot.getLayoutParams();
        // Width rule: a fixed dimension resource when GeneralUtil.a(this) is true, otherwise a
        // fraction of the screen width. For example, a 1080 px portrait screen gives 864 px (0.8),
        // and a 1920 px landscape screen gives 998 px (0.52, truncated).
        if (GeneralUtil.a(this)) {
            params.width = (int) getResources().getDimension(R.dimen.activity_dialog_width);
        } else if (landscape) {
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.52);
        }
        else {
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        }
        linearRoot.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it cancels the pending request, drops the SMS receiver, and
        // lets finishWithResult pick OK or CANCELED from whether content is loaded and paid.
        if (task != null)
            task.cancel(true);

        try {
            unregisterReceiver(smsReceiver);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        finishWithResult();
    }
    /**
     * STATE_INTRO has no case, so a tap there does nothing; the button is invisible in that state
     * anyway.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (state) {
                case STATE_INSERT_TELL:
                    submitTell();
                    break;
                // Both verify states submit identically; they differ only in whether the user name
                // row is shown.
                case STATE_INSERT_VERIFY_USER:
                case STATE_INSERT_VERIFY:
                    submitVerify();
                    break;
                case STATE_VERIFY:
                    makeFactor();
                    break;
            }
        }
    };

    /**
     * Layouts are made visible step by step and only some are hidden again, so views revealed by
     * an earlier state remain shown in later ones unless hidden here.
     */
    private void showState() {
        switch (state) {
            case STATE_INTRO:
                okButton.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case STATE_INSERT_TELL:
                okButton.setVisibility(View.VISIBLE);
                // Only the four Subscription_ types get the composed title. For
                // "Subscription_Month" with renewable true it reads: subscription label, month
                // label, title, then the "with" and "renewable" strings; a null or other type
                // shows the plain title.
                if (content.getType() != null
                        && (content.getType().equals("Subscription_Day") ||
                        content.getType().equals("Subscription_Week") ||
                        content.getType().equals("Subscription_Month") ||
                        content.getType().equals("Subscription_Year"))) {
                    titleView.setText(SystemUtils.a(getString(R.string.subscription)) + " "
                            + subscriptionLabel(content.getType()) + " "
                            + content.getTitle()
                            + ((content.getRenewable() != null && content.getRenewable()) ? (" " + getString(R.string.with) + " " + getString(R.string.renewable)) : ""));
                } else {
                    titleView.setText(content.getTitle());
                }
                producerView.setText(content.getProducerTitle());
                amountView.setText(SystemUtils.a(GeneralUtil.a(content.getCost())));
                contentLayout.setVisibility(View.VISIBLE);
                tellLayout.setVisibility(View.VISIBLE);
                // When MSIDNTask returned a non-empty error detail, that text is placed in the
                // phone field. Otherwise the field just takes focus.
                if (lastError != null) {
                    tellField.setText(lastError.getErrorDetail());
                } else {
                    tellField.requestFocus();
                }
                Editable etext = tellField.getText();
                // Moves the cursor after any prefilled text.
                tellField.setSelection(etext.length());
                // A failure to show the keyboard is ignored, since the field stays usable without
                // it.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tellField, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                }
                break;
            // There is no break here on purpose: the user-name variant shows the name row and then
            // runs all the STATE_INSERT_VERIFY steps below.
            case STATE_INSERT_VERIFY_USER:
                userNameView.setText(account.getUserName());
                userLayout.setVisibility(View.VISIBLE);
            case STATE_INSERT_VERIFY:

                tellLayout.setVisibility(View.GONE);
                // Echoes the phone number the user entered so they can see where the code was
                // sent.
                verifyView.setText(SystemUtils.a(tellField.getText().toString()));
                verifyLayout.setVisibility(View.VISIBLE);
                verifyField.requestFocus();
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(verifyField, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                }
                break;
            case STATE_VERIFY:
                // STATE_VERIFY can be reached straight from STATE_INTRO, where the content header
                // was never shown, so the header is built here again.
                tellLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);

                if (content.getType() != null
                        && (content.getType().equals("Subscription_Day") ||
                        content.getType().equals("Subscription_Week") ||
                        content.getType().equals("Subscription_Month") ||
                        content.getType().equals("Subscription_Year"))) {
                    titleView.setText(SystemUtils.a(getString(R.string.subscription)) + " "
                            + subscriptionLabel(content.getType()) + " "
                            + content.getTitle()
                            + ((content.getRenewable() != null && content.getRenewable()) ? (" " + getString(R.string.with) + " " + getString(R.string.renewable)) : ""));
                } else {
                    titleView.setText(content.getTitle());
                }
                producerView.setText(content.getProducerTitle());
                amountView.setText(SystemUtils.a(GeneralUtil.a(content.getCost())));
                contentLayout.setVisibility(View.VISIBLE);
                // Both the user code and the number in the payment prompt come from the
                // AccountTask response.
                userNameView.setText(signUp.getUserCode());
                userLayout.setVisibility(View.VISIBLE);
                verifyBuyView.setText(getString(R.string.pay_by_mtn) + " "
                        + SystemUtils.a(signUp.getMtnNum()) + " "
                        + getString(R.string.do_pay));
                buyVerifyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void refresh() {
        // Clears any error and spinner left over before deciding whether to load.
        showError(null);
        setLoading(false);

        switch (state) {
            case STATE_INTRO:
                loadContent();
                break;
            default:
                break;
        }
    }

    /**
     * Expects a "verifyCode" extra and submits at once. If the extra is missing, the field is
     * emptied and submitVerify reports the mandatory-field error; submitVerify also unregisters
     * this receiver.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String verifyCode = bundle.getString("verifyCode");
                verifyField.setText(verifyCode);
                submitVerify();
            }
        }
    };

    private void loadContent() {
        showError(null);
        if (task != null) {
            task.cancel(true);
        }
        // Clearing content means a back press during loading reports RESULT_CANCELED.
        content = null;
        task = new GetInAppTask();
        task.execute();

    }

    /**
     * Whatever MSIDNTask returns, success or failure, the screen moves to phone number entry.
     */
    private void loadMsisdn() {
        showError(null);

        if (task != null) {
            task.cancel(true);
        }

        task = new MSIDNTask();
        task.execute();
    }

    private void loadAccount() {
        showError(null);

        if (task != null) {
            task.cancel(true);
        }

        task = new AccountTask();
        task.execute();
    }

    /**
     * Used only when a token exists. It fetches sign-up details needed for the STATE_VERIFY
     * screen, and failure leaves the state unchanged with an error shown.
     */
    private class AccountTask extends HubTask<Void, Void, SonSignUp> {
        @Override
        protected SonSignUp doInBackground(Void... params) {
            return JHubService.a().a(getToken());
        }

        @Override
        protected void onSuccess(SonSignUp response) {
            if (!isFinishing()) {
                setLoading(false);

                signUp = response;

                state = STATE_VERIFY;
                showState();
            }
        }

        @Override
        protected void onFailure(SonSignUp response) {
            if (!isFinishing()) {
                setLoading(false);

                showError(GeneralUtil.a(InAppFacadeActivity.this, response));
            }
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Success and failure both lead to STATE_INSERT_TELL. The only difference is whether lastError
     * is kept for prefilling the phone field.
     */
    private class MSIDNTask extends HubTask<Void, Void, SonSuccess> {

        @Override
        protected SonSuccess doInBackground(Void... voids) {
            return JHubService.a().b();
        }

        @Override
        protected void onSuccess(SonSuccess response) {
            if (!isFinishing()) {
                // lastError is stored only when the error detail is non-empty and is cleared
                // otherwise, so a stale value never carries over.
                if(response != null && response.getErrorDetail() != null && !response.getErrorDetail().isEmpty()){
                    lastError = response;
                }else {
                    lastError = null;
                }
                setLoading(false);
                state = STATE_INSERT_TELL;
                showState();
            }
        }

        @Override
        protected void onFailure(SonSuccess response) {
            if (!isFinishing()) {
                setLoading(false);
                state = STATE_INSERT_TELL;
                showState();
            }
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

    }

    private class GetInAppTask extends HubTask<Void, Void, SonContent> {
        @Override
        protected SonContent doInBackground(Void... params) {
            return JHubService.a().a(getToken(), sku, type, packageName);
        }

        @Override
        protected void onSuccess(SonContent response) {
            if (!isFinishing()) {
                setLoading(false);
                content = response;
                // Paid content ends the screen with RESULT_OK. Otherwise a null token picks the
                // phone-number path, and a present token picks the account path.
                if (content.getPaid()) {
                    finishWithResult();
                }
                else {
                    if (getToken() == null) {
                        loadMsisdn();
                    }
                    else {
                        loadAccount();
                    }
                }
            }
        }

        @Override
        protected void onFailure(SonContent response) {
            if (!isFinishing()) {
                setLoading(false);
                // Error codes are compared after subtracting 250. For example, 254 shows
                // invalid_buy_id, 255 shows developer_error, 253 shows billing_unavailable, and
                // any other code gets the generic message.
                if (response.getErrorCode() - 250 == 4) {
                    showError(getString(R.string.invalid_buy_id));
                }
                else if (response.getErrorCode() - 250 == 5) {
                    showError(getString(R.string.developer_error));
                }
                else if (response.getErrorCode() - 250 == 3) {
                    showError(getString(R.string.billing_unavailable));
                }
                else {
                    showError(GeneralUtil.a(InAppFacadeActivity.this, response));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

    }

    /**
     * Sends the phone number and then chooses the verify variant from the returned account.
     */
    private class SendMobileTask extends HubTask<Void, Void, SonAccount> {
        private String mobile;

        public SendMobileTask(String mobile) {
            this.mobile = mobile;
        }

        @Override
        protected SonAccount doInBackground(Void... params) {
            return JHubService.a().b(mobile);
        }

        @Override
        protected void onSuccess(SonAccount response) {
            if (!isFinishing()) {
                setLoading(false);

                account = response;

                // A null user name leads to the plain verify state; any other value shows it in
                // the user-name variant.
                if (account.getUserName() == null) {
                    state = STATE_INSERT_VERIFY;
                }
                else {
                    state = STATE_INSERT_VERIFY_USER;
                }
                showState();
            }
        }

        @Override
        protected void onFailure(SonAccount response) {
            if (!isFinishing()) {
                // No code is expected after a failed send, so the receiver is dropped. The
                // try/catch covers the case where it was never registered, since Android throws
                // when unregistering an unknown receiver.
                try {
                    unregisterReceiver(smsReceiver);
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                setLoading(false);
                showError(GeneralUtil.a(InAppFacadeActivity.this, response));
            }
        }

		@Override
		protected void onPreExecute() {
            // Stores the current time under PREFS_WAITING_FOR_SMS_TIMESTAMP before the request
            // starts.
            long timeStamp = System.currentTimeMillis();
            UserPrefs.a(InAppFacadeActivity.this, "PREFS_WAITING_FOR_SMS_TIMESTAMP", timeStamp);
            // Unregistering first keeps the receiver from being registered twice when the number
            // is resent. Registering before the request runs means a code that arrives while it is
            // still running is caught.
            try {
				unregisterReceiver(smsReceiver);
			} catch (Throwable th) {
				th.printStackTrace();
			}

			registerReceiver(smsReceiver, new IntentFilter(getSmsAction()));

			setLoading(true);
		}
    }

    /**
     * Reads account in the background. That field is always set, because the verify states are
     * entered only from SendMobileTask's onSuccess.
     */
    private class SendVerifyTask extends HubTask<Void, Void, SonSignIn> {

        private String mobile;
        private String code;

        public SendVerifyTask(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }

        @Override
        protected SonSignIn doInBackground(Void... params) {
            return JHubService.a().c(mobile, account.getUserName(), code);
        }

        @Override
        protected void onSuccess(SonSignIn response) {
            if (!isFinishing()) {

                // AccountUtil.a receives the returned username and ticket before checkPaid runs,
                // so the content check that follows calls getToken after this step.
                AccountUtil.a(response.getUsername(), response.getTicket());

                setLoading(false);

                checkPaid();

            }
        }

        @Override
        protected void onFailure(SonSignIn response) {
            if (!isFinishing()) {
                setLoading(false);
                showError(GeneralUtil.a(InAppFacadeActivity.this, response));
            }
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }
    }

    /**
     * Repeats the content request after sign-in. Unpaid content goes straight to makeFactor,
     * skipping the STATE_VERIFY confirmation screen.
     */
    private class checkPaidTask extends HubTask<Void, Void, SonContent> {
        @Override
        protected SonContent doInBackground(Void... params) {
            return JHubService.a().a(getToken(), sku, type, packageName);
        }

        @Override
        protected void onSuccess(SonContent response) {
            if (!isFinishing()) {
                setLoading(false);
                content = response;
                if (content.getPaid()) {
                    finishWithResult();
                }
                else {
                    makeFactor();
                }
            }
        }

        @Override
        protected void onFailure(SonContent response) {
            if (!isFinishing()) {
                setLoading(false);
                showError(GeneralUtil.a(InAppFacadeActivity.this, response));
            }
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

    }

    private class MakeFactorTask extends HubTask<Void, Void, SonFactor> {
        @Override
        protected SonFactor doInBackground(Void... params) {
            // content is non-null here, because makeFactor is reached only from STATE_VERIFY or
            // checkPaidTask's success, both after content was loaded.
            return JHubService.a().a(getToken(), content.getArticleId(), "CONTENT", "MTN", developerPayload);
        }

        @Override
        protected void onSuccess(SonFactor response) {
            if (!isFinishing()) {
                setLoading(false);
                // A created factor immediately starts payment with its id; the user is not asked
                // again.
                startPayByMtn(response.getFactorId());
            }
        }

        @Override
        protected void onFailure(SonFactor response) {
            if (!isFinishing()) {
                setLoading(false);
                showError(GeneralUtil.a(InAppFacadeActivity.this, response));
            }
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }
    }

    private void submitTell() {
        showError(null);

        List<String> errors = new ArrayList<String>();
        // Only one error is collected: an empty field reports mandatory, and otherwise the trimmed
        // number is checked with GeneralUtil.a.
        if (TextUtils.isEmpty(tellField.getText())) {
            errors.add(getString(R.string.mobile_no) + " " + getString(R.string._is_mandatory));
        }
        else if (!GeneralUtil.a(tellField.getText().toString().trim())) {
            errors.add(getString(R.string.msg_invalid_mobile_no));
        }
        if (errors.size() > 0) {
            showErrors(errors);
        }
        else {
            GeneralUtil.a(getWindow().getDecorView());
            if (task != null)
                task.cancel(true);
            // The trimmed number is sent.
            task = new SendMobileTask(tellField.getText().toString().trim());
            task.execute();
        }
    }

    private void submitVerify() {
        try {
            // The receiver is removed whether the code was typed or delivered by broadcast, so
            // later broadcasts cannot trigger another submit.
            unregisterReceiver(smsReceiver);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        showError(null);

        List<String> errors = new ArrayList<String>();
        if (TextUtils.isEmpty(verifyField.getText())) {
            errors.add(getString(R.string.mtn_verify_code) + " " + getString(R.string._is_mandatory));
        }
        else if (verifyField.getText().length() < 4) {
            errors.add(getString(R.string.mtn_verify_code) + " " + getString(R.string._must_be_4_letters_at_least));
        }
        if (errors.size() > 0) {
            showErrors(errors);
        }
        else {
            GeneralUtil.a(getWindow().getDecorView());
            if (task != null)
                task.cancel(true);
            task = new SendVerifyTask(tellField.getText().toString(), verifyField.getText().toString().trim());
            task.execute();
        }
    }

    /**
     * Clears content before reloading, so finishWithResult reports CANCELED until the new response
     * arrives.
     */
    private void checkPaid() {
        showError(null);
        if (task != null) {
            task.cancel(true);
        }
        content = null;
        task = new checkPaidTask();
        task.execute();
    }

    private void makeFactor() {
        showError(null);
        if (task != null) {
            task.cancel(true);
        }
        task = new MakeFactorTask();
        task.execute();
    }

    /**
     * Pays the given factor. Either outcome ends in a dialog, and its dismiss callback decides
     * what comes next.
     */
    private class PayByMtnTask extends HubTask<Void, Void, SonSuccess> {
        private Long factorId;

        public PayByMtnTask(Long factorId) {
            this.factorId = factorId;
        }

        @Override
        protected SonSuccess doInBackground(Void... params) {
            return JHubService.a().a(getToken(), factorId, "CONTENT");
        }

        @Override
        protected void onSuccess(SonSuccess response) {
            if (!isFinishing()) {
                setLoading(false);

                // Prefers the server's non-empty detail text over the generic buy_done message.
                // Dismissing the dialog reloads content, which ends the screen with RESULT_OK once
                // the item reports paid.
                DialogPal.a(InAppFacadeActivity.this, getString(R.string.success), response.getErrorDetail() != null && response.getErrorDetail().length() > 0 ? response.getErrorDetail() : getString(R.string.buy_done),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                loadContent();
                            }
                        });
            }
        }

        @Override
        protected void onFailure(SonSuccess response) {
            // This failure callback has no isFinishing check. Dismissing the dialog finishes the
            // screen, and since content is still unpaid the result is RESULT_CANCELED.
            DialogPal.a(InAppFacadeActivity.this, getString(R.string.fail), response.getErrorDetail() != null && response.getErrorDetail().length() > 0 ? response.getErrorDetail() : GeneralUtil.a(InAppFacadeActivity.this, response),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishWithResult();
                        }
                    });
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

    }

    private void startPayByMtn(Long factorId) {
        showError(null);
        if (task != null) {
            task.cancel(true);
        }
        task = new PayByMtnTask(factorId);
        task.execute();
    }

    /**
     * A null result means no stored account, which sends GetInAppTask down the phone-number path.
     */
    private String getToken() {
        return AccountUtil.a();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // A null getPaid counts as unpaid. On success, RESPONSE_CODE 0 is returned with the short
        // description as purchase data and the author field as signature; otherwise RESPONSE_CODE
        // 1 is returned.
        if((content != null) && (content.getPaid() != null) && content.getPaid()) {
            intent.putExtra("RESPONSE_CODE", 0);
            intent.putExtra("INAPP_PURCHASE_DATA", content.getShortDesc());
            intent.putExtra("INAPP_DATA_SIGNATURE", content.getAuthor());
            setResult(Activity.RESULT_OK, intent);
        }else{
            intent.putExtra("RESPONSE_CODE", 1);
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Shows only the first message; an empty or null list leaves the error view unchanged.
     */
    private void showErrors(List<String> errors) {
        if (errors != null && errors.size() > 0) {
            showError(errors.get(0));
        }
    }

    /**
     * Null hides and clears the error view. Any other value shows it and scrolls to the top so the
     * message is in view.
     */
    private void showError(String error) {
        TextView text = ((TextView) findViewById(R.id.textError));
        text.setVisibility((error != null ? View.VISIBLE : View.GONE));
        text.setText(error != null ? error : "");

        if (error != null) {
            ((ScrollView) findViewById(R.id.login_scroller)).scrollTo(0, 0);
        }
    }

    private void setLoading(boolean loading) {
        // Disabling OK while a request runs keeps the user from starting another step mid-request.
        okButton.setEnabled(!loading);
        findViewById(R.id.progressOnscreen).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Public and static so that a broadcast sent with this exact action, the app package name plus
     * a suffix, reaches smsReceiver.
     */
    public static String getSmsAction() {
        return CharkhoneSdkApp.d().getPackageName() + ".set_mtn_verify_code";
    }

    /**
     * Any unlisted type yields an empty string. Callers pass only non-null types that they have
     * already matched, because a switch on a null String throws.
     */
    private String subscriptionLabel(String s) {
        String status = "";
        switch (s) {
            case "Subscription_Day":
                status += getString(R.string.Subscription_Day);
                break;
            case "Subscription_Week":
                status += getString(R.string.Subscription_Week);
                break;
            case "Subscription_Month":
                status += getString(R.string.Subscription_Month);
                break;
            case "Subscription_Year":
                status += getString(R.string.Subscription_Year);
                break;
        }
        return status;
    }

	/**
	 * A Wi-Fi change re-runs refresh, which reloads content only while still in STATE_INTRO.
	 */
	@Override
	public void onWifiAwareRefresh() {
		refresh();
	}
}
