/*
 * Shows the customer's recharge history page by page. onCreate first asks the server for the total
 * count, and the first page loads only when onRechargeCountResponse arrives. Each page request
 * sends the customer id and offset through Global.encrypt, and onResponse parses the JSON array,
 * merges it into recharges and rebinds the list. offset, rechargeCount and recharges together
 * decide whether the footer's load-more link shows. Until the count arrives rechargeCount is 0, so
 * tapping the link does nothing.
 */
package com.fennotro.ecommerce.activity.recharge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Recharge
import com.fennotro.ecommerce.system.adapters.RechargeAdapter
import com.fennotro.ecommerce.system.requests.GetRechargeCount
import com.fennotro.ecommerce.system.requests.GetRechargeCountListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Date

class RecentRecharges : AppCompatActivity(), GetRechargeCountListener, ServerResponseListener {

    /**
     * Every row fetched so far: replaced by the first page and added to by later ones.
     */
    private var recharges: ArrayList<Recharge> = ArrayList()
    /**
     * Sent as the start of the next page and set to recharges.size after each response, so it
     * matches the number of rows held.
     */
    var offset = 0
    /**
     * Total reported by the count request; zero until that request answers.
     */
    private var rechargeCount = 0
    lateinit var footerView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_recharges)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = resources.getString(R.string.recent_recharges)
        toolbarTitle.isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }

        // Inflated without a parent and added as the list footer, so it sits after the last row;
        // onResponse shows or hides it.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null)
        val tvLoadMore = footerView.findViewById<TextView>(R.id.tvLoadMore)
        val lvRecharges = findViewById<ListView>(R.id.lvRecharges)
        lvRecharges.addFooterView(footerView)
        tvLoadMore.setOnClickListener { addMoreItems() }

        val getRechargeCountParams = HashMap<String, String>()
        // Both the key and the value go through Global.encrypt, as they do in loadRecharges.
        getRechargeCountParams[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))

        val getRechargeCount = GetRechargeCount(
            this,
            this,
            URLPaths.GET_RECHARGE_COUNT,
            getRechargeCountParams,
            this,
            true
        )
        getRechargeCount.sendRequest()
    }

    // Loads the next page only while fewer recharges are shown than the server reported
    fun addMoreItems() {
        if (recharges.size < rechargeCount) {
            loadRecharges()
        }
    }

    /**
     * The first page is requested only after the total is stored, so onResponse has a count to
     * compare against when it decides on the footer.
     */
    override fun onRechargeCountResponse(rechargeCount: Int) {
        this.rechargeCount = rechargeCount
        loadRecharges()
    }

    fun loadRecharges() {
        val rechargeParams = HashMap<String, String>()
        rechargeParams[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        rechargeParams[Global.encrypt("offset")] = Global.encrypt(offset.toString())

        val getRecentRecharges = ServerRequest(
            this,
            this,
            URLPaths.GET_RECENT_RECHARGES,
            rechargeParams,
            this,
            true
        )
        getRecentRecharges.execute()
    }

    /**
     * The error flag is not read; a body that is not a JSON array gives no rows.
     */
    override fun onResponse(response: String, error: Boolean) {
        val rechargesList = ArrayList<Recharge>()
        try {
            val array: JSONArray = JSONArray(response)
            for (i in 0 until array.length()) {
                val rechargeObj = array.getJSONObject(i)
                val number = rechargeObj.getString("number")
                val operator = rechargeObj.getString("operator")
                val amount = rechargeObj.getString("amount")
                val txnId = rechargeObj.getString("txn_id")
                val status = rechargeObj.getString("status")
                // created_at is a string of seconds since the epoch, multiplied by 1000 for Date's
                // milliseconds; for example, 60 becomes 60000 ms, one minute past the epoch. It is
                // then formatted on a 12-hour clock with an AM/PM marker, in the default locale
                // and time zone.
                val created_at: Long = rechargeObj.getString("created_at").toLong()

                val date = Date(created_at * 1000L)
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm aa")
                val dt = sdf.format(date)
                val recharge = Recharge(number, amount, operator, status, txnId, dt)
                rechargesList.add(recharge)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // On the first page the list is replaced, so an empty or failed first response leaves no
        // rows.
        if (offset == 0) recharges = rechargesList
        else recharges.addAll(rechargesList)

        // Each page sets a fresh adapter over the whole recharges list, so the list is rebuilt
        // rather than appended to.
        val adapter = RechargeAdapter(this, this, R.layout.recent_recharge_view, recharges)
        val lvRecharges = findViewById<ListView>(R.id.lvRecharges)
        lvRecharges.adapter = adapter

        // For example, with rechargeCount 25 and a first page of 10 rows, offset becomes 10 and
        // the footer stays visible. Once 25 rows are held, the footer is hidden and addMoreItems
        // stops requesting pages.
        offset = recharges.size
        if (recharges.size < rechargeCount) {
            footerView.visibility = View.VISIBLE
        } else {
            footerView.visibility = View.GONE
        }
    }
}
