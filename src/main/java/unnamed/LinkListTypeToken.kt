/*
 * Captures the generic ArrayList<Link?> type so Gson can serialize link lists.
 */
package unnamed

import app.chat.model.Link
import com.google.gson.reflect.TypeToken

class LinkListTypeToken : TypeToken<ArrayList<Link?>?>() {
}
