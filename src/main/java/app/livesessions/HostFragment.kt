/*
 * Shows one host's profile inside a fragment. newInstance stores the Host as a Parcelable
 * argument, and onCreate reads it back into host. onCreateView then inflates the binding and calls
 * bindHost, so host is already set before any view is filled. A null host or null field leaves the
 * matching text empty. The picture path goes through ImagePicker.resolveServerUrl before loading,
 * with R.drawable.avatar passed alongside it.
 */
package app.livesessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.util.ImagePicker
import app.util.ParamKeys
import com.galridex.kautilya.reader.R
import com.galridex.reader.models.Host
import org.json.JSONObject
import app.ui.binding.HostItemBinding

class HostFragment : Fragment() {

    lateinit var binding: HostItemBinding
    private var host: Host? = null
    private val json = JSONObject()

    companion object HostFragmentFactory {
        // A null host is stored as is, and every field shown then binds as an empty string.
        fun newInstance(host: Host?) = HostFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ParamKeys.hostKey(), host)
            }
        }
    }

    //此方法将主机的详细信息绑定到UI上
    private fun bindHost() {
        // 绑定简介文本
        binding.descriptionText.text = host?.bio ?: ""
        // 绑定主持人姓名
        binding.nameText.text = host?.name ?: ""
        // 绑定主持人头衔
        binding.designationText.text = host?.designation ?: ""
        // 使用 ImagePicker 工具类加载主持人头像
        ImagePicker.loadImage(binding.profileImage,ImagePicker.resolveServerUrl(host?.profilePicPath), R.drawable.avatar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            host = it.getParcelable(ParamKeys.hostKey())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = HostItemBinding.inflate(inflater, container, false)
        // bindHost writes into binding, so it can only run after the inflate above.
        bindHost()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
