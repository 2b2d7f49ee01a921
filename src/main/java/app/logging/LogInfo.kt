package app.logging

/** Where a log line was written from: the calling method and line. */
object LogInfo {
    fun describe(): String = Throwable().stackTrace.getOrNull(1)?.let { "${it.methodName}:${it.lineNumber}" }.orEmpty()
}
