/*
 * Turns an optional AppCustomizationBean into concrete visuals: colours, drawables, corner radii,
 * and a background or logo loaded with Picasso. Most drawable getters use the same rule. When the
 * bean is present, fontColor is compared exactly against "#000000" or "#FFFFFF" to pick a black or
 * white resource, and iconShape against "Round" or "Square" to pick a shape. Most unmatched values
 * and a null bean fall back to a white or square resource. Colour getters start from a resource
 * colour and replace it only when the bean's string parses. Most functions dereference the context
 * with !!, so callers must pass a non-null one.
 */
@file:JvmName("AppCustomizationUtils")

package com.jalnetro.jalnetro.other

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * These strings are compared with plain String equality, so matching is case-sensitive: "#ffffff"
 * or "round" match nothing and take the fallback branches.
 */
private const val WHITE_COLOR = "#FFFFFF"
private const val BLACK_COLOR = "#000000"
private const val ROUND_STRING = "Round"
private const val SQUARE_STRING = "Square"

/**
 * Corner radii in dp, turned into pixels by getRadius through convertDipToPixels.
 */
private const val DEFAULT_RADIUS_DIPS = 5.0f
private const val ROUND_RADIUS_DIPS = 25.0f
private const val SQUARE_RADIUS_DIPS = 10.0f

/**
 * Builds a two-stop gradient running from top-left to bottom-right. The bean and both stop strings
 * must be non-null, or the !! operators throw. A stop that Color.parseColor rejects throws
 * IllegalArgumentException. implementBackground checks both stops before calling this. A corner
 * radius of 0 keeps the edges square.
 */
fun createGradient(appCustomizationBean: AppCustomizationBean?): GradientDrawable {
    val gradient = GradientDrawable(
        GradientDrawable.Orientation.TL_BR, intArrayOf(
            Color.parseColor(appCustomizationBean!!.backgroundGradientFirst!!), Color.parseColor(
                appCustomizationBean.backgroundGradientSecond!!
            )
        )
    )
    gradient.cornerRadius = 0f
    return gradient
}

/**
 * Changes the given drawable in place and returns that same instance. "Lighten" and "Darken"
 * (exact, case-sensitive) each apply a colour resource with SRC_ATOP. SRC_ATOP paints only over
 * the drawable's existing pixels, so transparent areas stay transparent. A null context, a null
 * bean or any other filter value returns the drawable untouched.
 */
fun createDrawableOpacity(
    context: Context?,
    drawable: Drawable,
    appCustomizationBean: AppCustomizationBean?
): Drawable {
    if (appCustomizationBean != null && context != null) {
        if (appCustomizationBean.backgroundFilter == "Lighten") {
            drawable.setColorFilter(
                ContextCompat.getColor(context, R.color.white_90_opacity),
                PorterDuff.Mode.SRC_ATOP
            )
        } else if (appCustomizationBean.backgroundFilter == "Darken") {
            drawable.setColorFilter(
                ContextCompat.getColor(context, R.color.black_80_opacity),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    return drawable
}

/**
 * Sets the view's background from the bean. An image URL takes priority over the gradient. The
 * gradient is used only when both stops are present. If neither is set, or the context or bean is
 * null, the background is left as it is. The view must be non-null whenever an image or gradient
 * is supplied.
 */
fun implementBackground(context: Context?, appCustomizationBean: AppCustomizationBean?, view: View?) {
    if (context != null && appCustomizationBean != null) {
        if (appCustomizationBean.backgroundImage != null) {
            val backgroundTarget = object : Target {
                // Runs once Picasso has decoded the image. It wraps the bitmap with the context's
                // resources so density scaling applies, then passes it through the Lighten/Darken
                // filter before assigning it.
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    val bitmapDrawable = BitmapDrawable(context.resources, bitmap)
                    view!!.background = createDrawableOpacity(context, bitmapDrawable, appCustomizationBean)
                }

                // A failed load is ignored, so the view keeps whatever background it had before.
                override fun onBitmapFailed(e: java.lang.Exception, errorDrawable: Drawable?) {

                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }
            }
            // The load is asynchronous and the background changes only later, in onBitmapLoaded.
            // Storing the target in the view's tag replaces any tag the view already carried.
            Picasso.get().load(appCustomizationBean.backgroundImage).into(backgroundTarget)
            // Keeps a strong reference to the target while the image loads
            view!!.tag = backgroundTarget
        } else if (appCustomizationBean.backgroundGradientFirst != null && appCustomizationBean.backgroundGradientSecond != null) {
            // Both stops were checked just above, so the !! operators inside createGradient cannot
            // fail here. An unparseable colour string can still throw.
            view!!.background = createGradient(appCustomizationBean)
        }
    }
}

/**
 * Loads homeScreenLogo into the ImageView. If the bean has no logo, the view keeps its current
 * image.
 */
fun implementLogo(context: Context?, appCustomizationBean: AppCustomizationBean?,
                  imageView: ImageView?) {
    if (context != null && appCustomizationBean != null) {
        if (appCustomizationBean.homeScreenLogo != null) {
            Picasso.get().load(appCustomizationBean.homeScreenLogo).into(imageView, object : Callback {
                override fun onSuccess() {

                }

                // On a failed download the launcher icon is shown instead, so imageView must be
                // non-null.
                override fun onError(e: Exception) {
                    imageView!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_launcher))
                }
            })
        }
    }
}

