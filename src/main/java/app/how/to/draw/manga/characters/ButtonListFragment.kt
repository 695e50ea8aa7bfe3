/*
 * Builds a vertical list of buttons from an asset folder, with one inflated item per child folder
 * in sorted name order. Each button shows a string looked up by path, and a tap passes that
 * folder's parsed URI to the host activity, which must implement OnButtonsFragmentSelected.
 */
package app.how.to.draw.manga.characters

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import java.net.URI

/**
 * Arguments "1" list layout, "2" item layout, "3" button id, "4" asset folder whose entries hold
 * "name" (the button's string) and "uri" (handed to the activity on a tap).
 */
class ButtonListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments!!
        val list = inflater.inflate(args.getInt("1"), container, false) as ViewGroup
        val path = args.getString("4")!!
        // Robolectric lists all files below a folder, a device its children.
        for (entry in activity!!.assets.list(path)!!.map { it.substringBefore('/') }.distinct().sorted()) {
            val item = inflater.inflate(args.getInt("2"), list, false)
            item.findViewById<Button>(args.getInt("3"))!!.apply {
                text = activity!!.getStringByPath("$path/$entry/name")
                // The uri file's whole contents are parsed as one URI while the list is built, so
                // a malformed file makes the URI constructor throw here and not on a tap.
                val uri = activity!!.assets.open("$path/$entry/uri").use { URI(String(it.readBytes())) }
                setOnClickListener { (activity as OnButtonsFragmentSelected).onUriSelected(uri) }
            }
            list.addView(item)
        }
        return list
    }
}
