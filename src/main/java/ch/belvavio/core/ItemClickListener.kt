package ch.belvavio.core

/**
 * Told which row of a list was tapped, and the item shown there.
 */
interface ItemClickListener<T> {
    fun onItemClick(position: Int, item: T)
}
