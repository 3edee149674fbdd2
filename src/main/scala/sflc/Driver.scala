package sflc

import sflc.reporters.Reporter

/** The command-line front of the compiler: reads the options, then compiles the files named. */
abstract class Driver {
  val reporter = new Reporter
  val settings = new Settings(msg => reporter.error(null, msg))
  protected var files: List[String] = Nil

  def newCompiler(): Global

  def doCompile(compiler: Global): Unit = new compiler.Run() compile files

  def usage: String =
    s"sflc ${Properties.versionString}\n${Properties.copyrightString}\n" +
    "usage: sflc <options> <source files (.sfl, .cir)>\noptions:\n" +
    settings.allSettings.map(s => f"  ${s.name + s.arg}%-22s ${s.help}").mkString("\n")

  /** Returns true when all went without errors. */
  def process(args: Array[String]): Boolean = {
    files = settings.processArguments(args.toList)
    if (!reporter.hasErrors) {
      if (files.isEmpty) println(usage) else doCompile(newCompiler())
    }
    !reporter.hasErrors
  }

  def main(args: Array[String]): Unit = sys.exit(if (process(args)) 0 else 1)
}
