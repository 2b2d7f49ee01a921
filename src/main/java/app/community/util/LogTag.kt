package app.community.util

/** Log tags named after the class of the object that logs. */
object LogTag {
    fun forClass(owner: Any): String = owner.javaClass.simpleName.ifEmpty { owner.javaClass.name.substringAfterLast('.') }

    fun getTag(owner: Any) = forClass(owner)

    fun tag(owner: Any) = forClass(owner)

    fun tagFor(owner: Any) = forClass(owner)
}
