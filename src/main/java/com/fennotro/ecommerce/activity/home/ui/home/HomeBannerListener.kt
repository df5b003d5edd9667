/*
 * Fills each page of a home-screen banner carousel from a list of banners. For the page's position
 * it loads the banner image, or a placeholder when the image string is empty. A tap on the image
 * opens the banner screen with the banner's type and id as extras.
 */
package com.fennotro.ecommerce.activity.home.ui.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.jama.carouselview.CarouselView
import com.jama.carouselview.CarouselViewListener
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.BannerActivityNew
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Banner

class HomeBannerListener(private val carouselView: CarouselView, private val fragment: HomeFragment, private val list: ArrayList<Banner>) : CarouselViewListener {
    override fun onBindView(view: View, position: Int) {
        // position indexes list directly, so the carousel must never ask for a page beyond
        // list.size - 1.
        val id = list[position].banner_id
        val bannerImage = list[position].banner_image
        val type = list[position].type

        val imageView = view.findViewById<ImageView>(R.id.slider_image)
        if (bannerImage != "") {
            Global.loadImage(fragment.requireContext(), imageView, bannerImage)
        } else {
            imageView.setImageResource(R.drawable.image_placeholder_new)
        }
        // id and type are captured when the page is bound, so a tap sends the values read at bind
        // time.
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(carouselView.context, BannerActivityNew::class.java)
                intent.putExtra("type", type)
                intent.putExtra("id", id)
                Global.startActivity(fragment.requireContext(), fragment.requireActivity(), intent)
            }
        })
    }
}
