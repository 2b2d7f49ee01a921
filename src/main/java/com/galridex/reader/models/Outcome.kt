package com.galridex.reader.models

/** What a session teaches: an icon name, a title and a line of text. */
class Outcome {
    var icon: String? = null
    var title: String? = null
    var description: String? = null
}
