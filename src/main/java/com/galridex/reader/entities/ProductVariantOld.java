/*
 * Holds a product variant's id and type, a list of validity variants, and two flags. The class is
 * Serializable.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;

/** A product variant (e.g. recorded or live) with its validity options. */
public class ProductVariantOld implements java.io.Serializable {

    private String id;
    private String productType;
    /**
     * Null until it is set; the setter keeps the caller's list rather than a copy, so later edits
     * to that list show here.
     */
    private ArrayList<ValidityVariantOld> validityVariants;
    private boolean hasPricingPlan;
    /**
     * Defaults to false and is set on each instance separately; nothing here clears the flag on
     * other variants when one is selected.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public ArrayList<ValidityVariantOld> getValidityVariants() {
        return validityVariants;
    }

    public void setValidityVariants(ArrayList<ValidityVariantOld> validityVariants) {
        this.validityVariants = validityVariants;
    }

    public boolean isHasPricingPlan() {
        return hasPricingPlan;
    }

    public void setHasPricingPlan(boolean hasPricingPlan) {
        this.hasPricingPlan = hasPricingPlan;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
