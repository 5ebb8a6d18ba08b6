package com.meldaro.diaries.util.constants;

public final class BillingConfig {

    /**
     * Static instance
     */
    public static final BillingConfig instance = new BillingConfig();

    /**
     * Test mode
     */
    private static final boolean testMode = false;

    /**
     * Test mode getter
     *
     * @return - test mode
     */
    public boolean isTestMode() {
        // testMode is a compile-time constant, so switching it needs a rebuild.
        return testMode;
    }

    /**
     * Private constructor
     */
    private BillingConfig() {
    }

    /**
     * product ids
     */
    public static final class ProductIds {

        /**
         * Static instance
         */
        public static final ProductIds instance = new ProductIds();

        /**
         * Product id
         */
        private static final String productId = BillingConfig.instance.isTestMode() ? "android.test.purchased" : "pro_version";

        /**
         * Product id getter
         *
         * @return - product id
         */
        public String getProductId() {
            // The id is chosen once, when ProductIds is first loaded. In test mode it is Google
            // Play's static test product, which always reports a successful purchase.
            return productId;
        }

        /**
         * Private constructor
         */
        private ProductIds() {
        }

    }

}
