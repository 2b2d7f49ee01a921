package com.galridex.reader.models

import com.google.gson.JsonArray

/** The courses a signed-in user has started, for the home feed's "continue watching" row. */
data class ContinueWatchingResponse(val data: JsonArray?)
