// jQuery is not bundled in this build; course pages use only plain DOM calls.
