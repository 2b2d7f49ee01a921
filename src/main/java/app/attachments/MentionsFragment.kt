/*
 * Shows member suggestions for @-mentions typed into a parent MessageFragment's input and rewrites
 * that input around the chosen mentions. The parent passes the current @ word to onTextChanged,
 * which asks the activity-scoped ChannelsViewModel for members; renderState then fills the adapter
 * and toggles the parent's loader view. onMentionSelected splices the chosen name in at
 * startIndex, records it in selectedMembers and redraws the input through updateInputText with
 * highlighted tags. getMessageWithMentions later turns those tags into <@userId> tokens, and
 * onTextDeleted drops a trailing mention whole. startIndex must be set to where the query begins
 * before a selection is made.
 */
package app.attachments

import app.adapters2.MemberListAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.community.util.ChannelAction
import app.community.util.ChannelState2
import app.community.util.ChannelsViewModel
import app.community.util.MembersResult
import app.community.util.MviFragment
import app.chat.binding.MembersCardBinding
import html.HtmlFormatter
import app.community.layouts.LayoutIds
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.chat.model.Mention
import app.utils.Analytics
import app.utils.displayName
import java.net.URLDecoder
import java.net.URLEncoder

class MentionsFragment : MviFragment<ChannelState2, ChannelAction, ChannelsViewModel>() {

    lateinit var binding: MembersCardBinding
    private var channel: ChannelModel? = null
    private var entity: ChannelGroup? = null
    private val logTag = "MentionsFragmentNew"
    /**
     * Public flag that is only reset, to false, in onMentionSelected.
     */
    var mentionActive = false
    private var adapter: MemberListAdapter? = null
    override val viewModel by activityViewModels<ChannelsViewModel>()
    /**
     * Every member chosen since the last clearMentions, duplicates included; names are matched
     * against it, and its last entry places the cursor.
     */
    var selectedMembers: ArrayList<Mention> = ArrayList()
        private set
    /**
     * Offset in the input text where the current @ query starts; -1 means none, and it is reset
     * after each selection.
     */
    var startIndex = -1
    /**
     * The @ query last passed to onTextChanged, or empty; it decides whether results are shown and
     * how much text a selection replaces.
     */
    private var currentWord = ""

    companion object {
        /**
         * Held in the companion, so all instances share it; it is true from the setText in
         * updateInputText until 100 ms later, which lets callers of isUpdatingInput tell rewrites
         * from typing.
         */
        private var updatingInput = false
        fun isUpdatingInput() = updatingInput
        /**
         * The keys used here must match the ones read in onViewCreated; entity may be null.
         */
        fun newInstance(entity: ChannelGroup?, channelModel: ChannelModel): MentionsFragment {
            val f = MentionsFragment()
            val args = Bundle()
            args.putParcelable(
                "ENTITY",
                entity
            )
            args.putParcelable(
                "CHANNEL",
                channelModel
            )
            f.arguments = args
            return f
        }
    }

    // Turns a typed mention of a selected member into its <@id> token; other words are returned unchanged
    private fun formatMention(mention: String): String {
        var formattedMention = mention
        var decodedMention = mention
        // Only text without a literal "&nbsp;" entity is round-tripped through URL encoding, so
        // each non-breaking space (%C2%A0 in UTF-8) becomes a plain space before matching.
        if (!mention.contains("&nbsp;")) {
            decodedMention = URLEncoder.encode(mention, "utf-8")
            decodedMention =
                URLDecoder.decode(decodedMention.replace("%C2%A0", " "), "utf-8")
        }
        if (isSpecialMention(mention.trim())) {
            return mention.trim()
        }
        // Strips every @ and turns &nbsp; into spaces, so "@Ann&nbsp;Lee" becomes "Ann Lee" for
        // comparison with "firstName lastName".
        val filteredWord = decodedMention.trim().replace("@", "")
            .replace("&nbsp;", " ")
        val selectedMatch = selectedMembers.firstOrNull { m ->
            if (m.lastName.isNullOrEmpty() && filteredWord == m.firstName) {
                return@firstOrNull true
            }
            filteredWord == "${m.firstName} ${m.lastName}"
        }
        if (selectedMatch != null) {
            formattedMention = "<@${selectedMatch.userId}>"
        }
        return formattedMention
    }

    private fun findMention(word: String): Mention? {
        var deletedWord = word
        Log.d(
            logTag,
            "onTextDeletion: Deleted word :$word"
        )
        if (!word.contains("&nbsp;")) {
            deletedWord = URLEncoder.encode(word, "utf-8")
            deletedWord = URLDecoder.decode(deletedWord.replace("%C2%A0", " "), "utf-8")
        }
        if (isSpecialMention(deletedWord.trim())) {
            return Mention(firstName = deletedWord)
        }
        deletedWord = deletedWord.trim().replace("@", "")
            .replace("&nbsp;", " ")
        return selectedMembers.firstOrNull { m ->
            if (m.lastName.isNullOrEmpty() && deletedWord == m.firstName) {
                return@firstOrNull true
            }
            deletedWord == "${m.firstName} ${m.lastName}"
        }
    }

