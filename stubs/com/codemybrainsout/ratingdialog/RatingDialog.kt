// Small working replacement for the rating dialog library, which no registry here serves: a rating
// at or above the threshold opens the store URL; below it the dialog asks for feedback.
package com.codemybrainsout.ratingdialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.widget.*

class RatingDialog(context: Context, private val builder: Builder) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val feedback = EditText(context)
        val submit = Button(context).apply { text = "Submit" }
        // Submit hands the raw text to the listener and closes even when it is empty, unlike the
        // library's dialog, which trims the feedback and shakes the field without closing when
        // nothing is entered.
        submit.setOnClickListener { builder.listener?.onFormSubmitted(feedback.text.toString()); dismiss() }
        val form = listOf(feedback, submit)
        form.forEach { it.visibility = View.GONE }
        val stars = RatingBar(context)
        stars.setOnRatingBarChangeListener { _, rating, _ ->
            if (rating >= builder.threshold) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(builder.url)))
                dismiss()
            } else form.forEach { it.visibility = View.VISIBLE }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = "Rate this app" })
            addView(stars, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            form.forEach { addView(it) }
        })
    }

    class Builder(private val context: Context) {
        internal var threshold = 0F
        internal var url = ""
        internal var listener: RatingDialogFormListener? = null

        fun threshold(threshold: Float) = apply { this.threshold = threshold }

        fun playstoreUrl(url: String) = apply { this.url = url }

        fun onRatingBarFormSumbit(listener: RatingDialogFormListener) = apply { this.listener = listener }

        fun build() = RatingDialog(context, this)

        interface RatingDialogFormListener {
            fun onFormSubmitted(feedback: String?)
        }
    }
}
