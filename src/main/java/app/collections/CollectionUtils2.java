/*
 * Declares nothing itself; it only inherits estimateSize, listOf and arrayListOf.
 */
package app.collections;

public abstract class CollectionUtils2 extends CollectionSizes {}
