/*
 * Phases form a chain: each constructor links its predecessor to itself and takes the next id, so
 * ids count up from zero.
 */
package sflc

abstract class Phase(val prev: Phase) {
  if (prev != null && (prev ne NoPhase)) {
    prev.nx = this
  }

  val id: Int = if (prev == null) 0 else prev.id + 1

  private var nx: Phase = this

  def next: Phase = nx

  // the last phase points to itself
  def hasNext: Boolean = next != this

  def iterator: Iterator[Phase] = {
    // Stops before the last phase, whose next is itself.
    Iterator.iterate(this)(_.next) takeWhile (p => p.next != p)
  }

  def name: String

  def description: String = name

  def run(): Unit

  override def toString: String = name

  override def hashCode: Int = id + name.##

  override def equals(other: Any): Boolean = other match {
    case phase: Phase => id == phase.id && name == phase.name
    case _            => false
  }
}
