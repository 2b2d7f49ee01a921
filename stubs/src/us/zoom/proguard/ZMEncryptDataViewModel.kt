// Stand-in for the meeting module's encrypted-data view model (not available): the page's list of
// encrypted-data items, which comes from the native engine; without it the list is empty.
package us.zoom.proguard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ZMEncryptDataViewModel : ViewModel() {
    val itemList = MutableLiveData<List<EncryptDataItem>>()
    val loadingState = MutableLiveData<Boolean>()
    val alertEvent = MutableLiveData<Event<Any>>()
    val actionEvent = MutableLiveData<Event<Any>>()
    var dataLostDetail: String? = null
    var pageType: PageType? = null
        private set

    fun initPage(pageType: PageType) {
        this.pageType = pageType
        loadingState.value = false
        itemList.value = emptyList()
    }
}
