/*
 * Immutable allergen row data: colorId picks the row background, alongside the section and
 * description text.
 */
package com.jalnetro.jalnetro.beans

data class AllergenBean(val colorId : Int, val sectionName : String , val description : String)
