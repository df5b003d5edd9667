/*
 * Builds the recharge home screen, which shows recharge options and wallet data to logged-in users
 * and a sign-in prompt to everyone else. onCreateView inflates the layout, binds the view fields,
 * wires index-based click listeners and picks a branch from Global.isLogin. In the logged-in
 * branch an animation end reveals the recharge view, a banner request fills the carousel through
 * onBannerResponse, and onResume fetches the balance through onBalanceResponse. The callbacks and
 * nested listeners read the lateinit fields, so they rely on onCreateView having run first.
 */
package com.fennotro.ecommerce.activity.home.ui.recharge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.facebook.shimmer.ShimmerFrameLayout
import com.jama.carouselview.CarouselView
import com.jama.carouselview.CarouselViewListener
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.RegisterActivity
import com.fennotro.ecommerce.activity.Wallet
import com.fennotro.ecommerce.activity.recharge.AddMoney
import com.fennotro.ecommerce.activity.recharge.DTH
import com.fennotro.ecommerce.activity.recharge.Electricity
import com.fennotro.ecommerce.activity.recharge.Mobile
import com.fennotro.ecommerce.activity.recharge.RecentRecharges
import com.fennotro.ecommerce.system.BannerType
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Banner
import com.fennotro.ecommerce.system.requests.GetBanners
import com.fennotro.ecommerce.system.requests.GetBannersListener
import com.fennotro.ecommerce.system.requests.GetWalletBalance
import com.fennotro.ecommerce.system.requests.GetWalletBalanceListener
import com.fennotro.ecommerce.system.server_request.URLPaths

/**
 * The fragment passes itself as the callback to both GetBanners and GetWalletBalance, which is why
 * it implements both listener interfaces.
 */
class RechargeFragment: Fragment(), GetWalletBalanceListener, GetBannersListener {

