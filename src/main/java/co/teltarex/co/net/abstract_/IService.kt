/*
 * Empty marker that lets Service store every contract in one map.
 */
package co.teltarex.co.net.abstract_

interface IService {
}
