package sflc

/** A phase of the compiler, with what it runs after. */
abstract class SubComponent {
  val global: Global
  val phaseName: String
  val runsAfter: List[String]
  val runsRightAfter: Option[String]

  def newPhase(prev: Phase): Phase

  abstract class StdPhase(prev: Phase) extends global.GlobalPhase(prev) {
    def name = phaseName
  }
}
