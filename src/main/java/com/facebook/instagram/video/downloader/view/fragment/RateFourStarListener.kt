/*
 * Click listener that picks a four-star rating. Stars one to four get the yellow drawable and star
 * five the plain one, then the rate button is enabled and 4 is written into the IntRef.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.facebook.instagram.video.downloader.R
import kotlin.jvm.internal.Ref

class RateFourStarListener(
    private val star1: ImageView,
    private val star2: ImageView,
    private val star3: ImageView,
    private val star4: ImageView,
    private val star5: ImageView,
    private val rateButton: Button,
    private val rating: Ref.IntRef
) : View.OnClickListener {
    override fun onClick(v: View?) {
        star1.setImageResource(R.drawable.yellow_star)
        star2.setImageResource(R.drawable.yellow_star)
        star3.setImageResource(R.drawable.yellow_star)
        star4.setImageResource(R.drawable.yellow_star)
        star5.setImageResource(R.drawable.star)

        rateButton.isEnabled = true
        // The IntRef passes the choice back to the code that built the listener; a later click on
        // another star overwrites it.
        rating.element = 4
    }
}
