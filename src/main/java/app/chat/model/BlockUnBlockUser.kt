package app.chat.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The message sits under the capitalized key MessageModel; isBlock defaults to true.
 */
data class BlockUnBlockUser (
    @c_2("MessageModel")
    var messageModel: Message2? = null,
    @c_2("isBlock")
    var isBlock: Boolean = true
){
    override fun toString(): String {
        return "BlockUnBlockUser(messageModel=$messageModel, isBlock=$isBlock)"
    }
}
