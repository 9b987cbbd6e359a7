/*
 * Shows one selectable card for either delivery or collection, with a checked look and an
 * unchecked look. initOrderingView sets the label and icon and records which kind of card it is.
 * initPressedState shows a green checkmark on a flat card, and initUnPressedState shows the card's
 * own icon with black text on a raised card. initUnPressedState chooses the icon from the stored
 * isDelivery, so initOrderingView must run first or the collection icon is shown.
 */
package com.jalnetro.jalnetro.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.R

class CustomOrderingMethodView: LinearLayout {
    /**
     * Defaults to false, so the card counts as collection until initOrderingView runs.
     */
    private var isDelivery: Boolean = false
    private lateinit var containerCv: CardView
    private lateinit var orderTypeIv: ImageView
    private lateinit var orderTypeNameTv: CustomTextView
    private lateinit var orderDividerView: View
    /**
     * initPressedState sets this to true and initUnPressedState sets it to false; initOrderingView
     * changes it only through initPressedState.
     */
    var isChecked: Boolean = false

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.ordering_method_view, this)

        containerCv = findViewById(R.id.container_cv)
        orderTypeIv = findViewById(R.id.order_type_iv)
        orderTypeNameTv = findViewById(R.id.order_type_name_tv)
        orderDividerView = findViewById(R.id.order_divider_view)
    }

    /**
     * With isPressed false, only the label and icon change; text colour, divider colour, elevation
     * and isChecked keep their current values.
     */
    fun initOrderingView(isDelivery: Boolean, isPressed:Boolean) {
        this.isDelivery = isDelivery
        when(isDelivery) {
            true -> initDeliveryOrderingView()
            false -> initCollectionOrderingView()
        }

        // Runs after the delivery or collection icon is set, so a pressed card shows the
        // checkmark.
        if (isPressed) {
            initPressedState()
        }
    }

    fun initPressedState() {
        isChecked = true
        orderTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_green_checkmark))
        orderTypeNameTv.setTextColor(ContextCompat.getColor(context, R.color.iwaiter_green))
        orderDividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.iwaiter_green))
        // Elevation 0 flattens the checked card, against 20 when unchecked, so the selected option
        // looks pressed in.
        containerCv.cardElevation = 0f
    }

    fun initUnPressedState() {
        isChecked = false
        if (isDelivery) {
            orderTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delivery_in_basket))
        } else {
            orderTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_collection_in_basket))
        }


        orderTypeNameTv.setTextColor(ContextCompat.getColor(context, R.color.iwaiter_black))
        orderDividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.iwaiter_dark_grey))
        containerCv.cardElevation = 20f
    }


    private fun initDeliveryOrderingView() {
        orderTypeNameTv.text = context.getText(R.string.delivery_caps)
        orderTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delivery_in_basket))
    }

    private fun initCollectionOrderingView() {
        orderTypeNameTv.text = context.getText(R.string.collection_caps)
        orderTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_collection_in_basket))
    }

}
