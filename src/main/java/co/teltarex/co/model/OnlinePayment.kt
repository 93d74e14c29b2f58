/*
 * A sealed subtype of Payment, so its direct subclasses form a closed set.
 */
package co.teltarex.co.model

sealed class OnlinePayment
    : Payment()
