package com.meldaro.diaries.util.constants;

/**
 * Shared names for intent extras and actions, plus notification request codes. The sender and the
 * receiver must use the same getter. Changing a value breaks any intent that was created earlier
 * with the old value.
 */
public final class IntentKeys {

    /**
     * Static instance
     */
    public static final IntentKeys instance = new IntentKeys();

    /**
     * Entity intent key
     */
    private static String entityKey = "entity";

    /**
     * Entity intent key getter
     *
     * @return - entity key
     */
    public String getEntityKey() {
        // Unlike the other keys, this one has no package prefix, so it could collide with an extra
        // of the same name set elsewhere.
        return entityKey;
    }

    /**
     * Fragment dialog intent key
     */
    private static String fragmentDialogKey = "com.meldaro.diaries.fragment_dialog";

    /**
     * Fragment dialog intent key getter
     *
     * @return - fragment dialog key
     */
    public String getFragmentDialogKey() {
        return fragmentDialogKey;
    }

    /**
     * Start purchase key
     */
    private static String startPurchaseKey = "com.meldaro.diaries.start_purchase";

    /**
     * Start purchase key getter
     *
     * @return - start purchase key
     */
    public String getStartPurchaseKey() {
        return startPurchaseKey;
    }

    /**
     * Start settings key
     */
    private static String startSettingsKey = "com.meldaro.diaries.start_settings";

    /**
     * Start settings key getter
     *
     * @return - start settings key
     */
    public String getStartSettingsKey() {
        return startSettingsKey;
    }

    /**
     * Events ids key
     */
    private static String eventsIdsKey = "com.meldaro.diaries.events_ids_array";

    /**
     * Events ids key getter
     *
     * @return - events ids key
     */
    public String getEventsIdsKey() {
        return eventsIdsKey;
    }

    /**
     * Event id key
     */
    private static String eventIdKey = "com.meldaro.diaries.event_id";

    /**
     * Event id key getter
     *
     * @return - event id key
     */
    public String getEventIdKey() {
        return eventIdKey;
    }

    /**
     * Profile id key
     */
    private static String profileIdKey = "com.meldaro.diaries.profile_id";

    /**
     * Profile id key getter
     *
     * @return - profile id key
     */
    public String getProfileIdKey() {
        return profileIdKey;
    }

    /**
     * Reminder id key
     */
    private static String reminderIdKey = "com.meldaro.diaries.reminder_id";

    /**
     * Reminder id key getter
     *
     * @return - reminder id key
     */
    public String getReminderIdKey() {
        return reminderIdKey;
    }

    /**
     * Web link key
     */
    private static String webLinkKey = "com.meldaro.diaries.web_link";

    /**
     * Web link key getter
     *
     * @return - web link key
     */
    public String getWebLinkKey() {
        return webLinkKey;
    }

    /**
     * Title key
     */
    private static String titleKey = "com.meldaro.diaries.title";

    /**
     * Title key getter
     *
     * @return - title key
     */
    public String getTitleKey() {
        return titleKey;
    }

    /**
     * Action key
     */
    private static String actionCompleteKey = "com.meldaro.diaries.ACTION_COMPLETE";

    /**
     * Complete Action day key getter
     *
     * @return - Complete day Action key
     */
    public String getActionCompleteKey() {
        // The ACTION_ values are compared as exact strings, so anything filtering on them must use
        // the same text, case included.
        return actionCompleteKey;
    }

    /**
     * Action key
     */
    private static String actionDeferKey = "com.meldaro.diaries.ACTION_DEFER";

    /**
     * Defer Action day key getter
     *
     * @return - Defer day Action key
     */
    public String getActionDeferKey() {
        return actionDeferKey;
    }

    /**
     * Action key
     */
    private static String actionProlongedKey = "com.meldaro.diaries.ACTION_PROLONGED";

    /**
     * Action intent key getter
     *
     * @return - Action key
     */
    public String getActionProlongedKey() {
        return actionProlongedKey;
    }

    /**
     * Action changed
     */
    private static final String actionChanged = "com.meldaro.diaries.ACTION_CHANGED";

    /**
     * Complete day request code for notification
     */
    private static int completeRequestCode = 100;

    /**
     * Complete request code getter
     *
     * @return - complete request code
     */
    public int getCompleteRequestCode() {
        // Each notification action has its own request code: complete 100, defer 101, prolong 102,
        // start 103. Android treats pending intents with the same request code and an equal intent
        // as one, so distinct codes keep the actions from replacing each other's extras.
        return completeRequestCode;
    }

    /**
     * Defer day request code for notification
     */
    private static int deferRequestCode = 101;

    /**
     * Defer request code getter
     *
     * @return - defer request code
     */
    public int getDeferRequestCode() {
        return deferRequestCode;
    }

    /**
     * Prolong request code for notification
     */
    private static int prolongRequestCode = 102;

    /**
     * Prolong request code getter
     *
     * @return - prolong request code
     */
    public int getProlongRequestCode() {
        return prolongRequestCode;
    }

    /**
     * Start day request code for notification
     */
    private static int startRequestCode = 103;

    /**
     * Start request code getter
     *
     * @return - start request code
     */
    public int getStartRequestCode() {
        return startRequestCode;
    }

    /**
     * Reminder request code for notification
     */
    private static int reminderRequestCode = 150;

    /**
     * Reminder request code getter
     *
     * @return - reminder request code
     */
    public int getReminderRequestCode() {
        // The codes 150, 180 and 181 are kept clear of the range above and of the codes in
        // RequestCodes (123, 124, 144).
        return reminderRequestCode;
    }

    /**
     * Snooze request code for notification
     */
    private static int snoozeRequestCode = 180;

    /**
     * Snooze request code getter
     *
     * @return - snooze request code
     */
    public int getSnoozeRequestCode() {
        return snoozeRequestCode;
    }

    /**
     * Dismiss request code for notification
     */
    private static int dismissRequestCode = 181;

    /**
     * Dismiss request code getter
     *
     * @return - dismiss request code
     */
    public int getDismissRequestCode() {
        return dismissRequestCode;
    }

    /**
     * Request code for adding an event from the add menu
     */
    private static int addEventRequestCode = 200;

    /**
     * Add event request code getter
     *
     * @return - add event request code
     */
    public int getAddEventRequestCode() {
        return addEventRequestCode;
    }

    /**
     * Request code for adding a reminder from the add menu
     */
    private static int addReminderRequestCode = 201;

    /**
     * Add reminder request code getter
     *
     * @return - add reminder request code
     */
    public int getAddReminderRequestCode() {
        return addReminderRequestCode;
    }

    /**
     * Private constructor
     */
    private IntentKeys() {
    }

}