/**
 * Starts from default_banner_colour and replaces it with offerBannerColor only when
 * Color.parseColor accepts it. For example, "#FF0000" gives opaque red. "#12AB" throws, the
 * exception is swallowed and the default stays.
 */
fun getBannerColor(context: Context?, appCustomizationBean: AppCustomizationBean?): Int {
    var color = ContextCompat.getColor(context!!, R.color.default_banner_colour)

    appCustomizationBean?.offerBannerColor?.let {
        try {
            color = Color.parseColor(it)
        } catch (ignored: Exception) {
        }

    }

    return color
}

/**
 * Picks a collection button by shape, then by font colour. Round with black or white gives the
 * matching round drawable. Round with any other colour falls back to the square white one, not a
 * round one. Square maps black or white to the matching square drawable. An unknown shape or a
 * null bean gives square white. For example, "Round" with "#ffffff" gives square white, because
 * the colour check is case-sensitive.
 */
fun getCollectionButton(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable {
    if (appCustomizationBean != null) {
        return if (isRoundIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_round_black_collection_btn)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_round_white_collection_btn)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_collection_btn)!!
            }
        } else if (isSquareIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_black_collection_btn)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_collection_btn)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_collection_btn)!!
            }
        } else {
            ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_collection_btn)!!
        }

    }

    return ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_collection_btn)!!
}

/**
 * Uses the same decision table as getCollectionButton, with the delivery-button drawables.
 */
fun getDeliveryButton(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable {
    if (appCustomizationBean != null) {
        return if (isRoundIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_round_black_delivery_btn)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_round_white_delivery_btn)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_delivery_btn)!!
            }
        } else if (isSquareIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_black_delivery_btn)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_delivery_btn)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_delivery_btn)!!
            }
        } else {
            ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_delivery_btn)!!
        }

    }

    return ContextCompat.getDrawable(context!!, R.drawable.custom_square_white_delivery_btn)!!
}

/**
 * Always returns the same white arrow resource. For a black font it is tinted black with SRC_ATOP.
 * A null context gives null.
 */
fun getSeeMenuArrow(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable? {
    if (appCustomizationBean != null) {
        val drawable: Drawable?
        if (isBlackColor(appCustomizationBean)) {
            drawable = if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_arrow_white_right) else null
            drawable?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        } else {
            drawable = if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_arrow_white_right) else null
        }
        return drawable
    } else {
        return if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_arrow_white_right) else null
    }
}

/**
 * Uses the same decision table as getCollectionButton with menu icons. A null context is tolerated
 * only on the fallback paths (unknown shape or null bean), which then return null. The round and
 * square branches require a context.
 */
