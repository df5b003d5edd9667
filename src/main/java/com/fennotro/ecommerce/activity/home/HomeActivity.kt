/*
 * Hosts the app's main screen, where a toolbar, a side drawer and a bottom bar share one
 * navigation controller, and adds a delivery-pincode subtitle, an app-update prompt and a
 * share-link flow. onCreate wires the views and stores toolbar, drawerLayout and
 * appBarConfiguration, which onBackPressed, onActivityResult and onSupportNavigateUp use later, so
 * those callbacks expect onCreate to have run first. The pincode picker is launched with request
 * code 1001 from two places, and onActivityResult writes the picked value into the toolbar
 * subtitle. A store-version check runs only when the device is connected and reports back through
 * onGetResponse. The drawer's share item builds a short link in createLink and passes it to share.
 */
package com.fennotro.ecommerce.activity.home

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.get
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.AboutUs
import com.fennotro.ecommerce.activity.BaseActivity
import com.fennotro.ecommerce.activity.CartActivity
import com.fennotro.ecommerce.activity.CategoriesActivity
import com.fennotro.ecommerce.activity.ChooseLanguage
import com.fennotro.ecommerce.activity.RegisterActivity
import com.fennotro.ecommerce.activity.SelectPincode
import com.fennotro.ecommerce.activity.SettingsActivity
import com.fennotro.ecommerce.activity.WishlistNew
import com.fennotro.ecommerce.activity.orders.Orders
import com.fennotro.ecommerce.system.Colors
import com.fennotro.ecommerce.system.ConnectivityClass
import com.fennotro.ecommerce.system.Flavors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.play_store_app_version.GooglePlayStoreAppVersionNameLoader
import com.fennotro.ecommerce.system.play_store_app_version.WSCallerVersionListener

class HomeActivity : BaseActivity(), WSCallerVersionListener {

