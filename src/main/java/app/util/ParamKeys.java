/*
 * Every getter returns one of the static constants unchanged, so a getter and its constant always
 * agree. The class has no mutable state and exactly one instance, created when the class loads.
 */
package app.util;

/**
 * Fixed key strings, read through the shared instance (ParamKeys.instance.getCourseId() returns
 * "courseId"; Java callers also name it INSTANCE or Companion) or as the constants themselves.
 */
public final class ParamKeys {
    // Singleton instance
    public static final ParamKeys instance = new ParamKeys();
    public static final ParamKeys INSTANCE = instance;
    public static final ParamKeys Companion = instance;

    // Private constructor to prevent external instantiation
    private ParamKeys() {
    }

    // String constants
    public static final String storeOffersItem = "store_offers_item";
    public static final String storeHomeEntity = "store_home_entity";
    public static final String packageViewAll = "package_view_all";
    public static final String eventsObject = "events_object";
    public static final String storeCategoryEntity = "store_category_entity";
    public static final String subscriptionDetails = "subscription_details";

    public static final String currencyCode = "currency_code";
    public static final String membershipId = "membership_id";
    public static final String isMembership = "is_membership";
    public static final String source = "source";
    public static final String showCaption = "show_caption";
    public static final String showQuality = "show_quality";
    public static final String isMembershipNotification = "is_membership_notification";
    /**
     * courseId and packageId are camelCase while the other keys are snake_case; readers must use
     * the exact spelling.
     */
    public static final String courseId = "courseId";
    public static final String packageId = "packageId";
    public static final String itemPurchasedType = "item_purchased_type";


    /**
     * These four keys name parts of a price summary: final price, amount saved, wallet coins
     * applied and promo code applied.
     */
    public static final String finalPrice = "final_price";
    public static final String amountSaved = "amount_saved";
    public static final String walletCoinsApplied = "wallet_coins_applied";
    public static final String promoCodeApplied = "promo_code_applied";

    public static final String planType = "plan_type";

    public static final String itemExtra = "item_extra";

    //testimonial item
    public static final String testimonialItem = "testimonial_item";

    //host item
    public static final String hostItem = "host_item";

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

    /** The flag a membership notification's intent carries to the home screen. */
    public final String getMembershipKey() {
        return isMembershipNotification;
    }

    /**
     * Returns the itemExtra constant.
     */
    public final String getItemExtraKey() {
        return itemExtra;
    }

    /**
     * Static form of getHostItem, returning the same string.
     */
    public static String hostKey() {
        return hostItem;
    }

    /**
     * Static form of getTestimonialItem, returning the same string.
     */
    public static String testimonialKey() {
        return testimonialItem;
    }
}
