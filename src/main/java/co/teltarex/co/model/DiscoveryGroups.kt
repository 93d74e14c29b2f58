/*
 * Wraps the groups for discovery as a list of group lists, nested twice.
 */
package co.teltarex.co.model

data class DiscoveryGroups(val groups: List<List<Group>>)
