/*
 * Marker navigable for screens needing nothing beyond the INavigable contract.
 */
package co.teltarex.co.fragment.base

interface NoNavigable : INavigable
