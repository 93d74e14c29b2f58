package co.teltarex.co.model

/**
 * One page of a list.
 */
typealias PaginationData<T> = List<T>
