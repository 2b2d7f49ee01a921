/*
 * Holds a promo code's id, code and description as mutable strings. Each starts as an empty
 * string, so the getters return "" rather than null until a setter is given null.
 */
package com.galridex.reader.entities;

/**
 * A promo code offered for the cart on the billing screen.
 */
public class PromoCodesEntity {
    private String id = "";
    private String code = "";
    private String description = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
