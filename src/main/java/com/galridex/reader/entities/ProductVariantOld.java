package com.galridex.reader.entities;

import java.util.ArrayList;

/** A product variant (e.g. recorded or live) with its validity options. */
public class ProductVariantOld implements java.io.Serializable {

    private String id;
    private String productType;
    private ArrayList<ValidityVariantOld> validityVariants;
    private boolean hasPricingPlan2;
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

    public boolean isHasPricingPlan2() {
        return hasPricingPlan2;
    }

    public void setHasPricingPlan2(boolean hasPricingPlan2) {
        this.hasPricingPlan2 = hasPricingPlan2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
