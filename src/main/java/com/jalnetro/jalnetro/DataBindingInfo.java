/*
 * Empty class with no members; nothing in this code reads or uses it.
 */
package com.jalnetro.jalnetro;

public class DataBindingInfo {

}