    /**
     * Reads the parent's input on each access; splitting on single spaces keeps empty strings for
     * repeated spaces, so joining with " " restores the spacing.
     */
    private val inputWords: List<String>
        get() {
            val messageFragment = parentFragment as MessageFragment
            val messageText = messageFragment.binding.messageInput.text.toString()
            return messageText.split(" ").toMutableList()
        }

    private fun showSuggestions(members: List<Mention>) {
        adapter?.clear()
        val list = mutableListOf<Mention>()
        list.addAll(members)
        // The special entries are offered only for a single-word query, and they are put at index
        // 0 so they head the list.
        if (currentWord.startsWith("@c") && currentWord.split(" ").size <= 1) {
            list.add(0, Mention(firstName = "@channel"))
        } else if (currentWord.startsWith("@h") && currentWord.split(" ").size <= 1) {
            list.add(0, Mention(firstName = "@here"))
        }
        adapter?.addAll(list)
        val memberList = adapter?.members
        if (memberList == null || memberList.isEmpty())
            setSuggestionsVisibility(View.GONE)
        else
            setSuggestionsVisibility(View.VISIBLE)
    }

    /**
     * Controls the parent's relativeLoader, not this fragment's own view.
     */
    private fun setSuggestionsVisibility(visibility: Int) {
        val parent = parentFragment as MessageFragment
        parent.binding.relativeLoader.visibility = visibility
    }

    private fun updateInputText(
        inputWords: List<String>,
        cursorPosition: Int? = null,
        isMention: Boolean? = false
    ) {
        Log.d(logTag, "lastInputWords updated: $inputWords")

        val resultList = ArrayList<String>()
        resultList.addAll(inputWords)
        // Loops over the original list while writing into the copy; each recognised mention is
        // wrapped in a colour tag with a trailing space.
        inputWords.forEachIndexed { count, word ->
            if (word.startsWith("@")) {
                if (isSpecialMention(word) || findMention(word) != null) {
                    resultList[count] = "<font color='#6A82E3'>$word </font>"
                }
            }
        }
        val finalText = joinWords(resultList)
        Log.d(logTag, "finalText: $finalText")
        // Set before setText so any text listeners fired by it already see the flag.
        updatingInput = true
        val messageInput = (parentFragment as MessageFragment).binding.messageInput
        // Parsing as HTML renders the font tags as colour and each &nbsp; as one character.
        messageInput.setText(HtmlFormatter.fromHtml(finalText, 63))
        Log.d(logTag, "finalText input: ${messageInput.text}")
        val inputLength = messageInput.text?.length ?: 0
        if (isMention == true && selectedMembers.isNotEmpty()) {
            val mentionMember = selectedMembers.last()

            // The inserted tag renders its &nbsp; as one character, so its length is measured with
            // plain spaces. For example, "Ann" "Lee" gives "@Ann Lee " (9 characters), and
            // startIndex 6 puts the cursor at 15, clamped to the text length.
            val newMentionTag =
                "@${mentionMember.firstName
                    ?.replace("@", "")
                } ${if (mentionMember.lastName.isNullOrEmpty()) "" else "${mentionMember.lastName} "}"

            val newCursorPosition = (startIndex + newMentionTag.length).run {
                this.takeIf { this <= inputLength } ?: inputLength
            }
            messageInput.setSelection(newCursorPosition)
        } else messageInput.setSelection(cursorPosition?.takeIf { it <= inputLength } ?: inputLength)

