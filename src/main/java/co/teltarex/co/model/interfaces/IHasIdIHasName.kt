/*
 * Combines IHasId and IHasName, so implementers provide both id and named.
 */
package co.teltarex.co.model.interfaces

interface IHasIdIHasName: IHasId, IHasName
