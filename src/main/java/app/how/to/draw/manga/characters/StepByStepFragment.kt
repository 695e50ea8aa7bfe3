/*
 * Pages through a folder of step images: a local show function clamps the requested step and
 * decodes that image from assets into one ImageView, and Previous and Next call it one step back
 * or on.
 */
package app.how.to.draw.manga.characters

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Argument "path_images", an asset folder of step images, shown one at a time in name order.
 */
class StepByStepFragment : Fragment() {

    /**
     * Kept on the fragment, so a rebuilt view reopens the last step.
     */
    private var step = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        val path = arguments!!.getString("path_images")!!
        val images = activity!!.assets.list(path)!!.sorted()
        val image = ImageView(activity)
        fun show(newStep: Int) {
            // Clamping makes Previous on the first image and Next on the last redisplay the same
            // one; with 5 images, a request for 5 becomes 4.
            step = newStep.coerceIn(0, images.size - 1)
            activity!!.assets.open("$path/${images[step]}").use { image.setImageBitmap(BitmapFactory.decodeStream(it)) }
        }
        show(step)
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F))
            addView(Button(activity).apply { text = "Previous"; setOnClickListener { show(step - 1) } })
            addView(Button(activity).apply { text = "Next"; setOnClickListener { show(step + 1) } })
        }
    }
}
