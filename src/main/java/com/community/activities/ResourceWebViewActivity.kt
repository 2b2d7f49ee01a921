/*
 * Opens a resource link from the intent inside an in-app WebView, closing straight away when no
 * link is given. PDF links are routed through an online document viewer with a fixed mobile user
 * agent, while any other link is loaded directly after a scheme is added where one is missing. The
 * WebViewClient keeps every navigation inside this WebView and toggles the progress bar around
 * each page load. The lifecycle overrides pause and resume the WebView, and finally destroy it
 * along with the activity.
 */
package com.community.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.chat.binding.WebViewBinding
import com.galridex.kautilya.reader.R
import app.utils.AssetFilter
import app.utils.initialize

class ResourceWebViewActivity : AppCompatActivity() {

    lateinit var binding: WebViewBinding

    private val userAgent =
        "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19"

    val logTag = "ResourceWebAct"
    private var resourceLink: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_resource_web_view
        )
        initialize(this)
        resourceLink = intent.getStringExtra("RESOURCE_LINK")
        // Finishing and returning here means every later use of resourceLink can assume it is
        // non-null.
        if (resourceLink == null) {
            finish()
            return
        }
        Log.d(logTag, "link---- " + resourceLink)
        binding.webView.setWebViewClient(object : WebViewClient() {
            // Loading the URL in this same view and returning true keeps link taps inside the app
            // instead of handing them elsewhere. The progress bar stays visible until
            // onPageFinished.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                Log.d(logTag, "shouldOverrideUrlLoading: ")
                binding.progressBar.visibility = View.VISIBLE
                view.loadUrl(url!!)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(logTag, "onPageStarted: ")
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(logTag, "onPageFinished: ")
                binding.progressBar.visibility = View.GONE
            }
        })
        binding.webView.settings.javaScriptEnabled = true
        // PDF links are passed as the url parameter of the Google Docs viewer. Spaces and
        // ampersands are escaped, so the link's own query string stays part of the parameter.
        if (AssetFilter.getExtension(resourceLink).endsWith("pdf")) {
            Log.d(logTag, "Loading PDF: ")
            binding.webView.setMixedContentAllowed(false)
            binding.webView.settings.setUserAgentString(userAgent)
            binding.webView.isVerticalScrollBarEnabled = true
            binding.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + resourceLink!!.replace(" ","%20").replace("&","%26"))
        } else {
            resourceLink = if (resourceLink!!.startsWith("http"))
                resourceLink
            else "https://$resourceLink"
            binding.webView.loadUrl(resourceLink!!)
        }
        binding.title.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        Log.d(logTag, "onPause: ")
        binding.webView.onPause()
        // pauseTimers is process-wide in WebView, so it halts JavaScript timers for all WebViews,
        // and onResume must call resumeTimers to restart them.
        binding.webView.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume: ")
        binding.webView.resumeTimers()
        binding.webView.onResume()
    }

}
