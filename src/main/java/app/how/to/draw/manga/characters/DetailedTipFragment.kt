/*
 * Shows one tip as a bare TextView whose string is found through getStringByPath from the tip
 * folder's text file; the argument must be set before the view is created.
 */
package app.how.to.draw.manga.characters

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

/**
 * Argument "path_assets", an asset folder of one tip: its file "text" names the string shown.
 */
class DetailedTipFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(activity).apply {
            text = activity!!.getStringByPath(arguments!!.getString("path_assets") + "/text")
        }
}
