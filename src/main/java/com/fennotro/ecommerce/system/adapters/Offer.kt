/*
 * Carries an offer's id, name, banner and detail entries, and implements Serializable.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable
import java.util.ArrayList

data class Offer (val offer_id : String, val offer_name : String, val offer_details: ArrayList<OfferDetails>, val offer_banner : String) :
    Serializable
