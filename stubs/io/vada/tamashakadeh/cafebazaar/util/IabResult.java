// Stand-in for Cafe Bazaar's billing result (IabResult): a response code and message.
package io.vada.tamashakadeh.cafebazaar.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        // Shows the bare response number, unlike the library's IabResult, whose message carries
        // the response's description.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
