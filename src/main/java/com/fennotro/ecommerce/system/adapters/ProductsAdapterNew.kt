/*
 * Shows a product list in a RecyclerView, with a spinner row for null entries, and lets the user
 * pick a size and change the cart quantity on each row. Binding turns a product's chosen size
 * entry into size, price, discount and offer text, and puts the details and offer ids into views
 * of the row. The add, remove and detail-page handlers read those ids back later. Cart taps go
 * through CartRequest with this adapter as the callback: onCartResponse fetches the new quantity
 * for a logged-in user, which arrives in onQuantityResponse, or simply redraws for a guest, whose
 * quantities come from AddToCartPref. Scrolling near the end asks the load-more listener for more
 * data, and no further request is made until setLoaded is called.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.ProductDetailActivity
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.requests.CartRequest
import com.fennotro.ecommerce.system.requests.CartResponse
import com.fennotro.ecommerce.system.requests.GetCartQuantity
import com.fennotro.ecommerce.system.requests.GetCartQuantityListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.skydoves.androidribbon.ShimmerRibbonView

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * resource is the product row layout and must contain every view id ProductViewHolder looks up,
 * because binding dereferences them with !!. recyclerView must already have a LinearLayoutManager,
 * since init casts to it.
 */
class ProductsAdapterNew(
	internal val context: Context,
	private val activity: Activity,
	private val resource: Int,
	private val list: ArrayList<Product>,
	private val recyclerView: RecyclerView,
): RecyclerView.Adapter<RecyclerView.ViewHolder>(), CartResponse, GetCartQuantityListener {

	/**
	 * May stay null; the scroll check still marks loading in that case.
	 */
	private var onLoadMoreListener: OnLoadMoreListener? = null
	/**
	 * True from a load-more trigger until setLoaded, and it blocks further triggers in that time.
	 */
	private var loading = false
	private var lastVisibleItem: Int = 0
	private var totalItemCount: Int = 0
	/**
	 * View type for null entries; product rows use 0.
	 */
	private val loadingViewType = 1
	private val visibleThreshold = 10
	// The size picked from each product's size menu, as product id to details id. A redraw (each
	// cart change redraws the list) may hand a product another holder, so the holder cannot keep it.
	private val pickedDetailsIds = HashMap<String, String>()

	/**
	 * Looks up each row view once per inflated row. A view missing from the layout stays null, and
	 * binding would then throw on its !!.
	 */
	class ProductViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
		var ribbonView: ShimmerRibbonView? = itemView.findViewById(com.fennotro.mykirana.R.id.ribbon_view)
		var sizeView: TextView? = itemView.findViewById(com.fennotro.mykirana.R.id.tvSize)
		var detailsLayout: LinearLayout? = itemView.findViewById(R.id.details_layout)
		var productImage: ImageView? = itemView.findViewById(com.fennotro.mykirana.R.id.ivProductImage)
		var productNameView: TextView? = itemView.findViewById(com.fennotro.mykirana.R.id.tvProductName)
		var rupeeSymbol: TextView? = itemView.findViewById(com.fennotro.mykirana.R.id.tvRupeeSymbol)
		var previousPriceView: TextView? = itemView.findViewById(com.fennotro.mykirana.R.id.tvAmountPrevious)
		var priceView: TextView? = itemView.findViewById(com.fennotro.mykirana.R.id.tvAmount)
		var addLayout: LinearLayout? = itemView.findViewById(R.id.add_layout)
		var countLayout: LinearLayout? = itemView.findViewById(R.id.count_layout)
		var removeButton: ImageButton? = itemView.findViewById(R.id.imgBtnRemove)
		var countView: TextView? = itemView.findViewById(R.id.tvCount)
		var addButton: ImageButton? = itemView.findViewById(R.id.imgBtnAdd)
		var productDetailsIdView: TextView? = itemView.findViewById(com.fennotro.mykirana.R.id.tvProductDetailsID)
		var quantityView: TextView? = itemView.findViewById(R.id.tvQuantity)
		var offerDetailsIdView: TextView? = itemView.findViewById(R.id.tvOfferDetailsID)
		var onOfferRibbon: ShimmerRibbonView? = itemView.findViewById(com.fennotro.mykirana.R.id.on_offer_view)
		var ratingLayout: LinearLayout? = itemView.findViewById(com.fennotro.mykirana.R.id.rating_layout)
		var ratingView: TextView? = itemView.findViewById(com.fennotro.mykirana.R.id.tvRating)
	}

	/**
	 * Row for null list entries; item_loading must contain progressBar1.
	 */
	class LoadingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
		val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar1)
	}

	init {
		// The cast throws if no LinearLayoutManager is set yet, so the manager must be attached
		// before the adapter is built.
		val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)

				totalItemCount = linearLayoutManager.itemCount
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()

				// Triggers when the end is within visibleThreshold rows. With 30 items and the
				// last visible position at 20, 30 <= 30 triggers; at position 19, 30 <= 29 does
				// not.
				if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
					if (onLoadMoreListener != null) onLoadMoreListener!!.onLoadMore()
					// Set even when no listener is attached, so the check stays off until
					// setLoaded.
					loading = true
				}
			}
		})
	}

	override fun getItemCount(): Int = list.size

	override fun getItemViewType(position: Int): Int {
		// A null entry gets the loading row; every other entry gets type 0.
		return if (list[position] == null) loadingViewType else 0
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is ProductViewHolder) {
			// Assigning replaces all paint flags with strike-through alone; these two views carry
			// the old price.
			holder.rupeeSymbol!!.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
			holder.previousPriceView!!.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

			// Set product image
			val image = list[position].image
			// An empty image path shows the placeholder instead of loading anything.
			if (image != "") {
				Global.loadImage(context, holder.productImage!!, image)
			} else {
				holder.productImage!!.setImageResource(R.drawable.image_placeholder_new)
			}

			// Rating
			val rating: String = list[position].avg_rating
			// A rating of "0" uses INVISIBLE, so the hidden block keeps its space.
			if (rating != "0") {
				holder.ratingLayout!!.visibility = View.VISIBLE
				holder.ratingView!!.text = rating
			} else {
				holder.ratingLayout!!.visibility = View.INVISIBLE
			}

			val productId = list[position].product_id
			val productDetailsList = list[position].details

			// The size last picked from the popup below is shown when the row is bound, else the
			// first size.
			if (productDetailsList.isNotEmpty()) {
				// A picked id that is no longer among this product's details falls back to the
				// first entry.
				val productDetails = productDetailsList.firstOrNull { it.product_details_id == pickedDetailsIds[productId] } ?: productDetailsList[0]

				// Set product details ID
				holder.productDetailsIdView!!.text = productDetails.product_details_id

				// Set cart quantity
				holder.quantityView!!.text = productDetails.cart_quantity.toString()

				// Set offer details ID
				var discountRate: BigDecimal
				// The offer id comes as the text "null" when there is no offer. An offer uses its
				// own rate, otherwise discount_rate applies. An unparsable rate counts as zero,
				// which shows the full price with no ribbon.
				if (productDetails.offer_details_id != "null") {
					holder.onOfferRibbon!!.visibility = View.VISIBLE
					holder.offerDetailsIdView!!.text = productDetails.offer_details_id
					discountRate = try {
						BigDecimal(productDetails.offer_discount_rate)
					} catch (e: Exception) {
						BigDecimal.ZERO
					}
				} else {
					holder.onOfferRibbon!!.visibility = View.GONE
					// "0" is the offer id the cart handlers send when there is no offer.
					holder.offerDetailsIdView!!.text = "0"
					discountRate = try {
						BigDecimal(productDetails.discount_rate)
					} catch (e: Exception) {
						BigDecimal.ZERO
					}
				}

				// Set product size
				var productSize = try {
					BigDecimal(productDetails.size)
				} catch (e: Exception) {
					BigDecimal.ZERO
				}
				val sizeText = buildString {
					// stripTrailingZeros with toPlainString turns "500.00" into "500" and keeps
					// 1000 from printing as 1E+3.
					append(productSize.stripTrailingZeros().toPlainString())
					append(" ")
					append(MeasurementUnits.getShortName(productDetails.unit_name))
				}
				holder.sizeView!!.text = sizeText

				// Set product price
				val price = try {
					BigDecimal(productDetails.unit_price)
				} catch (e: Exception) {
					BigDecimal.ZERO
				}

				// Set price
				if (discountRate > BigDecimal.ZERO) {
					holder.ribbonView!!.visibility = View.VISIBLE
					holder.ribbonView!!.ribbon.text = "${discountRate.stripTrailingZeros().toPlainString()} % OFF"
					holder.rupeeSymbol!!.visibility = View.VISIBLE
					holder.previousPriceView!!.visibility = View.VISIBLE
					holder.previousPriceView!!.text = price.stripTrailingZeros().toPlainString()
					// Percent off, rounded half-up to whole units. Price 199 at 15 gives 199 -
					// 29.85 = 169.15, shown as 169, while the struck-through old price stays
					// unrounded. Dividing by 100 always terminates, so divide needs no rounding
					// mode.
					val discountedPrice = price.subtract(discountRate.multiply(price).divide(BigDecimal(100))).setScale(0, RoundingMode.HALF_UP)
					holder.priceView!!.text = discountedPrice.toPlainString()
				} else {
					holder.ribbonView!!.visibility = View.INVISIBLE
					holder.rupeeSymbol!!.visibility = View.GONE
					holder.previousPriceView!!.visibility = View.GONE
					holder.priceView!!.text = price.stripTrailingZeros().toPlainString()
				}
			} else {
				// Nothing of the product a recycled row showed before may stay.
				holder.ribbonView!!.visibility = View.INVISIBLE
				holder.sizeView!!.visibility = View.VISIBLE
				holder.productDetailsIdView!!.text = ""
				// A quantity of "0" makes the quantity block below show the add button for a
				// logged-in user.
				holder.quantityView!!.text = "0"
				holder.onOfferRibbon!!.visibility = View.GONE
				holder.offerDetailsIdView!!.text = "0"
				holder.sizeView!!.text = ""
				holder.rupeeSymbol!!.visibility = View.GONE
				holder.previousPriceView!!.visibility = View.GONE
				holder.priceView!!.text = ""
			}

			// Set product name
			val productName = list[position].product_name
			holder.productNameView!!.text = productName

			// Product size options menu
			holder.sizeView!!.setOnClickListener {
				val popupMenu = PopupMenu(context, holder.sizeView)
				// Each size becomes a menu item whose order is its index in the details list, so
				// the click handler maps back to the entry through item.order.
				for ((index, productDetails) in productDetailsList.withIndex()) {
					var productSize = try {
						BigDecimal(productDetails.size)
					} catch (e: Exception) {
						BigDecimal.ZERO
					}
					val sizeText = buildString {
						append(productSize.stripTrailingZeros().toPlainString())
						append(" ")
						append(MeasurementUnits.getShortName(productDetails.unit_name))
					}
					// The item id is the details id as an int, so details ids must be whole
					// numbers or toInt throws.
					popupMenu.menu.add(0, productDetails.product_details_id.toInt(), index, sizeText)
				}

				// Redraws only this holder with the picked entry, repeating the binding steps
				// above. It records the pick so later binds of this product keep it.
				// productDetailsList and position are the values captured when the row was bound.
				popupMenu.setOnMenuItemClickListener { item ->
					val productDetails = productDetailsList[item.order]
					pickedDetailsIds[productId] = productDetails.product_details_id

					// Set product details ID
					holder.productDetailsIdView!!.text = productDetails.product_details_id

					// Set cart quantity
					holder.quantityView!!.text = productDetails.cart_quantity.toString()

					// Set offer details ID
					var discountRate: BigDecimal
					if (productDetails.offer_details_id != "null") {
						holder.onOfferRibbon!!.visibility = View.VISIBLE
						holder.offerDetailsIdView!!.text = productDetails.offer_details_id
						discountRate = try {
							BigDecimal(productDetails.offer_discount_rate)
						} catch (e: Exception) {
							BigDecimal.ZERO
						}
					} else {
						holder.onOfferRibbon!!.visibility = View.GONE
						holder.offerDetailsIdView!!.text = "0"
						discountRate = try {
							BigDecimal(productDetails.discount_rate)
						} catch (e: Exception) {
							BigDecimal.ZERO
						}
					}

					// Set product size
					var productSize = try {
						BigDecimal(productDetails.size)
					} catch (e: Exception) {
						BigDecimal.ZERO
					}
					val sizeText = buildString {
						append(productSize.stripTrailingZeros().toPlainString())
						append(" ")
						append(MeasurementUnits.getShortName(productDetails.unit_name))
					}
					holder.sizeView!!.text = sizeText

					// Set product price
					val price = try {
						BigDecimal(productDetails.unit_price)
					} catch (e: Exception) {
						BigDecimal.ZERO
					}

					// Set price
					if (discountRate > BigDecimal.ZERO) {
						holder.ribbonView!!.visibility = View.VISIBLE
						holder.ribbonView!!.ribbon.text = "${discountRate.stripTrailingZeros().toPlainString()} % OFF"
						holder.rupeeSymbol!!.visibility = View.VISIBLE
						holder.previousPriceView!!.visibility = View.VISIBLE
						holder.previousPriceView!!.text = price.stripTrailingZeros().toPlainString()
						val discountedPrice = price.subtract(discountRate.multiply(price).divide(BigDecimal(100))).setScale(0, RoundingMode.HALF_UP)
						holder.priceView!!.text = discountedPrice.toPlainString()
					} else {
						holder.ribbonView!!.visibility = View.INVISIBLE
						holder.rupeeSymbol!!.visibility = View.GONE
						holder.previousPriceView!!.visibility = View.GONE
						holder.priceView!!.text = price.stripTrailingZeros().toPlainString()
					}

					// Same add-or-count choice as at the end of binding, now using the quantity of
					// the picked size.
					if (Global.isLogin(context)) {
						val quantity = try {
							holder.quantityView!!.text.toString().trim().toInt()
						} catch (e: Exception) {
							0
						}

						if (quantity > 0) {
							holder.addLayout!!.visibility = View.INVISIBLE
							holder.countLayout!!.visibility = View.VISIBLE
							// Positions are recorded, not sizes, so the entry covers whichever
							// size the row shows.
							count_layout_indexes.add(position)
							holder.countView!!.text = quantity.toString()
						} else {
							holder.addLayout!!.visibility = View.VISIBLE
							holder.countLayout!!.visibility = View.INVISIBLE
							count_layout_indexes.remove(position)
							holder.countView!!.text = "1"
						}
					} else {
						val pref = AddToCartPref(context)
						// A guest's cart is kept in AddToCartPref under the details id, and an
						// empty string means that size is not in it.
						val qty = pref.getQuantity(holder.productDetailsIdView!!.text.toString().trim())

						if (qty != "") {
							holder.addLayout!!.visibility = View.INVISIBLE
							holder.countLayout!!.visibility = View.VISIBLE
							count_layout_indexes.add(position)
							holder.countView!!.text = qty
						} else {
							holder.addLayout!!.visibility = View.VISIBLE
							holder.countLayout!!.visibility = View.INVISIBLE
							count_layout_indexes.remove(position)
							holder.countView!!.text = "1"
						}
					}
					true
				}
				popupMenu.show()
			}

			// Switches to the count controls at once, before the server answers, and asks
			// addToCart for quantity 1 with this adapter as the CartResponse.
			holder.addLayout!!.setOnClickListener {
				holder.addLayout!!.visibility = View.INVISIBLE
				holder.countLayout!!.visibility = View.VISIBLE
				count_layout_indexes.add(position)

				CartRequest.addToCart(context, activity,
					holder.productDetailsIdView!!.text.toString().trim(),
					holder.offerDetailsIdView!!.text.toString().trim(),
					"1", this,false)
			}

			// The quantity block below sets these same two views again, so its result is what the
			// row finally shows.
			if (count_layout_indexes.contains(position)) {
				holder.addLayout!!.visibility = View.INVISIBLE
				holder.countLayout!!.visibility = View.VISIBLE
			} else {
				holder.addLayout!!.visibility = View.VISIBLE
				holder.countLayout!!.visibility = View.INVISIBLE
			}

			// A new listener on each bind ties the buttons to this holder: kind 0 adds and kind 1
			// removes.
			holder.addButton!!.setOnClickListener(QuantityClickListener(0, this, holder))
			holder.removeButton!!.setOnClickListener(QuantityClickListener(1, this, holder))

			holder.detailsLayout!!.setOnClickListener {
				// Redirect to product details page
				val intent = Intent(context, ProductDetailActivity::class.java)
				// The detail page receives the product id and the name as shown in the row.
				intent.putExtra("ProductID", productId)
				intent.putExtra("ProductName", holder.productNameView!!.text.toString().trim())
				Global.startActivity(context, activity, intent)
			}

			// For a logged-in user the quantity is the bound entry's cart_quantity, read back from
			// quantityView. Zero or unparsable text shows the add button and resets the counter to
			// 1.
			if (Global.isLogin(context)) {
				val quantity = try {
					holder.quantityView!!.text.toString().trim().toInt()
				} catch (e: Exception) {
					0
				}

				if (quantity > 0) {
					holder.addLayout!!.visibility = View.INVISIBLE
					holder.countLayout!!.visibility = View.VISIBLE
					count_layout_indexes.add(position)
					holder.countView!!.text = quantity.toString()
				} else {
					holder.addLayout!!.visibility = View.VISIBLE
					holder.countLayout!!.visibility = View.INVISIBLE
					count_layout_indexes.remove(position)
					holder.countView!!.text = "1"
				}
			} else {
				val pref = AddToCartPref(context)
				// For a guest the stored quantity string is shown as is, and any non-empty value
				// counts as being in the cart.
				val quantity = pref.getQuantity(holder.productDetailsIdView!!.text.toString().trim())

				if (quantity != "") {
					holder.addLayout!!.visibility = View.INVISIBLE
					holder.countLayout!!.visibility = View.VISIBLE
					count_layout_indexes.add(position)
					holder.countView!!.text = quantity
				} else {
					holder.addLayout!!.visibility = View.VISIBLE
					holder.countLayout!!.visibility = View.INVISIBLE
					count_layout_indexes.remove(position)
					holder.countView!!.text = "1"
				}
			}

		} else if (holder is LoadingViewHolder) {
			holder.progressBar.isIndeterminate = true
		}
	}

	override fun onCartResponse(status: Boolean, product_details_id: String) {
		// Only a successful change acts; after a failure the row keeps whatever the click showed
		// until the next redraw.
		if (status) {
			// Makes the activity rebuild its options menu.
			activity.invalidateOptionsMenu()

			if (Global.isLogin(context)) {
				// The reply arrives in onQuantityResponse, which writes the quantity into the list
				// and redraws.
				GetCartQuantity(
					context, activity,
					URLPaths.PRODUCT_CART_QUANTITY,
					product_details_id,
					this, true
				).sendRequest()
			} else {
				// A guest needs no request, because binding reads quantities straight from
				// AddToCartPref.
				notifyDataSetChanged()
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return if (viewType == loadingViewType) {
			// Both row types are inflated with the activity's inflater; product rows use the
			// resource passed to the constructor.
			val view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false)
			LoadingViewHolder(view)
		} else {
			val view =
				LayoutInflater.from(activity).inflate(resource, parent, false)
			ProductViewHolder(view)
		}
	}

	override fun onQuantityResponse(product_details_id: String, quantity: Int) {
		// Writes the server's quantity into every details entry with this id and redraws. break
		// leaves only the inner loop, so other products are still scanned, and each further match
		// redraws again.
		for (i in 0..<list.size) {
			val product = list[i]
			val productDetailsList = product.details
			for (j in 0..<productDetailsList.size) {
				val productDetails = productDetailsList[j]
				if (productDetails.product_details_id == product_details_id) {
					productDetails.cart_quantity = quantity
					productDetailsList[j] = productDetails
					product.details = productDetailsList
					list[i] = product
					notifyDataSetChanged() // Notify the adapter about the change
					break
				}
			}
		}
	}

	/**
	 * Positions whose row shows the count controls. Binding, the size popup and the add click fill
	 * and empty it.
	 */
	val count_layout_indexes = ArrayList<Int>()

	/**
	 * Sends the counter's value plus or minus one as the new cart quantity, not a step, and the
	 * reply goes to the adapter's onCartResponse.
	 */
	class QuantityClickListener(
		private val kind: Int,
		private val adapter: ProductsAdapterNew,
		private val holder: ProductViewHolder,
	): View.OnClickListener {
		override fun onClick(view: View?) {
			// An unparsable counter counts as 0, so add then asks for quantity 1.
			val count = try {
				holder.countView!!.text.toString().trim().toInt()
			} catch (e: Exception) {
				0
			}
			if (kind == 0) {
				CartRequest.addToCart(
					adapter.context, adapter.activity,
					holder.productDetailsIdView!!.text.toString().trim(),
					holder.offerDetailsIdView!!.text.toString().trim(),
					(count + 1).toString(), adapter,false
				)
			} else if (kind == 1) {
				// Remove never goes below 1: at count 1 nothing is sent.
				if (count > 1) {
					CartRequest.removeFromCart(
						adapter.context, adapter.activity,
						holder.productDetailsIdView!!.text.toString().trim(),
						holder.offerDetailsIdView!!.text.toString().trim(),
						(count - 1).toString(), adapter,false
					)
				}
			} else {
				throw NullPointerException()
			}
		}
	}

	/**
	 * Call after new items have arrived, so the scroll check can trigger the next load.
	 */
	fun setLoaded() {
		loading = false
	}

	fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener?) {
		onLoadMoreListener = mOnLoadMoreListener
	}
}
