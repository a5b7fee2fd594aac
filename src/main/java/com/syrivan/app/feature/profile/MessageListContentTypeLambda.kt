package com.syrivan.app.feature.profile

/** contentTypeLambda for the support messages items block. */
class MessageListContentTypeLambda<T : Any>(
 private val contentType: (T) -> Any?,
 private val items: List<T>,
  ) : Function1<Int, Any?> {
    /**
     * Returns whatever contentType yields, including null, for that item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
