package com.galridex.reader.models

/** Where the device's address is (ipinfo.io/json); sign-up sends it along as ipInfo. */
data class IPInfo(
    val ip: String? = null,
    val city: String? = null,
    val region: String? = null,
    val country: String? = null,
    val loc: String? = null,
    val org: String? = null,
    val postal: String? = null,
    val timezone: String? = null
)
