/*
 * Turns a session's status string, registration, price, recording and time left into the text and
 * visibility of a register button, its hint line and a status chip. Each method parses the status
 * with SessionStatus.fromLabel and branches on the result, using a ten-minute threshold before the
 * start and, in some branches, a one-day threshold. getSessionLabel returns a label string, and
 * getLabelHint maps some of those labels back to hint text. updateRegisterButton and
 * updateStatusChip write to the views directly. updateStatusChip may start a countdown timer and
 * returns it; nothing here keeps a reference to it, so stopping it is up to the caller.
 */
package app.livesessions

import android.app.Activity
import android.os.CountDownTimer
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.galridex.kautilya.reader.R

/**
 * Keeps no state; every method works only on its arguments and the views passed in.
 */
object SessionButtonHelper {

    /**
     * Returns a localized action label, the literal "hide" when no action applies, or an empty
     * string for any other fromLabel result. Registered users get the action itself. Others get
     * either a paid label that carries chargeAmount or a free label.
     */
    fun getSessionLabel(
        activity: Activity,
        hasRecording: Boolean,
        isChargeable: Boolean,
        isRegistered: Boolean,
        chargeAmount: String?,
        sessionStatus: String?,
        minutesLeft: Long
    ): String {

        val status = SessionStatus.fromLabel(sessionStatus)


        return when (status) {

            // Registration is checked before price, so a registered user is offered Join now even
            // when the session is chargeable.
            SessionStatus.LIVE -> {
                if (isRegistered) activity.getString(R.string.join_now)
                else if (isChargeable) activity.getString(R.string.paid_registration_label, chargeAmount)
                else activity.getString(R.string.claim_free_seat)
            }

            SessionStatus.ENDED -> {
                if (hasRecording) {
                    if (isRegistered) activity.getString(R.string.watch_recording)
                    else if (isChargeable) activity.getString(R.string.paid_recording_label, chargeAmount)
                    else activity.getString(R.string.access_free_recording)
                } else {
                    // With no recording, only registered users get a community invite;
                    // unregistered users get "hide".
                    if (isRegistered) activity.getString(R.string.claim_invite_to_community)
                    else "hide"
                }
            }

            SessionStatus.EXPIRED -> "hide"

            SessionStatus.SCHEDULED -> {
                // Below ten minutes, registered users are sent to the waiting room. For example,
                // minutesLeft 9 gives the waiting-room label, while 10 falls to the later branch.
                // Negative values also take this branch.
                if (minutesLeft < 10L) {
                    if (isRegistered) activity.getString(R.string.join_waiting_room)
                    else if (isChargeable) activity.getString(R.string.paid_registration_label, chargeAmount)
                    else activity.getString(R.string.claim_free_seat)
                } else {
                    // At ten minutes or more, registered users get the community invite instead of
                    // a join action.
                    if (!isRegistered) {
                        if (isChargeable) activity.getString(R.string.paid_registration_label, chargeAmount)
                        else activity.getString(R.string.claim_free_seat)
                    } else activity.getString(R.string.claim_invite_to_community)
                }
            }

            else -> ""

        }

    }

    /**
     * Matches by comparing label with freshly resolved string resources, checked in order, so a
     * label that getSessionLabel built with the same resources maps to its hint. Any other label,
     * including "hide" and the paid or free labels, gets an empty string.
     */
    fun getLabelHint(activity: Activity, label: String): String {
        return when (label) {
            activity.getString(R.string.join_now) -> {
                "Hurry! Session is in progress"
            }

            activity.getString(R.string.join_waiting_room) -> {
                "Your session is starting soon"
            }

            activity.getString(R.string.claim_invite_to_community) -> {
                "Until then, join in on exclusive discussions \n with members!"
            }

            else -> ""
        }
    }


    /**
     * Follows the same decision tree as getSessionLabel, but sets the button text in place and
     * adds a hint per case. Views are only ever set to GONE here, never back to VISIBLE, so the
     * caller decides their starting visibility.
     */
    fun updateRegisterButton(
        activity: Activity,
        registerButton: MaterialButton,
        hurryUpLabel: AppCompatTextView,
        hasRecording: Boolean,
        isChargeable: Boolean,
        isRegistered: Boolean,
        price: String,
        sessionStatus: String,
        minutesLeft: Long
    ) {

        val status = SessionStatus.fromLabel(sessionStatus)

        when (status) {

            SessionStatus.LIVE -> {
                if (isRegistered) {
                    registerButton.text = activity.getString(R.string.join_now)
                    hurryUpLabel.visibility = View.GONE
                } else {
                    registerButton.text =
                        if (isChargeable) activity.getString(R.string.paid_registration_label, price)
                        else activity.getString(R.string.claim_free_seat)
                    // Unregistered users only get the hint text here; the hint's visibility is
                    // left as it was.
                    hurryUpLabel.text = "Hurry, session in progress!"
                }
            }

            SessionStatus.ENDED -> {
                if (hasRecording) {
                    registerButton.text =
                        if (isRegistered) activity.getString(R.string.watch_recording)
                        else if (isChargeable) activity.getString(R.string.paid_recording_label, price)
                        else activity.getString(R.string.access_free_recording)
                    hurryUpLabel.text = "Learn at your own pace"
                } else {
                    if (isRegistered) {
                        registerButton.text = activity.getString(R.string.claim_invite_to_community)
                        hurryUpLabel.text = "Start learning with members"
                    } else {
                        // The session ended with no recording and the user is not registered, so
                        // there is nothing to offer and both views are hidden.
                        registerButton.visibility = View.GONE
                        hurryUpLabel.visibility = View.GONE
                    }
                }
            }

            SessionStatus.EXPIRED -> {
                registerButton.visibility = View.GONE
                hurryUpLabel.visibility = View.GONE
            }

            SessionStatus.SCHEDULED -> {
                if (minutesLeft < 10L) {
                    if (isRegistered) {
                        registerButton.text = activity.getString(R.string.join_waiting_room)
                        hurryUpLabel.visibility = View.GONE
                    } else {
                        registerButton.text =
                            if (isChargeable) activity.getString(R.string.paid_registration_label, price)
                            else activity.getString(R.string.claim_free_seat)

                        hurryUpLabel.text = "Hurry, starting soon!"
                    }
                } else {
                    if (!isRegistered) {
                        // The user is unregistered and at least ten minutes away. Within a day,
                        // for example minutesLeft 600, the hint warns of a last chance. From 1440
                        // minutes on, the hint depends on whether the session is chargeable.
                        if (minutesLeft < 24 * 60L) {
                            registerButton.text =
                                if (isChargeable) activity.getString(R.string.paid_registration_label, price)
                                else activity.getString(R.string.claim_free_seat)

                            hurryUpLabel.text = "It’s your last chance!"
                        } else {
                            if (isChargeable) {
                                registerButton.text = activity.getString(R.string.paid_registration_label, price)
                                hurryUpLabel.text = "Limited seats only!"
                            } else {
                                registerButton.text = activity.getString(R.string.claim_free_seat)
                                hurryUpLabel.text = "Before it’s too late!"
                            }
                        }
                    } else {
                        registerButton.text = activity.getString(R.string.claim_invite_to_community)
                        hurryUpLabel.text = "Start learning with the members"
                    }
                }
            }

            else -> {}

        }

    }


