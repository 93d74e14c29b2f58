/*
 * Shows the user's conversations as a paged list, fetched from the message service, with a header
 * edit button and a new-message button. Each first-page load sends an alerts broadcast so message
 * counts are refreshed, and hides the edit button when that page comes back empty. While the
 * fragment is resumed, a chat-message broadcast receiver reloads the list. The unseen count is set
 * from outside through updateUnseenCount and survives recreation through the saved state bundle.
 * It also decides whether the edit menu offers "mark as read" beside "delete all", and the host
 * must implement Navigable to handle row taps and new messages.
 */
package co.teltarex.co.fragment.alerts.messages

import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.broadcasts.DidReceiveChatMessageBroadcastReceiver
import co.teltarex.co.broadcasts.UpdateAlertsBroadcastReceiver
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setDivider
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.toMaxString
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Conversation
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IMessageService
import co.teltarex.co.view.Widget
import co.teltarex.co.view.dialogs.Dialogs

import kotlin.reflect.KClass

class AllMessagesFragment : BaseListFragment<Conversation, ModelAdapterViews.EntityRowConversation, INavigable, Unit>(), IPage {
	override val pageParams = PageParams(this, stringFromResId(R.string.alerts_messages_title))
	override val viewClass: KClass<ModelAdapterViews.EntityRowConversation>
		get() = ModelAdapterViews.EntityRowConversation::class

	override val emptyDataViewConfiguration: EmptyDataViewConfiguration
		get() = EmptyDataViewConfiguration(
			stringFromResId(R.string.messages_empty_header),
			stringFromResId(R.string.messages_empty_description),
			imageResourceId=R.drawable.ic_empty_conversations
		)

