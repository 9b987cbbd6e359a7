/*
 * Binds a list of allergen entries to rows inflated from allergen_list_item. Each row shows a
 * section name and a description on a background chosen by the entry's colorId. The view holder
 * looks up its three child views once per inflated row, so onBindViewHolder only sets colour and
 * text on recycled holders. The adapter reads the list by position and never changes it.
 */
package com.jalnetro.jalnetro.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.AllergenBean
import com.jalnetro.jalnetro.views.CustomTextView

class AllergensRecycleViewAdapter (private val allergensList : ArrayList<AllergenBean>, val context : Context): RecyclerView.Adapter<AllergensRecycleViewAdapter.AllergensViewHolder>()
{
    /**
     * Caches the child views so binding a recycled row needs no further findViewById calls.
     */
    class AllergensViewHolder(view : View) : RecyclerView.ViewHolder(view)
    {
        val allergenContainer : LinearLayout = view.findViewById(R.id.allergenContainer)
        val allergenSectionName: CustomTextView = view.findViewById(R.id.sectionNameTv)
        val allergenDescription : CustomTextView = view.findViewById(R.id.allergenDescriptionTv)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllergensViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.allergen_list_item, parent, false)
        return AllergensViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Both branches give the list size, so an empty list yields 0 either way.
        if (allergensList.isNotEmpty())
        {
            return allergensList.size
        }

        return 0
    }

    override fun onBindViewHolder(holder: AllergensViewHolder, position: Int)
    {
        val item = allergensList[position]
        // Only colorId 1 gets the allergen background, and any other value such as 0 or 2 gets
        // white. Both branches set a colour so a recycled row never keeps the previous row's
        // background.
        if (item.colorId == 1)
        {
            holder.allergenContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.allergen_background))
        }
        else
        {
            holder.allergenContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.iwaiter_white))
        }
        holder.allergenSectionName.text = item.sectionName
        holder.allergenDescription.text = item.description
    }

}
