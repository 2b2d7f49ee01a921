/*
 * Outcome of loading recent files: the response on success, a private error, or empty.
 */
package app.community.util

import app.chat.model.RecentFilesMainResponse
import app.community.error.ApiError

sealed class RecentFilesResult {
    data class Success(val recentFilesMainResponsee: RecentFilesMainResponse) : RecentFilesResult()
    data class Error(private val error: ApiError) : RecentFilesResult()
    object Empty : RecentFilesResult()
}
