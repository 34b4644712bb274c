package com.pritazo.app.data.repository

/**
 * Slugs of taxonomy terms, matched as plain strings.
 */
private const val SLUG_SPORTOVI = "sportovi"
private const val SLUG_DRUZENJA = "druzenja"
private const val SLUG_BEOGRAD = "beograd"
