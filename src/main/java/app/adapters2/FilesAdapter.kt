/*
 * Shows a list of Asset objects as rows, one per entry of filesList. Rows are inflated from
 * FileItemBinding. On bind, each row shows either a loaded image or a type icon, plus the
 * formatted creation time and the title. Tapping a row hands the asset and the whole list to
 * AssetFilter.openAsset.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.chat.binding.FileItemBinding
import app.chat.model.Asset
import app.utils.AppSession
import app.utils.AssetFilter
import app.utils.ImageLoader

class FilesAdapter(
    private val activity: AppCompatActivity,
    val filesList: ArrayList<Asset>
) :
    RecyclerView.Adapter<FilesAdapter.FileViewHolder>() {
    private val TAG = "FreeSessionAdapter"

    class FileViewHolder(val binding: FileItemBinding): RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val asset = filesList.get(position)
        /**
         * The two views are toggled in both branches because holders are recycled. A row that last
         * showed an image must hide ivImage again when it is reused for a non-image asset.
         */
        if (AssetFilter.isImage(asset.type)) {
            holder.binding.ivIcon.visibility = View.GONE
            holder.binding.ivImage.visibility = View.VISIBLE
            ImageLoader.loadUrl(holder.binding.ivImage, asset.url)
        } else {
            holder.binding.ivIcon.visibility = View.VISIBLE
            holder.binding.ivImage.visibility = View.GONE
            holder.binding.ivIcon.setImageResource(AssetFilter.iconFor(asset.type))
        }
        holder.binding.txtTime.setText(AppSession.formatDate(asset.createdAt))
        holder.binding.txtTitle.setText(asset.title)
        /**
         * The listener is replaced on every bind and captures this asset. A recycled row therefore
         * never opens the asset it showed before.
         */
        holder.itemView.setOnClickListener {
            AssetFilter.openAsset(
                activity,
                null,
                asset,
                null,
                filesList,
                "channel_details"
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {

        val binding = FileItemBinding.inflate(
            LayoutInflater.from(activity),
            parent,
            false
        )
        return FileViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return filesList.size
    }

}
