package app.utils

import client.Room

/** The audio room the user is in, kept while its screen is minimised and reopened. */
object SessionStore {
    private var room: Room? = null

    fun current(): Room? = room

    fun set(room: Room?) {
        this.room = room
    }
}
