/*
 * Counts down to a session start and writes the remaining time into a chip once per second as
 * zero-padded hours, minutes and seconds, then shows a fixed message when the countdown ends.
 */
package app.livesessions

import android.os.CountDownTimer

import com.google.android.material.chip.Chip

class ChipCountDownTimer(private val liveSessionStatusChip: Chip, millis: Long) :
    CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        var seconds = ((millisUntilFinished / 1000).toInt() % 60).toString()
        var minutes = (((millisUntilFinished / (1000 * 60)) % 60)).toInt().toString()
        // Hours wrap at 24, so 25 hours left shows as 01 in the hours field.
        var hours = (((millisUntilFinished / (1000 * 60 * 60)) % 24)).toInt().toString()

        if (seconds.toInt() < 10) {
            seconds = "0$seconds"
        }

        if (minutes.toInt() < 10) {
            minutes = "0$minutes"
        }

        if (hours.toInt() == 0) {
            hours = "00"
        } else if (hours.toInt() < 10) {
            hours = "0$hours"
        }

        liveSessionStatusChip.text = "Starting in $hours:$minutes:$seconds"

    }

    override fun onFinish() {
        liveSessionStatusChip.text = "Session will begin soon"
    }
}
