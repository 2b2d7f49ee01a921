/*
 * Drives a feed-style RecyclerView whose rows come in several kinds, each chosen from the item's
 * dataType. getItemViewType maps that dataType to a FeedItemType code. onCreateViewHolder turns
 * the code into a matching holder, and onBindViewHolder casts the holder back by the same code.
 * Unknown types fall back to a blank feed row. The category row loads store categories through
 * StoreApi each time it binds and fills a nested two-column grid that can expand and collapse.
 */
package app.torvobex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network2.ErrorInfo
import app.ui.binding.BlankFeedBinding
import app.ui.binding.ItemTorvobexCourseBinding
import app.ui.binding.ItemTorvobexFooterBinding
import app.ui.binding.ItemLiveSessionProgressBinding
import app.util.GeneralUtils
import app.util.StoreApi
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.TorvoBexMain

class TorvoBexAdapter(private val activity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter. It starts empty and only grows through submitList.
     */
    private var items: ArrayList<TorvoBexMain> = ArrayList()

    /**
     * Appends the new items after the existing ones and announces just that range. For example, 4
     * existing items plus 2 new ones insert positions 4 and 5.
     */
    fun submitList(newGraphyList: List<TorvoBexMain>)
    {
        val insertStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(insertStart , newGraphyList.size)
    }

    override fun getItemCount(): Int = items.size

    class FeedItemViewHolder(private val activity: BaseActivity,private val adapter: TorvoBexAdapter, private val binding: BlankFeedBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {
        }
    }

    class CourseViewHolder(private val activity: BaseActivity?,private val adapter: TorvoBexAdapter, private val binding: ItemTorvobexCourseBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {


        }
    }

    class CategoryViewHolder(private val activity: BaseActivity,private val adapter: TorvoBexAdapter, private val binding: ItemTorvobexCourseBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * isViewMore is local to this call, so every bind starts in the collapsed state, and the
         * toggle listener below keeps its own copy.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {
            var isViewMore = false
            binding.root.visibility = View.GONE
            // The title uses the localized all-categories text and the category icon. The
            // container gets zero-offset title layout params and a 10dp top padding.
            LayoutHelper.bindTitle(activity,activity.applicationLevel.getLocalizedString(R.string.all_categories_title_any_feed, "all_categories_title_any_feed"),R.drawable.ic_torvobex_category,binding.titleLayout)
            binding.container.layoutParams = LayoutHelper.createTitleLayoutParams(activity,0,0)
            binding.container.setPadding(0,GeneralUtils.dpToPixels(10F),0,0)
            // The fetch completes asynchronously, and only onSuccess fills the grid. A new nested
            // adapter and grid manager are attached on each success, so earlier contents are
            // replaced.
            StoreApi.fetchStoreCategories(object : StoreApi.StoreCategoryCallback {
                override fun onSuccess(response: List<StoreCategoryEntity>) {
                    val manager = GridLayoutManager(activity, 2)
                    binding.shimmerLayout.root.visibility = View.GONE
                    var featureList : List<StoreCategoryEntity> = ArrayList()
                    val adapter = AllCategoryAdapter(activity?: return,ArrayList())
                    binding.list.layoutManager = manager
                    binding.list.adapter = adapter

                    // More than six categories shows the first six plus a toggle button. For
                    // example, with 10 categories, 6 are shown and the label is formatted with 10.
                    // A tap shows all 10 with the view-less label, and another tap returns to 6.
                    // With six or fewer, all are shown and the button is hidden.
                    if (response.size > 6) {
                        featureList = response.subList(0, 6)
                        binding.viewAll.visibility = View.VISIBLE
                        binding.viewAll.text =
                            activity.applicationLevel.getLocalizedFormat(
                                R.string.view_all_category,
                                "view_all_category",
                                response.size
                            )
                        adapter.submitList(featureList)
                        binding.viewAll.setOnClickListener {
                            if (isViewMore.not()) {
                                binding.viewAll.text =
                                    activity.applicationLevel.getLocalizedFormat(
                                        R.string.view_less_category,
                                        "view_less_category",
                                        response.size
                                    )

                                // The grid is cleared before the other list is submitted, so it
                                // shows only the chosen list rather than both.
                                adapter.clear()
                                adapter.submitList(response)
                            } else {
                                binding.viewAll.text =
                                    activity.applicationLevel.getLocalizedFormat(
                                        R.string.view_all_category,
                                        "view_all_category",
                                        response.size
                                    )

                                adapter.clear()
                                adapter.submitList(featureList)
                            }
                            // The flag flips after the label and the list change, so the next tap
                            // takes the opposite branch.
                            isViewMore = !isViewMore
                        }
                    } else {
                        adapter.submitList(response)
                        binding.viewAll.visibility = View.GONE
                    }
                    binding.root.visibility = View.VISIBLE
                }

                override fun onError(error: ErrorInfo?) {
                }
            })
            binding.root.visibility = View.VISIBLE
        }
    }

    class FooterViewHolder(private val activity: BaseActivity,private val binding: ItemTorvobexFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {

        }
    }

    /**
     * holder.itemViewType is the code getItemViewType gave for this position, so each cast matches
     * the holder onCreateViewHolder built for that code. The footer and loading rows do not read
     * from items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (FeedItemType.fromCode(holder.itemViewType)) {
            FeedItemType.COURSE -> (holder as CourseViewHolder).bind(items[position], position)
            FeedItemType.CATEGORY -> (holder as CategoryViewHolder).bind(items[position], position)
            FeedItemType.FOOTER -> (holder as FooterViewHolder).bind()
            FeedItemType.LOADING -> (holder as ResizableViewHolder).applyLayoutParams()
            else -> (holder as FeedItemViewHolder).bind(items[position], position)
        }
    }

    /**
     * COURSE and CATEGORY inflate the same row layout but get different holders. LOADING uses a
     * resizable progress holder, and any other code gets the blank feed row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(activity)

        return when (FeedItemType.fromCode(viewType)) {

            FeedItemType.COURSE -> {
                val binding = ItemTorvobexCourseBinding.inflate(inflater, parent, false)
                CourseViewHolder(activity, this, binding)
            }

            FeedItemType.CATEGORY -> {
                val binding = ItemTorvobexCourseBinding.inflate(inflater, parent, false)
                CategoryViewHolder(activity, this, binding)
            }
            FeedItemType.LOADING -> {
                val binding =
                    ItemLiveSessionProgressBinding.inflate(inflater, parent, false)
                ResizableViewHolder(activity, binding)
            }
            FeedItemType.FOOTER -> {
                val binding =
                    ItemTorvobexFooterBinding.inflate(inflater, parent, false)
                FooterViewHolder(activity, binding)
            }

            else -> {

                val binding =
                    BlankFeedBinding.inflate(inflater, parent, false)
                FeedItemViewHolder(activity, this, binding)
            }

        }
    }

    /**
     * The item's dataType is turned into a FeedItemType through its route name. The resulting code
     * is what RecyclerView hands back to onCreateViewHolder and exposes as holder.itemViewType.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return FeedItemType.fromRouteName(item?.dataType).code
    }
}
