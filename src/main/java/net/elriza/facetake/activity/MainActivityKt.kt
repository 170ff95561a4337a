/*
 * Declares a private log tag "MainActivity" visible only in this file.
 */
@file:JvmName("MainActivityKt")

package net.elriza.facetake.activity

private const val TAG = "MainActivity"
