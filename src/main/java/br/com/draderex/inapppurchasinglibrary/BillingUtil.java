/*
 * Formats Play Billing results into readable text and sends errors on to the app: each report is
 * logged and then, when a handler exists, forwarded to IBillingHandler.onBillingError. The two
 * shorter reportBillingError overloads supply the sub-response code and call the full one.
 */
package br.com.draderex.inapppurchasinglibrary;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

import java.util.Arrays;

public class BillingUtil {
    private IBillingHandler eventHandler;

    public BillingUtil(IBillingHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Unlisted codes keep their number, so 7 gives UNKNOWN(7).
     */
    public static String subResponseCodeName(int subResponse) {
        switch (subResponse) {
            case 0:
                return "NO_APPLICABLE_SUB_RESPONSE_CODE";
            case 1:
                return "PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS";
            case 2:
                return "USER_INELIGIBLE";
            default:
                return "UNKNOWN(" + subResponse + ")";
        }
    }

    /**
     * Produces one bracketed line that callers append to their own messages, for example
     * [responseCode=6, subResponseCode=1 (PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS),
     * debugMessage='...'].
     */
    public static String describeResult(BillingResult result) {
        int subResponse = result.getOnPurchasesUpdatedSubResponseCode();
        return String.format(
                "[responseCode=%d, subResponseCode=%d (%s), debugMessage='%s']",
                result.getResponseCode(),
                subResponse,
                subResponseCodeName(subResponse),
                result.getDebugMessage());
    }

    /**
     * Used where there is no BillingResult, such as the library's own codes 101 and 102; the
     * sub-response code is passed as 0.
     */
    public void reportBillingError(final String tag,
                                   final int billingResponseCode,
                                   String errorMessage,
                                   int reportLogLevel,
                                   Throwable exception) {

        reportBillingError(tag, billingResponseCode, 0, errorMessage, reportLogLevel, exception);
    }

    /**
     * Takes both codes from the result, so the handler gets the same codes that describeResult
     * prints.
     */
    public void reportBillingError(final String tag,
                                   final BillingResult billingResult,
                                   String errorMessage,
                                   int reportLogLevel,
                                   Throwable exception) {

        reportBillingError(tag,
                billingResult.getResponseCode(),
                billingResult.getOnPurchasesUpdatedSubResponseCode(),
                errorMessage,
                reportLogLevel,
                exception);
    }

    /**
     * A null message becomes empty so the appends below work, and an exception adds its message
     * and stack trace on new lines. The log is always written at DEBUG, and reportLogLevel only
     * reaches the handler. With a null handler the error is only logged.
     */
    public void reportBillingError(final String tag,
                                   final int billingResponseCode,
                                   final int billingSubResponseCode,
                                   String errorMessage,
                                   int reportLogLevel,
                                   Throwable exception) {

        if (errorMessage == null) {
            errorMessage = "";
        }

        if (exception != null) {
            errorMessage += "\n";
            errorMessage += exception.getMessage();
            errorMessage += "\n";
            errorMessage += Arrays.toString(exception.getStackTrace());
        }

        Log.println(Log.DEBUG, tag, errorMessage);

        if (eventHandler != null) {
            eventHandler.onBillingError(billingResponseCode, billingSubResponseCode, errorMessage, reportLogLevel);
        }
    }
}