fun getSeeMenuButton(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable? {
    if (appCustomizationBean != null) {
        return if (isRoundIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_menu_round_black)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_menu_round_white)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.ic_menu_square_white)!!
            }
        } else if (isSquareIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_menu_square_black)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_menu_square_white)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.ic_menu_square_white)!!
            }
        } else {
            if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_menu_square_white) else null
        }
    } else {
        return if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_menu_square_white) else null
    }
}

/**
 * Ignores iconShape. Only a black font selects the black reorder background, and everything else,
 * including a null bean, gives the white one. A null context gives null.
 */
fun getReorderBackground(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable? {
    if (appCustomizationBean != null) {
        return if (isBlackColor(appCustomizationBean)) {
            if (context != null) ContextCompat.getDrawable(context, R.drawable.custom_black_reorder_background) else null
        } else {
            if (context != null) ContextCompat.getDrawable(context, R.drawable.custom_white_reorder_background) else null
        }
    } else {
        return if (context != null) ContextCompat.getDrawable(context, R.drawable.custom_white_reorder_background) else null
    }
}

/**
 * Uses the same black-versus-anything-else rule as getReorderBackground, choosing between the two
 * thunderbolt icons.
 */
fun getReorderThunderboltIcon(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable? {
    if (appCustomizationBean != null) {
        return if (isBlackColor(appCustomizationBean)) {
            if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_black_thunderbolt_icon) else null
        } else {
            if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_white_thunderbolt_icon) else null
        }
    } else {
        return if (context != null) ContextCompat.getDrawable(context, R.drawable.ic_white_thunderbolt_icon) else null
    }
}

/**
 * Ignores shape: only a black font gives the black clock, and every other case gives white. A
 * context is required.
 */
fun getClockIcon(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable {
    if (appCustomizationBean != null) {
        return when {
            isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_clock_black)!!
            isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_clock_white)!!
            else -> ContextCompat.getDrawable(context!!, R.drawable.ic_clock_white)!!
        }
    } else {
        return ContextCompat.getDrawable(context!!, R.drawable.ic_clock_white)!!
    }
}

/**
 * Uses the same rule as getClockIcon, with the bike icons.
 */
fun getBikeIcon(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable {
    if (appCustomizationBean != null) {
        return when {
            isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_bike_black)!!
            isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_bike_white)!!
            else -> ContextCompat.getDrawable(context!!, R.drawable.ic_bike_white)!!
        }
    } else {
        return ContextCompat.getDrawable(context!!, R.drawable.ic_bike_white)!!
    }
}

/**
 * Returns false when fontColor is null, so a missing colour always takes a fallback branch.
 */
private fun isBlackColor(appCustomizationBean: AppCustomizationBean): Boolean {
    return appCustomizationBean.fontColor == BLACK_COLOR
}

private fun isWhiteColor(appCustomizationBean: AppCustomizationBean): Boolean {
    return appCustomizationBean.fontColor == WHITE_COLOR
}

/**
 * Returns false for a null iconShape, so callers treat a missing shape as unknown.
 */
private fun isRoundIcons(appCustomizationBean: AppCustomizationBean): Boolean {
    return appCustomizationBean.iconShape == ROUND_STRING
}

private fun isSquareIcons(appCustomizationBean: AppCustomizationBean): Boolean {
    return appCustomizationBean.iconShape == SQUARE_STRING
}

/**
 * Returns the parsed fontColor when it is present and valid. Otherwise it returns the
 * iwaiter_white resource. That includes an unparseable string, because the early return inside let
 * hands back the unchanged default.
 */
fun getTextColor(context: Context?, appCustomizationBean: AppCustomizationBean?): Int {
    var textColor = ContextCompat.getColor(context!!, R.color.iwaiter_white)

    appCustomizationBean?.fontColor?.let {
        try {
            textColor = Color.parseColor(it)
        } catch (ignored: Exception) {
        }

        return textColor
    }

    return ContextCompat.getColor(context, R.color.iwaiter_white)
}

/**
 * Uses the first gradient stop as a single solid colour, falling back to main_menu_color when the
 * stop is missing or unparseable.
 */
