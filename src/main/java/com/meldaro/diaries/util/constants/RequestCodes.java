package com.meldaro.diaries.util.constants;

/**
 * These codes must stay distinct from each other and from the request codes in IntentKeys
 * (100–103, 150, 180, 181, 200, 201). Android matches pending intents and results by request code, so a
 * clash could let one be taken for another.
 */
public final class RequestCodes {

    /**
     * Static instance
     */
    public static final RequestCodes instance = new RequestCodes();

    /**
     * Alarm request code
     */
    private static int alarmRequestCode = 123;

    /**
     * Alarm request code getter
     *
     * @return - alarm request code
     */
    public int getAlarmRequestCode() {
        return alarmRequestCode;
    }

    /**
     * Notification request code
     */
    private static int notificationRequestCode = 124;

    /**
     * Notification request code getter
     *
     * @return - notification request code
     */
    public int getNotificationRequestCode() {
        return notificationRequestCode;
    }

    /**
     * Purchase request code
     */
    private static int purchaseRequestCode = 144;

    /**
     * Purchase request code getter
     *
     * @return - purchase request code
     */
    public int getPurchaseRequestCode() {
        return purchaseRequestCode;
    }

    /**
     * Private constructor
     */
    private RequestCodes() {
    }

}
