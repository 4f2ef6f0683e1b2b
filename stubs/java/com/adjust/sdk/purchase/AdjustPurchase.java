// Stand-in for the Adjust purchase SDK (a billing service): every purchase answers "not verified", unless a
// test's own call sets the answer; before init it answers "unknown".
package com.adjust.sdk.purchase;

public class AdjustPurchase {
    private static ADJPConfig sConfig;
    private static ADJPVerificationInfo sAnswer = notVerified();

    private static ADJPVerificationInfo notVerified() {
        return new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified, 0, "Purchase not verified");
    }

    public static synchronized void init(ADJPConfig config) {
        sConfig = config;
        sAnswer = notVerified();
    }

    public static synchronized ADJPConfig getConfig() {
        return sConfig;
    }

    public static synchronized void setVerificationAnswer(ADJPVerificationInfo answer) {
        sAnswer = answer;
    }

    public static void verifyPurchase(String productId, String transactionId, String receipt,
                                      OnADJPVerificationFinished callback) {
        ADJPVerificationInfo answer;
        synchronized (AdjustPurchase.class) {
            answer = sConfig == null
                    ? new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateUnknown, -1, "AdjustPurchase not initialised")
                    : sAnswer;
        }
        callback.onVerificationFinished(answer);
    }
}
