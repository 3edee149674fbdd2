package sflc

import scala.collection.mutable

trait PhaseAssembly { self: Global =>
  protected def phasesSet: mutable.HashSet[SubComponent]

  /** The phases in an order where each runs after those its runsAfter names. */
  def buildCompilerFromPhaseSet(): List[SubComponent] = {
    var left = phasesSet.toList sortBy (_.phaseName)
    var done = List[SubComponent]()
    while (left.nonEmpty) {
      val (ready, rest) = left partition (_.runsAfter forall (p => done exists (_.phaseName == p)))
      if (ready.isEmpty) throw FatalError("phases in a cycle: " + rest.map(_.phaseName).mkString(", "))
      done ++= ready
      left = rest
    }
    done
  }
}
