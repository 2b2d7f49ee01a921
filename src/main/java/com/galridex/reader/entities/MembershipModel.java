package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation's membership offer as the content service returns it: title, cover, the
 * benefits listed on the plan card and its monthly/yearly subscriptions.
 */
public class MembershipModel {
    private String id;
    private String title;
    private String coverImageUrl;
    private String currency;
    private boolean memV1;
    private ArrayList<String> benefits = new ArrayList<>();
    private List<Subscription> subscriptions;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean getMemV1() {
        return memV1;
    }

    public ArrayList<String> getBenefits() {
        return benefits;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
