package com.syrivan.app.feature.profile

/** The content type of each item in the support ticket items block. */
class TicketListContentTypeAt<T : Any>(
 private val contentType: (T) -> Any?,
 private val items: List<T>,
  ) : (Int) -> Any? {
    /**
     * Returns whatever contentType yields, including null, for that item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
