/*
 * Builds a list of fourteen allergen entries lettered A to N, each with a German label; the
 * JvmName annotation exposes this top-level function to Java as a static on AllergensUtils.
 */
@file:JvmName("AllergensUtils")

package com.jalnetro.jalnetro.other

import com.jalnetro.jalnetro.beans.AllergenBean

fun initAllergensData(): ArrayList<AllergenBean> {

    // A new list is built on every call, so a caller can change its copy without affecting later
    // calls.
    val template = ArrayList<AllergenBean>()

    // Entries go in letter order, so index 0 is A and index 13 is N; the first argument alternates
    // 1 and 0, starting at 1.
    template.add(AllergenBean(1, "A", "für glutenhaltiges Getreide"))
    template.add(AllergenBean(0, "B", "für Krebstiere- und –erzeugnisse"))
    template.add(AllergenBean(1, "C", "für Eier und daraus gewonnene Erzeugnisse"))
    template.add(AllergenBean(0, "D", "für Fisch- und Fischerzeugnisse (außer Fischgelatine)"))
    template.add(AllergenBean(1, "E", "für Erdnüsse und –erzeugnisse"))
    template.add(AllergenBean(0, "F", "für Soja (-bohnen) und –erzeugnisse"))
    template.add(AllergenBean(1, "G", "für Milch und Milcherzeugnisse (inklusive Laktose)"))
    template.add(AllergenBean(0, "H", "für Schalenfrüchte und daraus gewonnene Erzeugnisse"))
    template.add(AllergenBean(1, "I", "für Sellerie"))
    template.add(AllergenBean(0, "J", "für Senf"))
    template.add(AllergenBean(1, "K", "für Sesamsamen"))
    template.add(AllergenBean(0, "L", "für Schwefeldioxid und –erzeugnisse"))
    template.add(AllergenBean(1, "M", "für Lupinen und daraus hergestellte Produkte"))
    template.add(AllergenBean(0, "N", "für Weichtiere"))

    return template
}
