/*
 * Shows one encrypted-data page, chosen by a PageType argument: a header view built for that type
 * sits above a selectable list that a view model fills. The companion launchers open the page as
 * an activity, as a dialog, or as a child page of a container dialog, and each launcher first
 * checks web sign-on. onCreate reads the page type, and onViewCreated builds the header and the
 * adapter and then subscribes to the view model's LiveData. Action events from the view model open
 * further pages, while finish events from ZMEncryptDataGlobalHandler close the pages that match.
 * The selection lives in selectedItems; each new list clears it, and its size is pushed to the
 * header view.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.ZmPTApp
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.EncryptDataIdentityItem
import us.zoom.proguard.EncryptDataItem
import us.zoom.proguard.EncryptPageView
import us.zoom.proguard.PageType
import us.zoom.proguard.ZMBaseFragment
import us.zoom.proguard.ZMEncryptDataViewModel
import us.zoom.proguard.ContainerDialogFragment
import us.zoom.proguard.DeviceLayoutUtils
import us.zoom.proguard.EncryptAlertHelper
import us.zoom.proguard.ZMEncryptDataDetailFragment
import us.zoom.proguard.ReviewPageDefaults
import us.zoom.proguard.EncryptDataAction
import us.zoom.proguard.SummaryPageView
import us.zoom.proguard.ReviewPageView
import us.zoom.proguard.EditPageView
import us.zoom.proguard.PreviewPageView
import us.zoom.proguard.ActivityPageView
import us.zoom.proguard.AccountPageView
import us.zoom.proguard.ConfirmPageView
import us.zoom.proguard.DataLostPageView
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

class ZMEncryptDataConfirmFragment : ZMBaseFragment(), SimpleActivity.FragmentCallback,
    ZMEncryptDataGlobalHandler.FinishEventListener {
    companion object PageLauncher {
        private const val ARG_PAGE_TYPE = "arg_page_type"
        private const val LOG_TAG = "PBXEncryptVoicemailConfirmFragment"

        @JvmStatic
        fun launch(fragment: Fragment, pageType: PageType) {
            // Without web sign-on the call returns silently, so the caller gets neither a page nor
            // an error.
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) return
            val bundle = Bundle()
            bundle.putParcelable(ARG_PAGE_TYPE, pageType)
            // The last flag is true only for Review pages.
            SimpleActivity.show(fragment, ZMEncryptDataConfirmFragment::class.java.name, bundle, 0, pageType is PageType.Review)
        }

        @JvmStatic
        fun launch(manager: FragmentManager?, pageType: PageType) {
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) return
            val bundle = Bundle()
            bundle.putParcelable(ARG_PAGE_TYPE, pageType)
            // Whether the container shows the page as a dialog comes from pageType.isDialog.
            ContainerDialogFragment.show(manager, ZMEncryptDataConfirmFragment::class.java.name, bundle, pageType.isDialog)
        }

        @JvmStatic
        fun launch(activity: ZMActivity, pageType: PageType) {
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) return
            val bundle = Bundle()
            bundle.putParcelable(ARG_PAGE_TYPE, pageType)
            SimpleActivity.show(activity, ZMEncryptDataConfirmFragment::class.java.name, bundle, 0, pageType is PageType.Review)
        }

        @JvmStatic
        fun launchAsChild(fragment: Fragment, pageType: PageType) {
            if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) return
            // Inside a ContainerDialogFragment, the new page is built directly and stacked as a
            // child page. Otherwise a ZMBaseFragment falls back to the FragmentManager launcher,
            // and any other fragment opens nothing.
            val parentFragment = fragment.parentFragment
            if (parentFragment is ContainerDialogFragment ) {
                val confirmFragment = ZMEncryptDataConfirmFragment()
                val bundle = Bundle()
                bundle.putParcelable(ARG_PAGE_TYPE, pageType)
                confirmFragment.arguments = bundle
                parentFragment.addChildPage(confirmFragment, pageType.isDialog)
            } else if (fragment is ZMBaseFragment) {
                launch(fragment.getFragmentManagerByType(2), pageType)
            }
        }
    }

    private lateinit var topBarContainer: ViewGroup
    private lateinit var rvEncryptInfoList: RecyclerView
    private lateinit var adapter: ZMEncryptDataAdapter
    private val viewModel: ZMEncryptDataViewModel by viewModels()
    /**
     * Holds the items currently ticked in the list. Its size is the count shown in the header, and
     * updateList resets it.
     */
    private val selectedItems = java.util.ArrayList<EncryptDataIdentityItem>()
    private lateinit var pageType: PageType
    /**
     * Stays null for the Empty page and for any header that is not an EncryptPageView; count
     * updates are then skipped.
     */
    private var selectionView: EncryptPageView? = null

    private fun addPageView(container: ViewGroup) {
        val context = context ?: return
        // Activity and DataLost headers also receive the fromType stored in their page type.
        val view = when (val type = pageType) {
            is PageType.Empty -> View(context)
            is PageType.Summary -> SummaryPageView(context, this, viewModel)
            is PageType.Review -> ReviewPageView(context, this, viewModel)
            is PageType.Edit -> EditPageView(context, this, viewModel)
            is PageType.Preview -> PreviewPageView(context, this, viewModel)
            is PageType.Activity -> ActivityPageView(context, this, viewModel, type.fromType)
            is PageType.Account -> AccountPageView(context, this, viewModel)
            is PageType.Confirm -> ConfirmPageView(context, this, viewModel)
            is PageType.DataLost -> DataLostPageView(context, this, viewModel, type.fromType)
        }
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        if (view is EncryptPageView) {
            selectionView = view
        }
    }

    private fun onSelectionChanged(item: EncryptDataIdentityItem, selected: Boolean) {
        if (selected) {
            // A second select of the same item without a deselect adds a duplicate entry, and
            // remove drops only the first match.
            selectedItems.add(item)
        } else {
            selectedItems.remove(item)
        }
        selectionView?.updateSelectedCount(selectedItems.size)
    }

    private fun updateList(list: List<EncryptDataItem>) {
        // A new list invalidates the old selection, so the count goes back to 0 before the rows
        // are replaced.
        selectedItems.clear()
        selectionView?.updateSelectedCount(selectedItems.size)
        adapter.setData(list)
        adapter.notifyDataSetChanged()
    }

    private fun showAlert(title: String, message: String) {
        val activity = activity
        // The alert needs a ZMActivity host and is dropped otherwise. Pressing its button finishes
        // this page through tryFinish().
        if (activity !is ZMActivity) return
        EncryptAlertHelper.showAlert(activity, title, message, R.string.zm_encrypt_data_okay_386885) { _, _ -> tryFinish() }
    }

    private fun notifyAccountChanged(enable: Boolean) {
        // Because && binds tighter than ||, this matches Review pages, or Activity pages opened
        // with ACCOUNT_INFO_CHANGED. onCreate calls it with true and onDestroy with false.
        if (pageType is PageType.Review
            || pageType is PageType.Activity && (pageType as PageType.Activity).fromType == ActivityFromType.ACCOUNT_INFO_CHANGED) {
            ZMEncryptDataGlobalHandler.setConfirmPageShowing(enable)
        }
    }

    fun getSelectedNames(): List<String> {
        // Null and empty names are filtered out first, so the non-null assertion in the map holds.
        return selectedItems.filter { !it.name.isNullOrEmpty() }
            .map { it.name!! }
    }

    override fun isCustomBackEnabled(): Boolean {
        return false
    }

    override fun isBackPressHandled(): Boolean {
        // Dialog pages do not claim the back press; full-screen pages do.
        return !pageType.isDialog
    }

    override fun onSearchRequested(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = arguments?.getParcelable<PageType>(ARG_PAGE_TYPE)
        // A missing argument logs an error and requests finish, returning before pageType is
        // assigned.
        if (type == null) {
            ZMLog.e(LOG_TAG, "page type is null.")
            tryFinish()
            return
        }
        pageType = type

        // Raises the global confirm-page flag for matching page types, and onDestroy lowers it.
        notifyAccountChanged(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_encrypt_data_confirm, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        notifyAccountChanged(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context?: return
        topBarContainer = view.findViewById(R.id.topBarContainer)
        rvEncryptInfoList = view.findViewById(R.id.rvEncryptInfoList)
        // The header depends on pageType, which onCreate must already have set.
        addPageView(topBarContainer)

        adapter = ZMEncryptDataAdapter(context)
        adapter.setOnSelectionChangedListener { item, selected -> onSelectionChanged(item, selected) }
        rvEncryptInfoList.adapter = adapter
        rvEncryptInfoList.layoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        // Runs after the adapter is assigned, because the observers call into it.
        initViewModel()
        // Registration here is paired with removal in onDestroyView, so finish events arrive only
        // while the view exists.
        ZMEncryptDataGlobalHandler.addListener(this)
        // Sign-on is checked again after the view is built, and the page closes with finish set to
        // false if the check fails.
        if (!ZmPTApp.getInstance().loginApp.isWebSignedOn()) tryFinish(false)
    }

    private fun initViewModel() {
        // The view model is told the page type before any of its LiveData is observed.
        viewModel.initPage(pageType)
        viewModel.itemList.observe(viewLifecycleOwner) {
            updateList(it)
        }
        viewModel.loadingState.observe(viewLifecycleOwner) {
            // Row selection is disabled while loading is true.
            adapter.setSelectionEnabled(!it)
        }
        viewModel.alertEvent.observe(viewLifecycleOwner) {
            (it.contentIfNotHandled as Pair<*, *>?)?.run {
                showAlert(first as String, second as String)
            }
        }
        viewModel.actionEvent.observe(viewLifecycleOwner) { event ->
            val data = event.contentIfNotHandled as EncryptDataAction?
            when (data) {
                is EncryptDataAction.DataLost -> {
                    // Activity pages map to ACTIVITY, and Review or Preview pages map to REVIEW.
                    // For example, a DataLost action on a Summary page returns from the observer
                    // without opening anything.
                    val type = when {
                        pageType is PageType.Activity -> DataLostFromType.ACTIVITY
                        pageType is PageType.Review || pageType is PageType.Preview -> DataLostFromType.REVIEW
                        else -> return@observe
                    }
                    // The target page carries the names selected at this moment together with the
                    // view model's dataLostDetail.
                    val target = PageType.DataLost(getSelectedNames(), viewModel.dataLostDetail, type)
                    // Tablet layouts stack the new page in the current container, and other
                    // layouts launch it from this fragment.
                    if (DeviceLayoutUtils.isTabletLayout()) launchAsChild(this, target)
                    else launch(this, target)
                }
                is EncryptDataAction.Finish -> {
                    tryFinish()
                }
                is EncryptDataAction.OpenDetail -> {
                    if (DeviceLayoutUtils.isTabletLayout()) ZMEncryptDataDetailFragment.launchAsChild(this, data.detailType, data.detailData)
                    else ZMEncryptDataDetailFragment.launch(this, data.detailType, data.detailData)
                }
                is EncryptDataAction.UpdateAlert -> {
                    val type = data.fromType
                    when (type) {
                        UpdateAlertFromType.REVOKE -> {
                            // Review and Preview pages that listen to the global handler are told
                            // to close before a fresh Review page is opened with -1L and the
                            // default contents.
                            ZMEncryptDataGlobalHandler.postFinishEvent(GlobalFinishEventType.FINISH_REVIEW)
                            val target = PageType.Review(-1L, ReviewPageDefaults.create(), type)
                            if (DeviceLayoutUtils.isTabletLayout()) launchAsChild(this, target)
                            else launch(this, target)
                        }
                        else -> {}
                    }
                }
                else -> {}
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ZMEncryptDataGlobalHandler.removeListener(this)
    }

    override fun onKeyboardOpen() {
    }

    override fun onKeyboardClosed() {
    }

    override fun onFinishEvent(eventType: GlobalFinishEventType) {
        // FINISH_ALL closes every listening page, FINISH_REVIEW closes only Review and Preview
        // pages, and FINISH_ACTIVITY closes only Activity pages. Any other event type is ignored.
        when(eventType) {
            GlobalFinishEventType.FINISH_ALL -> {}
            GlobalFinishEventType.FINISH_REVIEW -> {
                if (!(pageType is PageType.Review || pageType is PageType.Preview)) return
            }
            GlobalFinishEventType.FINISH_ACTIVITY -> {
                if (pageType !is PageType.Activity) return
            }
            else -> return
        }
        tryFinish(false)
    }

    /**
     * On tablets, finishFragment is called unconditionally. Elsewhere it is called unless the host
     * activity is finishing, and a null activity counts as not finishing because of the != true
     * test. The finish argument is passed through unchanged.
     */
    fun tryFinish(finish: Boolean = true) {
        // On non-tablet layouts, skip when the hosting activity is already finishing
        if (DeviceLayoutUtils.isTablet(context) || activity?.isFinishing != true) {
            finishFragment(finish)
        }
    }
}
