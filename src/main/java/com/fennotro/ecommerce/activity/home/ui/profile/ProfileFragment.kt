/*
 * Shows the logged-in customer's profile and wallet balances, or a sign-in prompt when no one is
 * logged in. onCreateView binds the layout, picks one of the two states from Global.isLogin,
 * starts the offer-wallet balance request and maps each row click to a NavigationClickListener
 * index from 0 to 4. Results come back through the GetOfferWalletBalanceListener and
 * GetProfileListener callbacks, which write into the bound text views. The profile request is sent
 * again on every onResume. The showMenu flag decides whether the menu items are visible each time
 * invalidateOptionsMenu rebuilds the menu.
 */
package com.fennotro.ecommerce.activity.home.ui.profile

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.EditProfileActivity
import com.fennotro.ecommerce.system.Colors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.requests.GetOfferWalletBalance
import com.fennotro.ecommerce.system.requests.GetOfferWalletBalanceListener
import com.fennotro.ecommerce.system.requests.GetProfile
import com.fennotro.ecommerce.system.requests.GetProfileListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.razorpay.Checkout

import java.util.HashMap

class ProfileFragment : Fragment(), GetProfileListener, GetOfferWalletBalanceListener {
    /**
     * Holds the last profile passed to onProfileResponse. It stays null until the first response,
     * and the edit menu item is ignored while it is null.
     */
    private var profile: Profile? = null
    private lateinit var offerWalletLayout : RelativeLayout
    private lateinit var walletLayout : RelativeLayout
    private lateinit var deliveryAddressLayout : RelativeLayout
    private lateinit var logoutLayout : RelativeLayout
    private lateinit var loginButton : Button
    private lateinit var profileView : ScrollView
    private lateinit var noAccountLayout : LinearLayout
    private lateinit var accountImage : ImageView
    private lateinit var customerNameText : TextView
    private lateinit var emailText : TextView
    private lateinit var mobileNumberText : TextView
    private lateinit var walletBalanceText : TextView
    private lateinit var offerWalletBalanceText : TextView
    private lateinit var referAndEarnLayout : RelativeLayout
    /**
     * Read by onCreateOptionsMenu to set the visibility of every item at once. It starts true, is
     * set false for logged-out users, and is set true again when the logged-in animation ends.
     */
    private var showMenu = true
    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes any items already in the menu, so only the items from
        // R.menu.profile remain.
        menu.clear()
        inflater.inflate(R.menu.profile, menu)
        for(i in 0 until menu.size()){
            val menuItem = menu.getItem(i)
            menuItem.isVisible = showMenu
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        offerWalletLayout = view.findViewById(R.id.offer_wallet_layout)
        walletLayout = view.findViewById(R.id.wallet_layout)
        deliveryAddressLayout = view.findViewById(com.fennotro.mykirana.R.id.delivery_address_layout)
        logoutLayout = view.findViewById(R.id.logout_layout)
        loginButton = view.findViewById(R.id.login_button)
        profileView = view.findViewById(R.id.profile_view)
        noAccountLayout = view.findViewById(R.id.no_account_layout)
        accountImage = view.findViewById(com.fennotro.mykirana.R.id.account_image)
        customerNameText = view.findViewById(com.fennotro.mykirana.R.id.tvCustomerName)
        emailText = view.findViewById(R.id.tvEmailID)
        mobileNumberText = view.findViewById(com.fennotro.mykirana.R.id.tvMobileNumber)
        walletBalanceText = view.findViewById(com.fennotro.mykirana.R.id.tvWalletBalance)
        offerWalletBalanceText = view.findViewById(com.fennotro.mykirana.R.id.tvOfferWalletBalance)
        referAndEarnLayout = view.findViewById(R.id.refer_and_earn_layout)

        // Enable option menu in action bar
        setHasOptionsMenu(true)

        // If user is logged in
        if(Global.isLogin(requireContext())) {
            // When logged in, the profile view stays hidden until this animation ends.
            // onAnimationEnd then reveals the view and rebuilds the menu with showMenu set to
            // true.
            val accountImageAnimation = AnimationUtils.loadAnimation(context, R.anim.logo_animation_back)
            accountImage.startAnimation(accountImageAnimation)
            accountImageAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Do nothing
                }
                override fun onAnimationEnd(animation: Animation?) {
                    profileView.visibility = View.VISIBLE
                    noAccountLayout.visibility = View.GONE
                    showMenu = true
                    // activity is nullable because the fragment may be detached by the time the
                    // animation ends. In that case the ?. call skips the menu rebuild.
                    activity?.invalidateOptionsMenu()
                }
                override fun onAnimationRepeat(animation: Animation?) {
                    // Do nothing
                }
            })

            val params = HashMap<String, String>()
            // Both the parameter name and the customer ID are passed through Global.encrypt before
            // the request is sent.
            params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(requireContext()))

            // The result arrives in onOfferBalanceResponse. The profile itself is not requested
            // here, because onResume sends that request.
            GetOfferWalletBalance(requireContext(), requireActivity(), URLPaths.GET_OFFER_WALLET_BALANCE, params, this, false).sendRequest()
        }
        // If user is not logged in
        else {
            // When logged out, the profile is hidden, the sign-in layout is shown and the menu
            // items are hidden right away. The other image animation then plays without a
            // listener.
            profileView.visibility = View.GONE
            noAccountLayout.visibility = View.VISIBLE
            showMenu = false
            requireActivity().invalidateOptionsMenu()

            val accountImageAnimation = AnimationUtils.loadAnimation(context, R.anim.logo_animation)
            accountImage.startAnimation(accountImageAnimation)
        }

        // These indices must match the branches in NavigationClickListener: 0 opens the offer
        // wallet, 1 the wallet and 2 the delivery address.
        offerWalletLayout.setOnClickListener(NavigationClickListener(0, this))
        walletLayout.setOnClickListener(NavigationClickListener(1, this))
        deliveryAddressLayout.setOnClickListener(NavigationClickListener(2, this))

        // Logout from the app
        logoutLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Asks for confirmation first. Nothing is cleared unless the positive button is
                // pressed.
                val builder: LottieAlertDialog.Builder = LottieAlertDialog.Builder(context, DialogTypes.TYPE_QUESTION)
                    .setTitle(resources.getString(R.string.logout))
                    .setDescription(resources.getString(R.string.are_you_sure_you_want_to_logout))
                    .setPositiveText(resources.getString(R.string.yes))
                    .setNegativeText(resources.getString(R.string.no))
                    .setPositiveListener(object : ClickListener {
                        override fun onClick(dialog: LottieAlertDialog) {
                            dialog.dismiss()

                            // Razorpay's stored user data and all preferences are wiped before
                            // Global.restartApp runs. context!! throws if the fragment has been
                            // detached by the time the button is tapped.
                            Checkout.clearUserData(context)

                            PrefKeys.deleteAllPreferences(context!!)
                            Global.restartApp(context!!)
                        }
                    })
                    .setNegativeListener(object : ClickListener {
                        override fun onClick(dialog: LottieAlertDialog) {
                            dialog.dismiss()
                        }
                    })

                // Button and text colours are set only on API 24 and above. Older devices keep the
                // dialog's default colours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setPositiveButtonColor(Colors.getPrimaryColorDark(requireContext()))
                        .setNegativeButtonColor(Colors.getPrimaryColorDark(requireContext()))
                        .setPositiveTextColor(Color.WHITE)
                        .setNegativeTextColor(Color.WHITE)
                }
                builder.build().show()
            }
        })

        // Index 3 opens RegisterActivity from the sign-in prompt, and index 4 below opens refer
        // and earn.
        loginButton.setOnClickListener(NavigationClickListener(3, this))

        referAndEarnLayout.setOnClickListener(NavigationClickListener(4, this))
        return view
    }

    // Display offer wallet balance
    override fun onOfferBalanceResponse(balance: String) {
        offerWalletBalanceText.text = balance
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit_profile -> {
                // Edit requests are ignored until a profile has been stored. The profile goes in
                // under the extra key "Profile", so EditProfileActivity must read it with that
                // same key.
                if (profile != null) {
                    val intent = Intent(context, EditProfileActivity::class.java)
                    intent.putExtra("Profile", profile)
                    Global.startActivity(requireContext(), requireActivity(), intent)
                }
            }
        }
        // Always returns whatever super returns, even when the edit item was handled here.
        return super.onOptionsItemSelected(item)
    }

    // Display user profile details i.e. name, mobile number, email, wallet balance
    override fun onProfileResponse(profile: Profile) {
        customerNameText.text = profile.customer_name
        emailText.text = profile.email_id
        mobileNumberText.text = profile.mobile_number
        walletBalanceText.text = profile.wallet_balance
        // Stored so that the edit menu item always passes the latest profile received.
        this.profile = profile
    }

    override fun onResume() {
        super.onResume()
        if(Global.isLogin(requireContext())){
            // Runs on every resume, including the first, so the text views are refreshed through
            // onProfileResponse whenever the screen returns. Logged-out users skip the request.
            GetProfile(requireContext(), requireActivity(), this, true).sendRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
