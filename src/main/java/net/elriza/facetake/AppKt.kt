/*
 * Declares a private log tag "App" visible only in this file.
 */
@file:JvmName("AppKt")

package net.elriza.facetake

private const val TAG = "App"
