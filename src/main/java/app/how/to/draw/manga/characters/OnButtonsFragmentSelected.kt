/*
 * Callback that fragments use to hand a chosen URI to their host.
 */
package app.how.to.draw.manga.characters

import java.net.URI

interface OnButtonsFragmentSelected {
    fun onUriSelected(uri: URI)
}
