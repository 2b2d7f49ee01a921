// Stand-in for the meeting module's encrypted-data view model (not available): the page's list of
// the identities that hold the user's encrypted data, from the engine's app; done closes the page.
package us.zoom.proguard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrozo.videobox.ptapp.ZmPTApp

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
        itemList.value = ZmPTApp.getInstance().encryptDataIdentities.toList()
    }

    fun finish() {
        actionEvent.value = Event(EncryptDataAction.Finish)
    }
}