fun getTopCustomizationColor(context: Context?, appCustomizationBean: AppCustomizationBean?): Int {
    var color = ContextCompat.getColor(context!!, R.color.main_menu_color)

    appCustomizationBean?.backgroundGradientFirst?.let {
        try {
            color = Color.parseColor(it)
        } catch (ignored: Exception) {
        }

    }

    return color
}

/**
 * Reads the same first gradient stop as getTopCustomizationColor and differs only in the default
 * resource.
 */
fun getOrderFromColor(context: Context?, appCustomizationBean: AppCustomizationBean?): Int {
    var color = ContextCompat.getColor(context!!, R.color.new_order_need_more_items)

    appCustomizationBean?.backgroundGradientFirst?.let {
        try {
            color = Color.parseColor(it)
        } catch (ignored: Exception) {
        }

    }

    return color
}

/**
 * Also requires fontColor to be non-null before looking at the shape. Round shapes use the 25dip
 * drawables and square shapes the 10dip ones. Square with a colour that is neither black nor white
 * falls back to white 25dip, not 10dip.
 */
fun getContinueBackground(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable {
    if (appCustomizationBean != null && appCustomizationBean.fontColor != null) {
        return if (isRoundIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_black_25dip)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_white_25dip)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_white_25dip)!!
            }
        } else if (isSquareIcons(appCustomizationBean)) {
            when {
                isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_black_10dip)!!
                isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_white_10dip)!!
                else -> ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_white_25dip)!!
            }
        } else {
            ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_white_25dip)!!
        }

    }

    return ContextCompat.getDrawable(context!!, R.drawable.custom_continue_btn_white_25dip)!!
}

/**
 * Maps "Round" to 25dp, "Square" to 10dp, and anything else or a null bean to 5dp, each converted
 * to pixels. At density 2.0, Round gives 25 * 2 + 0.5 = 50.5.
 */
fun getRadius(context: Context?, appCustomizationBean: AppCustomizationBean?): Float {
    return if (appCustomizationBean != null) {
        if (isRoundIcons(appCustomizationBean)) {
            convertDipToPixels(ROUND_RADIUS_DIPS, context!!)
        } else if (isSquareIcons(appCustomizationBean)) {
            convertDipToPixels(SQUARE_RADIUS_DIPS, context!!)
        } else {
            convertDipToPixels(DEFAULT_RADIUS_DIPS, context!!)
        }
    } else {
        convertDipToPixels(DEFAULT_RADIUS_DIPS, context!!)
    }
}

/**
 * Multiplies by the display density and adds 0.5. The result stays a Float and is not truncated,
 * so 10dp at density 3.0 returns 30.5, not 30.
 */
private fun convertDipToPixels(dips: Float, context: Context): Float {
    val dm = context.resources.displayMetrics
    return dips * dm.density + 0.5f
}

/**
 * Checks white before black, though the two cannot both match. Any other value or a null bean
 * gives the white basket.
 */
fun getBasketImage(context: Context?, appCustomizationBean: AppCustomizationBean?): Drawable {
    if (appCustomizationBean != null) {
        return when {
            isWhiteColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_bottom_basket_separate_white)!!
            isBlackColor(appCustomizationBean) -> ContextCompat.getDrawable(context!!, R.drawable.ic_bottom_basket_separate_black)!!
            else -> ContextCompat.getDrawable(context!!, R.drawable.ic_bottom_basket_separate_white)!!
        }
    }


    return ContextCompat.getDrawable(context!!, R.drawable.ic_bottom_basket_separate_white)!!
}

/**
 * Runs only on Lollipop or later, where buttonTintList exists, and only with a non-null context.
 * The first state spec (-state_enabled) matches disabled buttons and tints them white. Enabled
 * buttons take getTopCustomizationColor, which is main_menu_color when the bean is null.
 * invalidate forces a redraw with the new tint.
 */
fun setupCustomCheckRadioButton(context: Context?, radioButton: RadioButton, appCustomizationBean: AppCustomizationBean?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
        val colorStateList = ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(Color.WHITE, getTopCustomizationColor(context, appCustomizationBean))
        )
        radioButton.buttonTintList = colorStateList
        radioButton.invalidate()
    }
}
