/*
 * Binds a list of DeepLinks into RecyclerView rows. onCreateViewHolder inflates deep_links_row,
 * and the holder looks up its icon and name views once. onBindViewHolder fills those views for a
 * position and makes a tap open the link's url in whatever app handles ACTION_VIEW. The list is
 * held by reference, so a caller that changes it must notify the adapter before rows update.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.caldetia.servicemanager.model.DeepLinks

/**
 * The order's product links on the detail screen: each row shows the link's icon and name, and a
 * tap opens its url.
 */
class DeepLinksAdapter(
    private val mContext: Context,
    private val deepLinks: ArrayList<DeepLinks>
) : RecyclerView.Adapter<DeepLinksAdapter.DeepLinkViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeepLinkViewHolder {
        val itemView: View =
            LayoutInflater.from(mContext).inflate(R.layout.deep_links_row, parent, false)
        return DeepLinkViewHolder(itemView)
    }

    override fun getItemCount(): Int = deepLinks.size

    override fun onBindViewHolder(holder: DeepLinkViewHolder, position: Int) {
        val deepLink = deepLinks[position]
        holder.nameText.text = deepLink.name
        // Rows are recycled, so the else branch clears any pending Glide load and the old
        // drawable. Without it, a link with no icon would show the icon of whichever row last used
        // this holder.
        if (!deepLink.icon_url.isNullOrEmpty()) {
            Glide.with(mContext).load(deepLink.icon_url).into(holder.iconImage)
        } else {
            Glide.with(mContext).clear(holder.iconImage)
            holder.iconImage.setImageDrawable(null)
        }
        // The listener captures this position's deepLink. A null or empty url makes the tap do
        // nothing.
        holder.itemView.setOnClickListener {
            val url = deepLink.url
            if (!url.isNullOrEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // resolveActivity returns null when no installed app handles the url. The tap is
                // then ignored, so startActivity never throws ActivityNotFoundException.
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                }
            }
        }
    }

    class DeepLinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImage: ImageView = itemView.findViewById(R.id.deep_link_icon)
        val nameText: TextView = itemView.findViewById(R.id.deep_link_name)
    }
}
