/*
 * Holds one live session as mutable, nullable properties. Hosts, testimonials and outcomes are
 * nested lists, and a nested class records whether the meeting's recording is done.
 */
package com.galridex.reader.models

/** A live session as the server lists it (livesession/get/all, livesession/get/{id}). */
class LiveSessionModel {
    var id: String? = null
    var title: String? = null
    /** HTML. */
    var description: String? = null
    /** yyyy-MM-dd'T'HH:mm:ss.SSSZ. */
    var startTime: String? = null
    var endTime: String? = null
    /** scheduled, live, ended or expired. */
    var sessionStatus: String? = null
    var isPaid: Boolean? = null
    var price: Double? = null
    var mrp: Double? = null
    var currency: String? = null
    var userRegistered: Boolean? = null
    /**
     * registrations is the only count that is a non-null Int starting at 0, so it needs no null
     * check. batchSize and the other optional values can be null.
     */
    var registrations: Int = 0
    var batchSize: Int? = null
    var batchLimit: Boolean? = null
    var coverPath: String? = null
    var hosts: ArrayList<Host>? = null
    var testimonials: ArrayList<Testimonial>? = null
    var outcomes: ArrayList<Outcome>? = null
    var zoomResource: ZoomResource? = null

    class ZoomResource {
        var recordingCompleted: Boolean? = null
    }
}
