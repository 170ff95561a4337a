/*
 * Empty event class with no data; its type alone is the signal.
 */
package net.elriza.facetake.event

class FaceReadEvent {

}
