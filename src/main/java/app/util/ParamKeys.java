package app.util;

/**
 * Fixed key strings, reachable only through the shared instance because the fields are private.
 * For example, ParamKeys.instance.getCourseId() returns "courseId".
 */
public final class ParamKeys {
    // Singleton instance
    public static final ParamKeys instance = new ParamKeys();

    // Private constructor to prevent external instantiation
    private ParamKeys() {
    }

    // String constants
    private static final String storeOffersItem = "store_offers_item";
    /**
     * Each getter returns the literal key. Renaming a value breaks any reader that still expects
     * the old string.
     */
    private static final String storeHomeEntity = "store_home_entity";
    private static final String packageViewAll = "package_view_all";
    private static final String eventsObject = "events_object";
    private static final String storeCategoryEntity = "store_category_entity";
    private static final String subscriptionDetails = "subscription_details";

    private static final String currencyCode = "currency_code";
    private static final String membershipId = "membership_id";
    private static final String isMembership = "is_membership";
    private static final String source = "source";
    private static final String showCaption = "show_caption";
    private static final String showQuality = "show_quality";
    private static final String isMembershipNotification = "is_membership_notification";
    /**
     * courseId and packageId are camelCase while the other keys are snake_case. Readers must match
     * the exact spelling.
     */
    private static final String courseId = "courseId";
    private static final String packageId = "packageId";
    private static final String itemPurchasedType = "item_purchased_type";


    /**
     * Checkout summary keys. The values are plain strings, so the type of each entry is set by
     * whoever writes it.
     */
    private static final String finalPrice = "final_price";
    private static final String amountSaved = "amount_saved";
    private static final String walletCoinsApplied = "wallet_coins_applied";
    private static final String promoCodeApplied = "promo_code_applied";

    private static final String planType = "plan_type";

    //testimonial item
    private static final String testimonialItem = "testimonial_item";

    //host item
    private static final String hostItem = "host_item";

    // Getters (public for access)
    public final String getAmountSaved() {
        return amountSaved;
    }

    public final String getCourseId() {
        return courseId;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    public final String getEventsObject() {
        return eventsObject;
    }

    public final String getFinalPrice() {
        return finalPrice;
    }

    public final String getHostItem() {
        return hostItem;
    }

    public final String getIsMembership() {
        return isMembership;
    }

    public final String getIsMembershipNotification() {
        return isMembershipNotification;
    }

    public final String getItemPurchasedType() {
        return itemPurchasedType;
    }

    public final String getMembershipId() {
        return membershipId;
    }

    public final String getPackageId() {
        return packageId;
    }

    public final String getPackageViewAll() {
        return packageViewAll;
    }

    public final String getPlanType() {
        return planType;
    }

    public final String getPromoCodeApplied() {
        return promoCodeApplied;
    }

    public final String getShowCaption() {
        return showCaption;
    }

    public final String getShowQuality() {
        return showQuality;
    }

    public final String getSource() {
        return source;
    }

    public final String getStoreCategoryEntity() {
        return storeCategoryEntity;
    }

    public final String getStoreHomeEntity() {
        return storeHomeEntity;
    }

    public final String getStoreOffersItem() {
        return storeOffersItem;
    }

    public final String getSubscriptionDetails() {
        return subscriptionDetails;
    }

    public final String getTestimonialItem() {
        return testimonialItem;
    }

    public final String getWalletCoinsApplied() {
        return walletCoinsApplied;
    }
}
