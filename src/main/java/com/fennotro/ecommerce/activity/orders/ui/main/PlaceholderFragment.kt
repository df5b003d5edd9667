/*
 * Shows one tab of the orders screen, chosen by a section number from its arguments: section 1
 * fetches current orders once, and any other value pages through the order history. History
 * loading has two stages: a count request answered in onResponse sets totalCount and then triggers
 * the first page, and each page reply in onOrderHistoryResponse extends orderHistory and advances
 * loadedCount. Because loadedCount is sent as the offset of the next page, a request sent before
 * the previous reply is merged would reuse the same offset. A footer in the list offers more pages
 * while fewer rows are held than the count reports.
 */
package com.fennotro.ecommerce.activity.orders.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.CurrentOrder
import com.fennotro.ecommerce.system.adapters.CurrentOrdersAdapter
import com.fennotro.ecommerce.system.adapters.OrderHistory
import com.fennotro.ecommerce.system.adapters.OrderHistoryAdapter
import com.fennotro.ecommerce.system.requests.GetCurrentOrders
import com.fennotro.ecommerce.system.requests.GetCurrentOrdersListener
import com.fennotro.ecommerce.system.requests.GetOrderHistory
import com.fennotro.ecommerce.system.requests.GetOrderHistoryListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

/**
 * A fragment showing either the current orders or the order history,
 * depending on its section number.
 */
class PlaceholderFragment : Fragment(), GetCurrentOrdersListener,
    GetOrderHistoryListener, ServerResponseListener {

    /**
     * Set in onCreate; the pager passes position + 1, giving 1 for current orders and 2 for
     * history.
     */
    private var sectionNumber: Int = 0
    private lateinit var noCurrentOrdersLayout : LinearLayout
    private lateinit var currentOrdersLayout : LinearLayout
    private lateinit var currentOrdersList : ListView
    private lateinit var noOrderHistoryLayout : LinearLayout
    private lateinit var orderHistoryLayout : LinearLayout
    private lateinit var orderHistoryList : ListView
    /**
     * Rows of history merged so far; it is also the offset of the next page, and while it is 0 the
     * next reply is treated as the first page.
     */
    private var loadedCount : Int = 0
    /**
     * Total history rows reported by the count request; stays 0 until that reply arrives.
     */
    private var totalCount : Int = 0
    private lateinit var footerView : View

    private var orderHistory : ArrayList<OrderHistory> = ArrayList()

    companion object {
        /**
         * The fragment argument representing the section number for a tab.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): PlaceholderFragment {
            return PlaceholderFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fragment falls back to section 1, the current-orders view.
        sectionNumber = if (arguments != null){
            arguments?.getInt(ARG_SECTION_NUMBER)!!
        }else{
            1
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val root : View
        if(sectionNumber == 1){
            root = inflater.inflate(R.layout.fragment_current_orders, container, false)
            noCurrentOrdersLayout = root.findViewById(R.id.no_current_orders_layout)
            currentOrdersLayout = root.findViewById(R.id.current_orders_layout)
            val btnShopNow = root.findViewById<Button>(R.id.btnShopNow)
            currentOrdersList = root.findViewById(R.id.lvCurrentOrders)
            // The empty-state button leaves the screen through the activity's back navigation.
            btnShopNow.setOnClickListener(BackClickListener(0, this))
            GetCurrentOrders(
                requireContext(),
                requireActivity(), URLPaths.CURRENT_ORDERS,
                this, true
            ).sendRequest()
        }else{
            root = inflater.inflate(R.layout.fragment_order_history, container, false)
            noOrderHistoryLayout = root.findViewById(R.id.no_order_history_layout)
            val btnShopNow = root.findViewById<Button>(R.id.btnShopNow)
            orderHistoryLayout = root.findViewById(R.id.order_history_layout)
            orderHistoryList = root.findViewById(R.id.lvOrderHistory)
            btnShopNow.setOnClickListener(BackClickListener(1, this))

            // The load-more footer is attached to the list here, before any adapter exists;
            // onOrderHistoryResponse later shows or hides it.
            footerView = LayoutInflater.from(context).inflate(R.layout.footer_view, null)
            val tvLoadMore = footerView.findViewById<TextView>(R.id.tvLoadMore)
            orderHistoryList.addFooterView(footerView)
            tvLoadMore.setOnClickListener { addMoreItems() }
            val params = HashMap<String, String>()
            params[Global.encrypt("customer_id")] =
                    Global.encrypt(Global.getCustomerID(requireContext()))
            // Only the count is asked for here; its reply in onResponse starts the first page
            // load.
            ServerRequest(
                requireContext(),
                requireActivity(),
                URLPaths.ORDER_HISTORY_COUNT,
                params, this, true
            ).execute()
        }
        return root
    }

    override fun onCurrentOrdersResponse(orders_list: ArrayList<CurrentOrder>) {
        // An empty reply shows the empty-state layout but still installs an adapter over the empty
        // list.
        if(orders_list.size > 0){
            currentOrdersLayout.visibility = View.VISIBLE
            noCurrentOrdersLayout.visibility = View.GONE
        }else{
            currentOrdersLayout.visibility = View.GONE
            noCurrentOrdersLayout.visibility = View.VISIBLE
        }
        currentOrdersList.adapter = CurrentOrdersAdapter(requireActivity(),
                requireActivity(), R.layout.current_order_view, orders_list)
    }

    override fun onOrderHistoryResponse(orders_list: ArrayList<OrderHistory>) {
        // Example: a first reply of 10 rows replaces the list; with loadedCount now 10, a second
        // reply of 10 is appended, giving 20.
        if(loadedCount == 0){
            orderHistory = orders_list
        }else{
            orderHistory.addAll(orders_list)
        }
        if(orderHistory.size > 0){
            orderHistoryLayout.visibility = View.VISIBLE
            noOrderHistoryLayout.visibility = View.GONE
        }else{
            orderHistoryLayout.visibility = View.GONE
            noOrderHistoryLayout.visibility = View.VISIBLE
        }
        // A fresh adapter is built over the whole merged list on every reply.
        orderHistoryList.adapter = OrderHistoryAdapter(requireActivity(),
                requireActivity(), R.layout.order_history_view, orderHistory)
        loadedCount = orderHistory.size
        // With totalCount 25 and 20 rows loaded the footer stays visible; after the final 5
        // arrive, 25 is not below 25 and it hides.
        if(orderHistory.size < totalCount) {
            footerView.visibility = View.VISIBLE
        }else{
            footerView.visibility = View.GONE
        }
    }

    override fun onResponse(response: String, error: Boolean) {
        // A failed count request loads nothing, so the history list stays unfilled.
        if(!error) {
            // A non-numeric reply gives totalCount 0; the first page still loads, and the footer
            // then hides because no size is below 0.
            totalCount = try {
                Integer.valueOf(response)
            } catch (e: Exception) { 0 }
            loadOrderHistory()
        }
    }

    // Requests the next page only while fewer orders are loaded than the server reported.
    fun addMoreItems() {
        if (orderHistory.size < totalCount) {
            loadOrderHistory()
        }
    }

    private fun loadOrderHistory() {
        val params = HashMap<String, String>()
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(requireContext()))
        // The offset is loadedCount, so each request continues after the rows already merged.
        params[Global.encrypt("offset")] = Global.encrypt(loadedCount.toString())
        GetOrderHistory(
            requireContext(),
            requireActivity(),
            URLPaths.ORDER_HISTORY,
            params, this, true
        ).sendRequest()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
