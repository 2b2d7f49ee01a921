package models

import com.google.gson.annotations.SerializedName

/** The organisation's profile fields, read from its settings (userProfileFields). */
class CartModel {
    @SerializedName("userProfileFields") var items: ArrayList<CartItem>? = null
}