        Handler(Looper.getMainLooper()).postDelayed({ updatingInput = false }, 100)
    }


    fun onTextChanged(text: String) {
        currentWord = ""
        if (text.startsWith("@")) {
            currentWord = text
            viewModel.handleViewEvent(
                ChannelAction.MentionsRequested(
                    entity?.id, channel?.id,
                    currentWord.replace("@", "")
                )
            )
        }
        if (currentWord.isEmpty()) {
            adapter?.clear()
        }
    }

    fun clearMentions() {
        selectedMembers.clear()
        adapter?.clear()
    }

    fun getMessageWithMentions(): String {
        val wordsArr = inputWords.toMutableList()
        Log.d(logTag, "wordsArr: ${wordsArr.size}$wordsArr")
        wordsArr.forEachIndexed { index, word ->
            if (word.startsWith("@")) {
                Log.d(logTag, "getSendMessage: mentions : $word")
                wordsArr[index] = formatMention(word)
            }
        }
        val list = ArrayList<String>()
        list.addAll(wordsArr)
        val final = joinWords(list)
        Log.d(logTag, "getSendMessage: $final")
        return final
    }

    fun joinWords(finalWords: ArrayList<String>): String {
        return finalWords.joinToString(" ")
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_mentions, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are only read here, so channel and entity stay null until the view exists.
        channel = arguments?.getParcelable(
            "CHANNEL"
        )
        entity =
            arguments?.getParcelable(
                "ENTITY"
            )
        setupRecyclerView()
    }

    /**
     * Casting parentFragment means this fragment must be hosted inside a MessageFragment.
     */
    fun setupRecyclerView() {
        adapter = MemberListAdapter(
            requireActivity() as AppCompatActivity,
            parentFragment as MessageFragment,
            ArrayList()
        )
        binding.rvMembers.adapter = adapter
    }

    fun isSpecialMention(mention: String?): Boolean {
        // A substring check, so any text containing "@channel" or "@here" counts; null gives
        // false.
        return mention?.contains("@channel") == true || mention?.contains("@here") == true
    }

    fun onMentionSelected(member: Mention) {
        // The analytics label is the special name without @, or the member's role: role 1 maps to
        // is_instructor.
        Analytics.trackMention(
            ((parentFragment as MessageFragment).channel),
            (parentFragment as MessageFragment).replyMessage?.id,
            if (isSpecialMention(member.firstName)) member.firstName
                ?.replace("@", "") else
                if (member.role == 1) "is_instructor" else "is_member",
            member.userId
        )
        (binding.rvMembers.adapter as MemberListAdapter).clear()
        // Added before the input is rewritten so updateInputText highlights it and places the
        // cursor after it.
        selectedMembers.add(member)
        // Spaces in the name become &nbsp;, so the whole name stays one word when the input is
        // split on spaces.
        val newWord =
            "${if (isSpecialMention(member.firstName)) member.firstName else "@${member.displayName()
                .replace(" ", "&nbsp;")}"} "
        val originalInputText =
            (parentFragment as MessageFragment).binding.messageInput.text.toString()
        Log.d(logTag, "onMentionSelected: newWord : $newWord")

        // Swap the typed query that starts at startIndex for the chosen mention
        val startText = originalInputText.substring(0, startIndex)
        // With "hi @an there", startIndex 3 and currentWord "@an", the start is "hi " and the end
        // is " there", giving "hi @Ann&nbsp;Lee  there".
        val endText = originalInputText.substring(
            startIndex + currentWord.length,
            originalInputText.length
        )
        val finalInput = "$startText$newWord$endText"
        Log.d(logTag, "onMentionSelected: finalInput : $finalInput")

        val finalWords = finalInput.split(" ").toMutableList()
        Log.d(logTag, "wordsArr: ${finalWords.size}$finalWords")
        // isMention makes updateInputText place the cursor after the new tag instead of at the
        // end.
        updateInputText(finalWords, isMention = true)
        mentionActive = false
        startIndex = -1
        setSuggestionsVisibility(View.GONE)
    }


    /**
     * Acts only when the new length equals the text length and the last word begins with @.
     */
    fun onTextDeleted(newLength: Int) {
        Log.d(logTag, "onTextDeletion: $newLength")
        val wordsArr = inputWords.toMutableList()
        var cursorPosition: Int? = newLength
        var mentionRemoved = false
        if (newLength == (parentFragment as MessageFragment).binding.messageInput.text?.length
            && wordsArr.isNotEmpty() && wordsArr[wordsArr.size - 1].startsWith("@")
        ) {
            // A deleted character at the end of a selected mention removes the whole mention
            if (findMention(wordsArr[wordsArr.size - 1]) != null) {
                wordsArr.removeAt(wordsArr.size - 1)
                adapter?.clear()
                mentionRemoved = true
                cursorPosition = null
            }
        }
        Log.d(logTag, "wordsArr: ${wordsArr.size}$wordsArr")
        if (mentionRemoved) {
            // The input is rewritten only when a mention was dropped; a null cursor position sends
            // the cursor to the end.
            updateInputText(wordsArr, cursorPosition)
        }

    }

    /**
     * A Success with a null list leaves the adapter as it is, but visibility is still recomputed
     * from its contents; Error hides the list and Empty changes nothing.
     */
    override fun renderState(viewState: ChannelState2) {
        val result = viewState.membersResult
        if (result != null) {
            when (result) {
                is MembersResult.Success -> {
                    Analytics.onMembersLoaded()
                    val members = result.membersList
                    if (members != null) {
                        if (currentWord.isNotEmpty())
                            showSuggestions(members)
                        else adapter?.clear()
                    }
                    val memberList = (binding.rvMembers.adapter as MemberListAdapter).members
                    if (memberList == null || memberList.isEmpty())
                        setSuggestionsVisibility(View.GONE)
                    else
                        setSuggestionsVisibility(View.VISIBLE)
                }
                is MembersResult.Error -> {
                    setSuggestionsVisibility(View.GONE)
                }
                is MembersResult.Empty -> {
                }
            }
        }
    }

}
