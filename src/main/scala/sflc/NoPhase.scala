/*
 * Phase object built with null as its constructor argument; its run method throws an Error on
 * every call.
 */
package sflc

object NoPhase extends Phase(null) {
  override def name = "<no phase>"
  override def run() {
    throw new Error("NoPhase.run")
  }
}
