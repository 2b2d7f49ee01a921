/*
 * Pairs a Message2, read from the capitalized MessageModel key, with a block flag that defaults to
 * true when absent.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class BlockUnBlockUser (
    @SerializedName("MessageModel")
    var messageModel: Message2? = null,
    @SerializedName("isBlock")
    var isBlock: Boolean = true
){
    override fun toString(): String {
        return "BlockUnBlockUser(messageModel=$messageModel, isBlock=$isBlock)"
    }
}
