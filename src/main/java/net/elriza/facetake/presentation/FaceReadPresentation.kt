package net.elriza.facetake.presentation

/**
 * Log tag for this file.
 */
private const val TAG = "FaceReadPresentation"
