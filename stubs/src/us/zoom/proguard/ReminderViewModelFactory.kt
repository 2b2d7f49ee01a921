// Stand-in for the meeting module's reminders view model factory (not available): makes the
// reminders screen's view model on the given reminder store.
package us.zoom.proguard

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belrozo.videobox.viewmodel.MMRemindersViewModel

class ReminderViewModelFactory(
    private val repository: ReminderRepository,
    private val application: Application,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MMRemindersViewModel(repository, application) as T
}
