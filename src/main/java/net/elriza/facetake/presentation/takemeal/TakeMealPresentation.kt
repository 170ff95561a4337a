package net.elriza.facetake.presentation.takemeal

/**
 * Tag used for log output from this file.
 */
private const val TAG = "TakeMealPresentation"
