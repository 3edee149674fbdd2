/*
 * Declares the command-line options as settings that add themselves to allSettings when built. The
 * order of declaration is therefore the order in which processArguments tries them and in which
 * the usage text lists them. processArguments walks the arguments and keeps anything not starting
 * with a dash as a file. It offers each option to the settings in turn until one takes it. An
 * option no setting takes is reported through errorFun and skipped.
 */
package sflc.settings

import scala.collection.mutable

/** The compiler's options; errors in them go to errorFun. */
abstract class MutableSettings(val errorFun: String => Unit) {
  /**
   * Filled by each Setting's constructor; copyInfo pairs two instances by position in this buffer,
   * so both must declare the same settings in the same order.
   */
  val allSettings = mutable.ListBuffer[Setting[_]]()

  abstract class Setting[T](val name: String, val arg: String, val help: String, var value: T) {
    allSettings += this
    /** Takes this option from the head of args: the args left, or None when it is another. */
    def tryToSet(args: List[String]): Option[List[String]]
  }
  class BooleanSetting(name: String, help: String) extends Setting(name, "", help, false) {
    def tryToSet(args: List[String]) = if (args.head == name) { value = true; Some(args.tail) } else None
  }
  class StringSetting(name: String, arg: String, help: String, default: String)
      extends Setting(name, " " + arg, help, default) {
    def tryToSet(args: List[String]) = args match {
      // Takes two arguments, so "-o x.v" sets value to x.v; a trailing -o with no value gives None
      // and ends up reported as a bad option.
      case `name` :: v :: rest => value = v; Some(rest)
      case _ => None
    }
  }
  class PhasesSetting(name: String, help: String) extends Setting[List[String]](name, ":PHASES", help, Nil) {
    def contains(phase: String) = value contains phase
    def tryToSet(args: List[String]) =
      if (args.head startsWith name + ":") {
        // Appends rather than replaces, so -skip:a,b followed by -skip:c gives List(a, b, c).
        value ++= args.head.substring(name.length + 1).split(",")
        Some(args.tail)
      } else None
  }

  val output = new StringSetting("-o", "FILE", "write the Verilog code to FILE", "")
  val d = new StringSetting("-d", "DIR", "write the Verilog files into DIR", ".")
  val verbose = new BooleanSetting("-verbose", "tell what the compiler is doing")
  val debug = new BooleanSetting("-debug", "tell each phase as it runs")
  val printAST = new BooleanSetting("-print-ast", "print the tree after parsing")
  val printVerilogCode = new BooleanSetting("-print-verilog", "print the generated Verilog code")
  val stopBefore = new PhasesSetting("-stop-before", "stop before the first of PHASES (comma-separated)")
  val stopAfter = new PhasesSetting("-stop-after", "stop after the first of PHASES")
  val skip = new PhasesSetting("-skip", "skip PHASES")

  /** Sets the options in args; returns the other arguments, the files. */
  def processArguments(args: List[String]): List[String] = args match {
    case Nil => Nil
    case a :: rest if !(a startsWith "-") => a :: processArguments(rest)
    // The iterator is lazy, so settings after the first one that returns Some are never asked;
    // that keeps a BooleanSetting from being set by a later match.
    case a :: rest => allSettings.iterator.map(_ tryToSet args).collectFirst { case Some(r) => r } match {
      case Some(r) => processArguments(r)
      case None => errorFun("bad option: " + a); processArguments(rest)
    }
  }

  def copyInfo(s: MutableSettings): Unit =
    for ((a, b) <- allSettings zip s.allSettings) b.asInstanceOf[Setting[Any]].value = a.value

  def withErrorFun(errorFun: String => Unit): MutableSettings
}

object MutableSettings {
  implicit def reflectSettingToBoolean(s: MutableSettings#BooleanSetting): Boolean = s.value
}
