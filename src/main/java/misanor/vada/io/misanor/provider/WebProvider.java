/*
 * Sends form-encoded POST requests to the portal API for code requests, code checks, purchase
 * checks and purchases. Each method reads the mobile number, and where needed the access token,
 * from PrefManager. sendRequest enqueues each request asynchronously; the JSON "status" field is
 * mapped to STATUS by parseStatus and switched on to choose a listener callback. All callbacks run
 * on an OkHttp worker thread, so callers post UI work themselves. One shared instance serves the
 * whole app.
 */
package misanor.vada.io.misanor.provider;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import misanor.vada.io.misanor.helpers.PrefManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebProvider {

    /**
     * Lazily created singleton; the context and PrefManager built on the first getInstance call
     * serve every later call.
     */
    private static WebProvider instance;
    private PrefManager prefManager;

    /**
     * Not synchronized; the context argument matters only on the first call, and later contexts
     * are ignored.
     */
    public static WebProvider getInstance(Context context) {
        if (instance == null)
            instance = new WebProvider(context);
        return instance;
    }

    Context context;

    private WebProvider(Context context) {
        this.context = context;
        prefManager = new PrefManager(context);
    }

    /**
     * ZERO is the value parseStatus returns for the status string "0"; each other constant matches
     * the status string of the same name.
     */
    public enum STATUS {
        ZERO, SVC0001, SVC0002, SVC0004, POL0103, POL0104, POL0105, POL0106, POL0501, POL0502
    }

    /**
     * Posts the same fields as requestAuthentication plus access_token and product_code, and
     * reports purchase state rather than sending a code.
     */
    public void checkPurchase(final CheckPurchaseResponseListener listener) {
        sendRequest("http://203.0.113.10:9090/portal/services/api/v1/client_authentication/authentication_request",
                new FormBody.Builder()
                        .add("mobile_number", prefManager.getMobileNumber())
                        .add("app_code", String.valueOf(1453))
                        .add("access_token", prefManager.getAccessToken())
                        .add("product_code", "141295")
                        .build(),
                new WebResponse() {
                    @Override
                    public void onResponse(Response response) {
                        try {

                            String body = response.body().string();
                            // This reply is read as a JSON array, and only its first object is
                            // used, unlike the plain objects parsed by the other methods.
                            JSONObject jsonResponse = new JSONArray(body).getJSONObject(0);
                            STATUS status = parseStatus(jsonResponse.getString("status"));
                            switch (status) {
                                case ZERO:
                                    // Takes product_status from the first element of "data" and
                                    // maps it case-insensitively: "ACTIVE" or "active" becomes
                                    // "active", and anything else becomes "de_active".
                                    if (jsonResponse.getJSONArray("data").getJSONObject(0).getString("product_status").equalsIgnoreCase("ACTIVE")) {
                                        listener.onPurchaseStatus("active");
                                    } else {
                                        listener.onPurchaseStatus("de_active");
                                    }
                                    break;

                                case SVC0001:
                                    listener.onNotPurchased("خطا در سرویس");
                                    break;

                                case SVC0002:
                                    listener.onNotPurchased("ورودی نامعتبر");
                                    break;

                                case SVC0004:
                                    listener.onNotPurchased("آدرس اشتباه");
                                    break;

                                case POL0103:
                                    listener.onNotPurchased("شماره کاربر نامعتبر");
                                    break;

                                case POL0104:
                                    listener.onNotPurchased("شناسه سرویس نامعتبر");
                                    break;

                                case POL0105:
                                    listener.onNotPurchased("سرویس منقضی شده");
                                    break;

                                case POL0501:
                                    listener.onNotPurchased("اعتبار کاربر ناکافی");
                                    break;

                                case POL0502:
                                    listener.onNotPurchased("charge_type_code نامعتبر");
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }
        );
    }

    public interface CheckPurchaseResponseListener {
        public void onNotPurchased(String error);

        public void onPurchaseStatus(String status);
    }

    /**
     * An empty code shows a toast through the stored context and returns without a request, so no
     * listener callback ever runs for it.
     */
    public void verifyOtp(String code, final OTPResponseListner listner) {
        if (code.isEmpty()) {
            Toast.makeText(context, "کد تایید را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        sendRequest("http://203.0.113.10:9090/portal/services/api/v1/client_authentication/verify_authentication_code",
                new FormBody.Builder()
                        .add("mobile_number", prefManager.getMobileNumber())
                        .add("app_code", String.valueOf(1453))
                        .add("authentication_code", code)
                        .build(),
                new WebResponse() {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            String body = response.body().string();
                            // Any parse failure, such as a missing "status" or "access_token"
                            // field, is caught below and calls no listener method.
                            JSONObject jsonResponse = new JSONObject(body);
                            STATUS status = parseStatus(jsonResponse.getString("status"));
                            switch (status) {
                                // On status "0" the listener receives the token first, and then it
                                // is stored here as well.
                                case ZERO:
                                    String token = jsonResponse.getString("access_token");
                                    listner.onVerified(token);
                                    prefManager.setAccessToken(token);
                                    break;

                                case SVC0001:
                                    listner.onInvalidCode();
                                    break;

                                case SVC0002:
                                    listner.onExpired();
                                    break;

                                case SVC0004:
                                    listner.onInvalidCode();
                                    break;

                                case POL0103:
                                    listner.onBlocked();
                                    break;

                                case POL0104:
                                    listner.onInvalidCode();
                                    break;

                                case POL0105:
                                    listner.onServiceError();
                                    break;

                                case POL0106:
                                    listner.onExpired();
                                    break;

                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }
        );
    }

    public interface PurchaseResponseListener {
        public void onSuccess();

        public void onError(String error);
    }

    /**
     * The body takes access_token from PrefManager, not from the accessToken argument, so callers
     * must store the token before calling; OTPActivity does this in onVerified.
     */
    public void purchase(String accessToken, final PurchaseResponseListener listener) {
        sendRequest("http://203.0.113.10:9090/portal/services/api/v1/client_authentication/authentication_request",
                new FormBody.Builder()
                        .add("mobile_number", prefManager.getMobileNumber())
                        .add("app_code", String.valueOf(1453))
                        .add("access_token", prefManager.getAccessToken())
                        .add("product_code", "141295")
                        .build(),
                new WebResponse() {
                    @Override
                    public void onResponse(Response response) {
                        try {

                            String body = response.body().string();
                            // Parsed as a single JSON object; the status codes map to the same
                            // messages that checkPurchase uses.
                            JSONObject jsonResponse = new JSONObject(body);
                            STATUS status = parseStatus(jsonResponse.getString("status"));
                            switch (status) {
                                case ZERO:
                                    listener.onSuccess();
                                    break;

                                case SVC0001:
                                    listener.onError("خطا در سرویس");
                                    break;

                                case SVC0002:
                                    listener.onError("ورودی نامعتبر");
                                    break;

                                case SVC0004:
                                    listener.onError("آدرس اشتباه");
                                    break;

                                case POL0103:
                                    listener.onError("شماره کاربر نامعتبر");
                                    break;

                                case POL0104:
                                    listener.onError("شناسه سرویس نامعتبر");
                                    break;

                                case POL0105:
                                    listener.onError("سرویس منقضی شده");
                                    break;

                                case POL0501:
                                    listener.onError("اعتبار کاربر ناکافی");
                                    break;

                                case POL0502:
                                    listener.onError("charge_type_code نامعتبر");
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }
        );
    }

    /**
     * Sends only the stored mobile number and app_code; on success the server is expected to send
     * the SMS code that verifyOtp later checks.
     */
    public void requestAuthentication(final AuthenticationRequestResponse listener) {
        sendRequest("http://203.0.113.10:9090/portal/services/api/v1/client_authentication/authentication_request",
                new FormBody.Builder()
                        .add("mobile_number", prefManager.getMobileNumber())
                        .add("app_code", String.valueOf(1453))
                        .build(),
                new WebResponse() {
                    @Override
                    public void onResponse(Response response) {
                        try {

                            String body = response.body().string();
                            // Logs the raw reply body at error level before parsing, so every
                            // reply shows in logcat.
                            Log.e("salam", "onResponse: " + body);
                            JSONObject jsonResponse = new JSONObject(body);
                            STATUS status = parseStatus(jsonResponse.getString("status"));
                            // Status "0" means success, and each listed error code collapses into
                            // one onFailure with no detail passed on.
                            switch (status) {
                                case ZERO:
                                    listener.onSuccess();
                                    break;

                                case SVC0001:
                                    listener.onFailure();
                                    break;

                                case SVC0002:
                                    listener.onFailure();
                                    break;

                                case SVC0004:
                                    listener.onFailure();
                                    break;

                                case POL0103:
                                    listener.onFailure();
                                    break;

                                case POL0104:
                                    listener.onFailure();
                                    break;
                                case POL0105:
                                    listener.onFailure();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }
        );
    }

    public interface AuthenticationRequestResponse {
        public void onFailure();

        public void onSuccess();
    }

    public interface OTPResponseListner {
        public void onInvalidCode();

        public void onVerified(String accessToken);

        public void onExpired();

        public void onBlocked();

        public void onServiceError();
    }


    /**
     * Builds a new client for every call, with 10-second connect, read and write timeouts, then
     * posts the body asynchronously.
     */
    public void sendRequest(String url, RequestBody body, final WebResponse listener) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = client.newCall(request);
        // enqueue returns at once; both callbacks below run on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A reply outside the 2xx range becomes onFailure with a generic Exception; only
                // 2xx replies reach onResponse, whose handler reads the body.
                if (!response.isSuccessful())
                    listener.onFailure(new Exception("Failed to send request"));
                else
                    listener.onResponse(response);
            }
        });
    }


    /**
     * Internal bridge between sendRequest and each endpoint's parsing code.
     */
    public interface WebResponse {
        public void onFailure(Exception e);

        public void onResponse(Response response);
    }


    /**
     * Maps the status string exactly and case-sensitively: "0" gives ZERO and "POL0103" gives
     * POL0103. A null status throws, which each caller's catch absorbs.
     */
    public STATUS parseStatus(String status) {
        STATUS result;
        switch (status) {
            case "0":
                result = STATUS.ZERO;
                break;

            case "SVC0001":
                result = STATUS.SVC0001;
                break;

            case "SVC0002":
                result = STATUS.SVC0002;
                break;

            case "SVC0004":
                result = STATUS.SVC0004;
                break;

            case "POL0103":
                result = STATUS.POL0103;
                break;

            case "POL0104":
                result = STATUS.POL0104;
                break;

            case "POL0105":
                result = STATUS.POL0105;
                break;

            case "POL0106":
                result = STATUS.POL0106;
                break;

            case "POL0501":
                result = STATUS.POL0501;
                break;

            case "POL0502":
                result = STATUS.POL0502;
                break;

            // Any unrecognised string, such as "pol0103" or "", becomes SVC0004; verifyOtp then
            // reports onInvalidCode and requestAuthentication reports onFailure.
            default:
                result = STATUS.SVC0004;
        }
        return result;
    }
}
