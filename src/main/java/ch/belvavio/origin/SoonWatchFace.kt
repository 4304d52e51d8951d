package ch.belvavio.origin

/**
 * Private to this file.
 */
private const val MSG_UPDATE_TIME = 0
