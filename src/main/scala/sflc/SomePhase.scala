/*
 * Phase object built with NoPhase as its constructor argument; its run method throws an Error on
 * every call.
 */
package sflc

object SomePhase extends Phase(NoPhase) {
  override def name = "<some phase>"
  override def run() {
    throw new Error("SomePhase.run")
  }
}
