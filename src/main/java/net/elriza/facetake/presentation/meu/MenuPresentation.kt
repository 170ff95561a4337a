package net.elriza.facetake.presentation.meu

/**
 * Not referenced in this file.
 */
private const val COLUMN_COUNT = 4
private const val TAG = "MenuPresentation"