	/**
	 * Runs for every page; skip 0 means the list is loading from the start, so only that case
	 * broadcasts a count refresh.
	 */
	override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Conversation>>) {
		if (skip == 0) updateCounts()

		// Forward the result, then show the edit button only when there are conversations
		messageService.getConversations(skip, limit, Response<List<Conversation>>({ list ->
			response.onResponse(list)
			// Only an empty first page counts as empty: an empty later page, such as skip 20
			// returning nothing, still leaves isEditable true.
			val empty = skip == 0 && list.isEmpty()
			isEditable = !empty
			// Safe calls are needed because the reply can arrive after the fragment's view is
			// gone.
			view?.findViewById<View>(R.id.vHeader)?.findViewById<Button>(R.id.btnHeaderSecondary)?.visibleOrGone(isEditable)
		}, response.onError))
	}

	override val layoutResourceId: Int
		get() = R.layout.fragment_all_messages
	/**
	 * Resolved on first use, so the service is not looked up before a load or an edit action needs
	 * it.
	 */
	private val messageService by lazy { Service.get(IMessageService::class.java) }
	/**
	 * Turns each received chat-message broadcast into a list refresh through
	 * didReceiveChatMessage.
	 */
	private val broadcastReceiver = DidReceiveChatMessageBroadcastReceiver(this::didReceiveChatMessage)
	/**
	 * Starts false, so the edit button stays hidden until getRemoteData sees a non-empty first
	 * page.
	 */
	private var isEditable = false
	/**
	 * Set only through updateUnseenCount; showEditMenu reads it to decide whether "mark as read"
	 * is offered.
	 */
	private var unseenCount = 0

	override fun onResume() {
		super.onResume()
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// fragment is resumed, and each register is matched by exactly one unregister.
		requireActivity().registerReceiver(broadcastReceiver, IntentFilter("co.teltarex.co.broadcasts.DidReceiveChatMessageBroadcastReceiver"))
	}

	override fun onPause() {
		super.onPause()
		requireActivity().unregisterReceiver(broadcastReceiver)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A fresh start has no bundle, which gives 0.
		unseenCount = savedInstanceState?.getInt("unseenCount") ?: 0
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putInt("unseenCount", unseenCount)
		super.onSaveInstanceState(outState)
	}

	override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityRowConversation>, model: Conversation, position: Int) {
		// The image and the row both pass the conversation partner's userId, but they reach
		// different Navigable callbacks; navigable must implement Navigable, or these casts throw
		// when tapped.
		viewHolder.views.entity.set(model)

		viewHolder.views.entity.ivImage.setOnClickListener {
			(navigable as Navigable).allMessagesFragmentDidSelectUser(this, model.user.userId)
		}

		viewHolder.views.rootView.setOnClickListener {
			(navigable as Navigable).allMessagesFragmentDidSelectConversation(this, model.user.userId)
		}
	}

	override fun setupUI() {
		super.setupUI()

		// Runs after super.setupUI, since it looks up views in the fragment's inflated layout.
		setupEditButton()

		view!!.findViewById<RecyclerView>(R.id.recyclerView).setDivider(R.drawable.divider_list)
		view!!.findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvHeader).text = stringFromResId(R.string.messages_last_messages)

		view!!.findViewById<Button>(R.id.btnNewMessage).setOnClickListener {
			(navigable as Navigable).allMessagesFragmentOnNewMessage(this)
		}
	}

	fun updateUnseenCount(count: Int) {
		unseenCount = count
		// A count of 0 clears the tab description instead of showing "0".
		pageParams.tabDescriptionText = if (count == 0) "" else count.toMaxString(9)
	}

	private fun updateCounts() {
		// Other receivers react to this broadcast; this fragment learns the result only through
		// updateUnseenCount.
		val intent = UpdateAlertsBroadcastReceiver.createIntent(UpdateAlertsBroadcastReceiver.Type.Messages)
		requireActivity().sendBroadcast(intent)
	}

	private fun didReceiveChatMessage() {
		recyclerViewManager?.refreshData()
	}

	private fun setupEditButton() {
		// Each step looks up the same header button again; the last one applies the current
		// isEditable, so it is hidden before the first load finishes.
		view!!.findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary)
			.style(Widget.Paperclip.Button::stroked)
		view!!.findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary).minWidth = 0.dp
		view!!.findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary).minimumWidth = 0.dp
		view!!.findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary).text = stringFromResId(R.string.messages_edit)
		view!!.findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary).setOnClickListener { showEditMenu() }
		view!!.findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary).visibleOrGone(isEditable)
	}

	private fun showEditMenu() {
		val items = arrayListOf<NamedFun>()

		// With nothing unseen, the menu holds only the delete entry.
		if (unseenCount > 0) {
			items.add(NamedFun(stringFromResId(R.string.messages_menu_mark_as_read)) {
				markAllAsRead()
			})
		}

		items.add(NamedFun(stringFromResId(R.string.messages_menu_delete_all), true) {
			deleteAll()
		})

		Dialogs.showListMenu(requireContext(), items)
	}

	private fun markAllAsRead() {
		// finishAsync is inside the service callback, so the async state opened by startAsync
		// lasts until the server replies.
		startAsync {
			messageService.markAsSeenAll(safeResponse {
				recyclerViewManager?.refreshData(true)
				updateCounts()
				finishAsync()
			})
		}
	}

	private fun deleteAll() {
		// Deleting needs confirmation first; the cancel entry does nothing, and only the confirm
		// entry calls the service.
		Dialogs.show(requireContext(),
			stringFromResId(R.string.messages_delete_alert_header),
			stringFromResId(R.string.messages_delete_alert_description),
			NamedFun(stringFromResId(R.string.cancel)) { },
			NamedFun(stringFromResId(R.string.messages_delete_alert_confirm)) {
				startAsync {
					messageService.deleteAll(safeResponse {
						// After deletion the list reloads and counts are re-broadcast, so the tab
						// badge and the edit button can update.
						recyclerViewManager?.getData(true, true)
						updateCounts()
						finishAsync()
					})
				}
			}
		)
	}

	/**
	 * The host must implement this interface; the fragment passes itself so the host can tell
	 * which fragment sent each call.
	 */
	interface Navigable: INavigable {
		fun allMessagesFragmentDidSelectUser(allMessagesFragment: AllMessagesFragment, userId: String)
		fun allMessagesFragmentDidSelectConversation(allMessagesFragment: AllMessagesFragment, userId: String)
		fun allMessagesFragmentOnNewMessage(allMessagesFragment: AllMessagesFragment)
	}
}
