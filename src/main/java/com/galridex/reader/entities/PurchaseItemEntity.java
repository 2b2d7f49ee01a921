/*
 * Holds one purchased line's id, type, title, quantity, prices and ids as mutable fields, and its
 * string fields start empty. The class is Serializable, so it can be serialized inside a
 * PurchaseHistoryEntity's item list.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One purchased item of an order in the purchase history.
 */
public class PurchaseItemEntity implements Serializable {
    private String id = "";
    private String type = "";
    private String title = "";
    private String quantity = "";
    private String price = "";
    /**
     * A boxed Double left null until it is set, unlike the string fields, so callers must check
     * for null before unboxing it.
     */
    private Double discount;
    /**
     * mrp and price are both strings, so any discount shown from them has to be parsed and
     * computed by the caller.
     */
    private String mrp = "";
    private String pubProductId = "";
    private String eid = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setPubProductId(String pubProductId) {
        this.pubProductId = pubProductId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
