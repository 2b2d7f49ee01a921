/*
 * An exception that carries only a message string, passed straight to Exception.
 */
package app.community.util

class MessageException(message: String) : Exception(message)
