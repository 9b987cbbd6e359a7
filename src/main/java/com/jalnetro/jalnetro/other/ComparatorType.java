package com.jalnetro.jalnetro.other;

/**
 * The orders RestaurantComparator can sort restaurants in.
 */
public enum ComparatorType {
    Distance,
    Name
}
