/*
 * This is an empty open base activity that adds nothing to AppCompatActivity.
 */
package com.fennotro.ecommerce.activity

import androidx.appcompat.app.AppCompatActivity

open class SlideActivity : AppCompatActivity() { }