    /**
     * These views are all assigned in onCreateView, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mobileLayout: LinearLayout
    private lateinit var addMoneyLayout: LinearLayout
    private lateinit var walletTransactionsLayout: LinearLayout
    private lateinit var dthLayout: LinearLayout
    private lateinit var electricityLayout: LinearLayout
    private lateinit var recentRechargesLayout: LinearLayout
    private lateinit var walletBalanceView: TextView
    private lateinit var rechargeView: ScrollView
    private lateinit var noAccountLayout: LinearLayout
    private lateinit var accountImage: ImageView
    private lateinit var loginButton: Button
    private lateinit var shimmerViewContainer: ShimmerFrameLayout
    private lateinit var carouselView: CarouselView


    /**
     * This listener is attached only in the logged-in branch, where it swaps the sign-in layout
     * for the recharge content once the account image animation finishes.
     */
    private class ShowViewAnimationListener(private val fragment: RechargeFragment): Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            fragment.rechargeView.visibility = View.VISIBLE
            fragment.noAccountLayout.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

    }

    /**
     * Each option view gets its own instance with a fixed index, which selects the destination
     * activity. For example, index 3 is set on dthLayout and opens DTH. The indices 0 to 6 match
     * the setOnClickListener calls in onCreateView.
     */
    private class RechargeOptionClickListener(private val index: Int, private val fragment: RechargeFragment): View.OnClickListener {
        override fun onClick(view: View) {
            when(index) {
                0 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), Mobile::class.java)
                1 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), AddMoney::class.java)
                2 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), Wallet::class.java)
                3 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), DTH::class.java)
                4 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), Electricity::class.java)
                5 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), RecentRecharges::class.java)
                6 -> Global.startActivity(fragment.requireContext(), fragment.requireActivity(), RegisterActivity::class.java)
                else -> throw NullPointerException()
            }
        }

    }

    /**
     * The balance text is shown exactly as GetWalletBalance returns it, with no formatting.
     */
    override fun onBalanceResponse(balance: String) {
        walletBalanceView.text = balance
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu leaves no options items while this fragment is shown. This callback
        // only runs because setHasOptionsMenu(true) is called in onCreateView.
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recharge, container, false)

        val customerName: TextView = root.findViewById(com.fennotro.mykirana.R.id.tvCustomerName)

        mobileLayout = root.findViewById(R.id.mobile_layout)
        walletTransactionsLayout = root.findViewById(R.id.wallet_transactions_layout)
        dthLayout = root.findViewById(R.id.dth_layout)
        electricityLayout = root.findViewById(R.id.electricity_layout)
        recentRechargesLayout = root.findViewById(R.id.recent_recharges_layout)
        walletBalanceView = root.findViewById(com.fennotro.mykirana.R.id.tvWalletBalance)
        addMoneyLayout = root.findViewById(R.id.add_money_layout)
        rechargeView = root.findViewById(R.id.recharge_view)
        noAccountLayout = root.findViewById(R.id.no_account_layout)
        accountImage = root.findViewById(com.fennotro.mykirana.R.id.account_image)
        loginButton = root.findViewById(R.id.login_button)
        shimmerViewContainer = root.findViewById(R.id.shimmer_view_container)
        carouselView = root.findViewById(R.id.carouselView)

        // Without this call, onCreateOptionsMenu would not be invoked and menu items from
        // elsewhere would stay visible.
        setHasOptionsMenu(true)

        customerName.text = Global.getCustomerName(requireContext())

        mobileLayout.setOnClickListener(RechargeOptionClickListener(0, this))
        addMoneyLayout.setOnClickListener(RechargeOptionClickListener(1, this))
        walletTransactionsLayout.setOnClickListener(RechargeOptionClickListener(2, this))
        dthLayout.setOnClickListener(RechargeOptionClickListener(3, this))
        electricityLayout.setOnClickListener(RechargeOptionClickListener(4, this))
        recentRechargesLayout.setOnClickListener(RechargeOptionClickListener(5, this))
        loginButton.setOnClickListener(RechargeOptionClickListener(6, this))

        // Login state is read once here, so the layout chosen stays fixed until the view is
        // created again.
        if(Global.isLogin(requireContext())) {
            val animation = AnimationUtils.loadAnimation(context,
                R.anim.logo_animation_back)
            accountImage.startAnimation(animation)
            // The recharge view becomes visible only when this animation ends, through
            // ShowViewAnimationListener.
            animation.setAnimationListener(ShowViewAnimationListener(this))

            // The shimmer placeholder stays visible until onBannerResponse hides it and shows the
            // carousel.
            carouselView.visibility = View.GONE
            shimmerViewContainer.visibility = View.VISIBLE


            GetBanners(requireContext(), requireActivity(), URLPaths.GET_RECHARGE_BANNERS, this, false).sendRequest()
        } else {
            // Logged-out users see only the no-account layout. Its login button uses index 6,
            // which opens RegisterActivity.
            rechargeView.visibility = View.GONE
            noAccountLayout.visibility = View.VISIBLE

            val animation = AnimationUtils.loadAnimation(context, R.anim.logo_animation)
            accountImage.startAnimation(animation)
        }

        return root
    }

    /**
     * Because this runs on every resume, the balance is fetched again after returning from screens
     * such as AddMoney or Wallet.
     */
    override fun onResume() {
        super.onResume()

        if(Global.isLogin(requireContext())) {
            val request: HashMap<String, String> = HashMap()
            // Both the key and the customer ID value pass through Global.encrypt before the
            // request is sent.
            request[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(requireContext()))


            // Only logged-in users trigger this request, so walletBalanceView is left unchanged
            // for logged-out users.
            GetWalletBalance(requireContext(), requireActivity(), URLPaths.GET_WALLET_BALANCE, request, this, false).sendRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The carousel size comes from the list, and onBindView reads each banner by its position. An
     * empty list gives a size of 0, yet the shimmer is still replaced by the carousel.
     */
    override fun onBannerResponse(banner_list: ArrayList<Banner>) {
        carouselView.visibility = View.VISIBLE
        shimmerViewContainer.visibility = View.GONE

        carouselView.size = banner_list.size
        carouselView.setCarouselViewListener(object : CarouselViewListener {
            override fun onBindView(view: View?, position: Int) {
                val bannerId = banner_list[position].banner_id
                val bannerImage = banner_list[position].banner_image
                val type = banner_list[position].type

                // The !! assumes the carousel always passes a non-null page view.
                val imageView: ImageView = view!!.findViewById(R.id.slider_image)
                // Banners with an empty image string show the local placeholder instead of loading
                // a remote image.
                if (bannerImage != "") {
                    Global.loadImage(requireContext(), imageView, bannerImage)
                } else {
                    imageView.setImageResource(R.drawable.image_placeholder_new)
                }

                // The banner type string is compared with BannerType names. A MOBILE banner opens
                // Mobile, while a type matching none of the three does nothing on tap.
                imageView.setOnClickListener{
                    if(type == BannerType.MOBILE.toString()) {
                        Global.startActivity(requireContext(), requireActivity(), Mobile::class.java)
                    } else if(type == BannerType.DTH.toString()) {
                        Global.startActivity(requireContext(), requireActivity(), DTH::class.java)
                    } else if(type == BannerType.ELECTRICITY.toString()) {
                        Global.startActivity(requireContext(), requireActivity(), Electricity::class.java)
                    }
                }
            }
        })
        // show is called after the size and listener are set, so that every page can be bound.
        carouselView.show()
    }

}
