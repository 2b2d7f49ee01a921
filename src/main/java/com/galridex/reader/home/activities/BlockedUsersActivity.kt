/*
 * Shows the user's blocked accounts. onCreate first sets the localized empty-state message and
 * toolbar title. It then runs BlockedUsersLoader on the thread pool, and the loader's callback
 * attaches a BlockedUsersAdapter to the list and shows the empty message when nothing was loaded.
 */
package com.galridex.reader.home.activities

import app.adapters.BlockedUsersAdapter
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.models.BlockedUsersList
import app.ids.ViewIds
import app.util.BlockedUsersLoader
import app.util.Utility

class BlockedUsersActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_users)
        findViewById<TextView>(ViewIds.no_data_message).text =
            ApplicationLevel.getInstance().getLocalizedString(
                R.string.you_have_not_blocked_any_user_yet,
                "you_have_not_blocked_any_user_yet"
            )
        Utility.setupToolbar(
            this,
            ApplicationLevel.getInstance().getLocalizedString(
                R.string.blocked_accounts,
                "blocked_accounts"
            ),
            0
        )
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this load run in parallel with other
        // AsyncTasks instead of queuing on the default serial executor. The callback builds the
        // adapter with whatever data arrives, including null.
        BlockedUsersLoader(this) { data: BlockedUsersList? ->
            val rv = findViewById<RecyclerView>(
                ViewIds.rv_blocked_users
            )
            val blockedUsersAdapter = BlockedUsersAdapter(this, data)
            rv.setAdapter(blockedUsersAdapter)
            // Null and empty results both count as no data. Visibility is only ever switched on
            // here, so the message stays hidden whenever rows exist.
            if (data == null || data.isEmpty()) {
                findViewById<TextView>(ViewIds.no_data_message).visibility = View.VISIBLE
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
