package com.galridex.reader.models

import java.io.Serializable

/** One course bundled in a package, as the package's store card lists it. */
data class CoursePackageItem(
    val id: String?,
    val title: String?,
    val coverVersion: Int,
    val coverUrl: String?
) : Serializable
