package com.galridex.reader.entities;

/** The user's membership as the user JSON holds it ("membership"); read through Gson. */
public class MemberShipConfig {
    private String status;

    public String getStatus() {
        return status;
    }
}