    /**
     * Always true here, so choosing cancel in the update dialog ends the whole process instead of
     * only closing the dialog.
     */
    private val exitOnDismiss = true
    /**
     * Built in onCreate and reused by onSupportNavigateUp, so Up behaves the same way as the
     * action bar set up there.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var toolbar: Toolbar
    private lateinit var drawerLayout: DrawerLayout

    /**
     * Receives the SelectPincode result, whichever of the two 1001 launches started it. Any other
     * request code, a non-OK result or null data leaves the subtitle unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                val pinCode = data.getStringExtra("pincode")
                toolbar.subtitle = resources.getString(R.string.deliver_to) + " " + pinCode
            }
        }
    }

    /**
     * A back press with the drawer open only closes the drawer. Global.exitApp is reached only
     * when the drawer is already closed.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            Global.exitApp(this, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The header fields are filled below only for a logged-in user. Otherwise they keep
        // whatever text the layout gives them.
        val headerView: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val tvName: TextView = headerView.findViewById(R.id.tvName)
        val tvUsername: TextView = headerView.findViewById(R.id.tvUsername)

        drawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navViewBottom: BottomNavigationView = findViewById(R.id.nav_view_bottom)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val navController = findNavController(R.id.nav_host_fragment)

        // These four destinations count as top level, so the toolbar shows the drawer toggle on
        // them. Any other destination gets an Up arrow that onSupportNavigateUp handles.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_recharge, R.id.nav_profile, R.id.nav_notifications
            ),
            drawerLayout
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        navViewBottom.setupWithNavController(navController)

        // Language selection is only offered in the "get_my_kirana" build flavor
        if (BuildConfig.FLAVOR != Flavors.GET_MY_KIRANA) {
            // Hiding the item, rather than removing it, keeps the nav_language branch below in
            // place but makes it unreachable from the drawer.
            val menu = navView.menu
            val menuItem = menu.findItem(R.id.nav_language)
            menuItem.isVisible = false
        }

        // Setting this listener replaces the one installed by setupWithNavController on navView.
        // Drawer taps are then handled only by the branches below, and ids not listed here do
        // nothing.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_about_us -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    Global.startActivity(this, this, AboutUs::class.java)
                }
                R.id.nav_cart -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    Global.startActivity(this, this, CartActivity::class.java)
                }
                R.id.nav_category -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    Global.startActivity(this, this, CategoriesActivity::class.java)
                }
                R.id.nav_exit -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    Global.exitApp(this, this)
                }
                // Unlike the other branches, this one does not close the drawer before leaving.
                R.id.nav_language -> {
                    Global.startActivity(this, this, ChooseLanguage::class.java)
                }
                R.id.nav_orders -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    // The orders, settings and wishlist branches all send a guest to
                    // RegisterActivity instead of the requested screen.
                    if (Global.isLogin(this)) {
                        Global.startActivity(this, this, Orders::class.java)
                    } else {
                        Global.startActivity(this, this, RegisterActivity::class.java)
                    }
                }
                R.id.nav_settings -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    if (Global.isLogin(this)) {
                        Global.startActivity(this, this, SettingsActivity::class.java)
                    } else {
                        Global.startActivity(this, this, RegisterActivity::class.java)
                    }
                }
                R.id.nav_share -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    createLink()
                }
                R.id.nav_wishlist -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    if (Global.isLogin(this)) {
                        Global.startActivity(this, this, WishlistNew::class.java)
                    } else {
                        Global.startActivity(this, this, RegisterActivity::class.java)
                    }
                }
            }
            // Returning true for every id, including unmatched ones, marks the tapped item as
            // selected.
            true
        }

        if (Global.isLogin(this)) {
            tvName.text = Global.getCustomerName(this)
            tvUsername.text = Global.getUsername(this)
        }

        // The value "0" means no pincode is saved. Any other value is shown after the deliver_to
        // string.
        val pincode = Global.getPincode(this)

        if (pincode != "0") {
            toolbar.subtitle = resources.getString(R.string.deliver_to) + " " + pincode
        } else {
            toolbar.subtitle = resources.getString(R.string.select_location)
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(R.string.please_select_pincode)
            // The dialog cannot be cancelled, so it closes only through OK, and OK always opens
            // the picker.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setNeutralButton(R.string.ok) { _, _ ->
                val intent = Intent(this, SelectPincode::class.java)
                Global.startActivityForResult(this, intent, 1001)
            }
            val alertDialog = alertDialogBuilder.create()
            // A failure to show the dialog is logged, and onCreate goes on to finish setting up
            // the screen.
            try {
                alertDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Takes the toolbar's child at index 2, so this depends on the toolbar's child order.
        // Tapping it opens the same picker with the same request code as the dialog.
        val location: View = toolbar[2]
        location.setOnClickListener(View.OnClickListener {
            val intent = Intent(this, SelectPincode::class.java)
            Global.startActivityForResult(this, intent, 1001)
        })

        // The version check runs only when a connection is present. Its answer arrives later in
        // onGetResponse.
        if (ConnectivityClass.isConnected(this))
            GooglePlayStoreAppVersionNameLoader(this, this).execute()
        // Larger toolbar title only in the "grocery_app" build flavor
        if (BuildConfig.FLAVOR == Flavors.UNIQUE_STORE) {
            // Casts the toolbar's first child to TextView. If any other view sits at that index,
            // the cast throws.
            val titleTextView: TextView = toolbar.getChildAt(0) as TextView
            titleTextView.textSize = 18F
        }
    }

    /**
     * Does nothing when no update is available. Otherwise it shows a warning dialog that cannot be
     * cancelled, so the user must pick update or cancel.
     */
    override fun onGetResponse(isUpdateAvailable: Boolean) {
        if (isUpdateAvailable) {
            val builder = LottieAlertDialog.Builder(this, DialogTypes.TYPE_WARNING)
                .setTitle(resources.getString(R.string.app_name))
                .setDescription(resources.getString(R.string.you_are_using_an_outdated_version_of_app_please_update_to_the_latest_version))
                .setPositiveText(resources.getString(R.string.update_now))
                .setNegativeText(resources.getString(R.string.cancel))
                .setPositiveListener { lottieAlertDialog ->
                    lottieAlertDialog.dismiss()
                    try {
                        // Opens the store listing through a market: URI. If no app can handle it,
                        // the exception is logged and the dialog is already gone.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.storeapp")))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .setNegativeListener { lottieAlertDialog ->
                    lottieAlertDialog.dismiss()
                    // Since exitOnDismiss is true, declining the update terminates the process at
                    // once.
                    if (exitOnDismiss) System.exit(0)
                }
            // Button and text colours are set only on API 24 and above. Older devices keep the
            // library's default colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPositiveButtonColor(Colors.getPrimaryColorDark(this))
                    .setNegativeButtonColor(Colors.getPrimaryColorDark(this))
                    .setPositiveTextColor(Color.WHITE)
                    .setNegativeTextColor(Color.WHITE)
            }
            val dialog = builder.build()
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Lets the controller handle Up first, opening the drawer on top-level destinations. The
        // super call runs only when the controller reports it could not navigate.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * Shows a progress dialog that cannot be cancelled while the short link is requested
     * asynchronously, then dismisses it on both success and failure. A failure is only logged, so
     * no share sheet appears.
     */
    private fun createLink() {
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.progress_dialog)
        customDialog.setCancelable(false)
        val window: Window? = customDialog.window
        // Throws if the dialog has no window. The transparent background leaves only the progress
        // layout visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        customDialog.show()
        Firebase.dynamicLinks.shortLinkAsync {
            link =
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.storeapp")
            domainUriPrefix = BuildConfig.DYNAMIC_LINK
        }.addOnSuccessListener { result ->
            customDialog.dismiss()
            share(result.shortLink.toString())
        }.addOnFailureListener { e ->
            customDialog.dismiss()
            e.printStackTrace()
        }
    }

    /**
     * trimIndent drops the leading blank line, so for an app name "Shop" the text becomes "Install
     * Shop App", a blank line, then the link. Any failure while building or launching the share is
     * logged.
     */
    fun share(link: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
            var shareMessage = "\nInstall ${resources.getString(R.string.app_name)} App\n\n"
            shareMessage += link
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())
            // The chooser lets the user pick the receiving app each time, titled "Share with".
            startActivity(Intent.createChooser(intent, "Share with"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