    /**
     * Styles the chip for the status. It returns a running timer only for scheduled sessions from
     * 10 minutes up to one day away; every other path returns null.
     */
    fun updateStatusChip(
        activity: Activity,
        chip: Chip,
        hasRecording: Boolean,
        sessionStatus: String,
        minutesLeft: Long
    ): CountDownTimer? {

        val status = SessionStatus.fromLabel(sessionStatus)

        when (status) {

            SessionStatus.LIVE -> {
                chip.text = "LIVE NOW"
                chip.setTextColor(activity.getColor(R.color.white))
                chip.setChipBackgroundColorResource(R.color.red_live_now)
                chip.setChipStrokeColorResource(R.color.red_live_now)
                chip.setChipIconResource(R.drawable.ic_signal_stream)
                chip.visibility = View.VISIBLE
            }

            SessionStatus.EXPIRED -> {
                chip.text = "Session lapsed"
                chip.setTextColor(activity.getColor(R.color.textColorPrimary))
                chip.setChipBackgroundColorResource(R.color.white)
                chip.setChipStrokeColorResource(R.color.white)
                chip.setChipIconResource(R.drawable.ic_lapsed_session)
                chip.visibility = View.VISIBLE
            }

            SessionStatus.ENDED -> {
                if (hasRecording) {
                    chip.text = "Recording available"
                    chip.setTextColor(activity.getColor(R.color.textColorPrimary))
                    chip.setChipBackgroundColorResource(R.color.white)
                    chip.setChipStrokeColorResource(R.color.white)
                    chip.setChipIconResource(R.drawable.ic_video_recording)
                } else {
                    chip.text = "Session conducted"
                    chip.setTextColor(activity.getColor(R.color.textColorPrimary))
                    chip.setChipBackgroundColorResource(R.color.white)
                    chip.setChipStrokeColorResource(R.color.white)
                    chip.setChipIconResource(R.drawable.ic_check_green)
                }
                chip.visibility = View.VISIBLE
            }

            SessionStatus.SCHEDULED -> {
                // A scheduled session whose start has passed, with minutesLeft below zero, shows
                // no chip.
                if (minutesLeft < 0) {
                    // Start time already passed
                    chip.text = ""
                    chip.visibility = View.GONE
                } else if (minutesLeft < 10) {
                    // Starts very soon
                    chip.text = "Session will begin soon"
                    chip.setTextColor(activity.getColor(R.color.white))
                    chip.setChipBackgroundColorResource(R.color.colorCheckGreen)
                    chip.setChipStrokeColorResource(R.color.colorCheckGreen)
                    chip.setChipIconResource(R.drawable.ic_signal_stream)
                    chip.visibility = View.VISIBLE
                } else if (minutesLeft < 24 * 60) {
                    // Within 1 day → countdown timer UI
                    val timerMillis = minutesLeft * 60 * 1000
                    // For example, minutesLeft 90 gives 5,400,000 ms, which the timer shows as
                    // Starting in 01:30:00. The chip text comes only from the timer's ticks, and
                    // seconds start at 00 because minutesLeft holds whole minutes.
                    val timer = ChipCountDownTimer(chip, timerMillis).start()

                    chip.setTextColor(activity.getColor(R.color.white))
                    chip.setChipBackgroundColorResource(R.color.colorCheckGreen)
                    chip.setChipStrokeColorResource(R.color.colorCheckGreen)
                    chip.setChipIconResource(R.drawable.ic_signal_stream)
                    chip.visibility = View.VISIBLE

                    return timer
                } else {
                    // More than a day → still hide
                    chip.text = ""
                    // A session a day or more away hides the chip.
                    chip.visibility = View.GONE
                }
            }

            else -> {
                // Any status outside the four handled ones clears and hides the chip.
                chip.text = ""
                chip.visibility = View.GONE
            }

        }

        return null
    }


}
