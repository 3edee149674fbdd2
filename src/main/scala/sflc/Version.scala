/*
 * Holds fixed name, version and build text for the compiler, and prints a short welcome banner
 * through print.
 */
package sflc

object Version {

  final val NAME = "SFL Compiler"
  final val VERSION = "0.4"
  final val VERSION_TYPE = "alpha"
  final val DATE = "2015-06-09"
  final val BUILD = "15F09"
  final val COPYRIGHT = "Copyright (c) 2013-2015, Alex Sample, Sample Institute."

  var donePrintVersion = false

  def print: Unit = {
    if (!donePrintVersion) {
      printVersion
    }
    // The flag is set after the first call, so later calls skip the banner until something resets
    // donePrintVersion.
    donePrintVersion = true
  }

  def versionString: String = s"version $VERSION $VERSION_TYPE ($DATE) build $BUILD"
  def designedByString: String = s"Designed by Alex Sample, Sample Institute, 2013-2015."

  private def printVersion = {
    println(s"Welcome to $NAME $versionString")
    println("Designed by Alex Sample, Sample Institute.")
    println("---")
  }

}
