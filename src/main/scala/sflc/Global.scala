/*
 * Global ties one settings object and one reporter to a fixed chain of phases that parse SFL
 * sources, translate them to a Verilog tree, render Verilog code and write it out. Creating a Run
 * makes it the current run and builds the parser phase. Its compileUnitsInternal then links each
 * later phase to the previous one through newPhase and runs it over the buffered units. Phases
 * share mutable state held here: globalPhase, phaseWithId, the current run and unit, and
 * lastSeenSourceFile. An error recorded by the reporter cancels the work of every later phase.
 */
package sflc

import java.io.IOException

import sflc.sfl.parser.SymbolTable
import sflc.sfl.parser.util.{SourceFile, NoSourceFile, SFLSourceFile}
import sflc.reporters.Reporter
import sflc.settings.MutableSettings.reflectSettingToBoolean
import sflc.trans.SFLtoVerilog2
import sflc.util.returning

import scala.compat.Platform.currentTime

import scala.collection.mutable

class Global(var currentSettings: Settings, var reporter: Reporter) extends SymbolTable with CompilationUnits
    with PhaseAssembly with SFLtoVerilog2 { self =>

  def this(reporter: Reporter) =
    // The settings' error callback sends each error to the same reporter, with a null position.
    this(new Settings(err => reporter.error(null, err)), reporter)

  def settings: Settings = currentSettings

  object nodePrinters extends {
    val global: Global.this.type = Global.this
  }

  
  /**
   * Returns the first element satisfying p; orElse is by-name, so it is evaluated only when
   * nothing matches, as when phaseNamed falls back to NoPhase.
   */
  @inline final def findOrElse[A](xs: TraversableOnce[A])(p: A => Boolean)(orElse: => A): A = xs find p getOrElse orElse

  def error(msg: String): Unit = globalError(msg)
  def warning(msg: String) = reporter.warning(NoPosition, msg)
  def inform(msg: String) = reporter.echo(msg)
  /**
   * Echoes msg followed by value, then returns value unchanged, so a call can wrap an expression
   * without altering it.
   */
  def inform[T](msg: String, value: T): T = { inform(msg+value); value }
  def globalError(msg: String) = reporter.error(NoPosition, msg)
  def reportThrowable(t: Throwable) {
    globalError(throwableAsString(t))
  }
  def throwableAsString(t: Throwable) = t.toString()
  
  /** Print msg only when settings.verbose is set.
   *  No timestamp or other decoration is applied.
   */
  def informProgress(msg: String) =
    if (settings.verbose) inform("["+msg+"]")

  /** Prints the message with a timing note.
   */
  def informTime(msg: String, start: Long) =
    // start must be a currentTime reading in milliseconds; start 1000 and now 1250 gives "[total
    // in 250ms]" when verbose.
    informProgress(msg + " in " + (currentTime - start) + "ms")

  def elapsedMessage(msg: String, start: Long) = 
    // Converts System.nanoTime to milliseconds, so start must come from that same clock converted
    // the same way; a currentTime start yields a meaningless difference.
    msg + " in "+ (scala.concurrent.duration.NANOSECONDS.toMillis(System.nanoTime) - start) + "ms"

  object opt {
    def settings = self.settings
  }
  
  // ------------------------------------------------------------
  // Phases

  var globalPhase: Phase = NoPhase

  val MaxPhases = 8

  /**
   * Each GlobalPhase stores itself here at its id while being constructed, so an id of MaxPhases
   * or more makes construction throw.
   */
  val phaseWithId = Array.fill[Phase](MaxPhases)(NoPhase)

  /** A subclass of Phase that is used by Global
    */
  abstract class GlobalPhase(prev: Phase) extends Phase(prev) {
    /**
     * Applies the phase to each unit of the current run, in the order they were added.
     */
    def run(): Unit = {
      echoPhaseSummary(this)
      currentRun.units foreach applyPhase
    }

    def apply(unit: CompilationUnit): Unit

    /**
     * Ignores the unit and returns the reporter's cancelled flag, which Run.cancel sets once
     * errors exist, so one error cancels every remaining unit.
     */
    def cancelled(unit: CompilationUnit) = {
      reporter.cancelled
    }

    /**
     * Sets the run's current unit while apply runs and restores the previous one in finally, so an
     * exception cannot leave it pointing at this unit. advanceUnit is counted even for cancelled
     * units.
     */
    final def applyPhase(unit: CompilationUnit) {
      if (unit ne null) {
        if (unit.exists) lastSeenSourceFile = unit.source
      }
      if (settings.verbose)
        inform("[running phase " + name + " on " + unit + "]")

      val unit0 = currentUnit
      try {
        currentRun.currentUnit = unit
        if (!cancelled(unit)) {         
          currentRun.informUnitStarting(this, unit)
          apply(unit)
        }
        currentRun.advanceUnit
      } finally {
        currentRun.currentUnit = unit0
      }
    }

    // Runs in the constructor, so a phase is registered as soon as it is created.
    phaseWithId(id) = this
  }

  // phaseName = "parser"
  object syntaxAnalyzer extends {
    /**
     * The early initializer sets these vals before the trait body runs, so the trait sees them
     * initialized. The runsAfter lists chain parser, sfl2verilog, verilog, codegen and terminal.
     */
    val global: Global.this.type = Global.this
    val runsAfter: List[String] = Nil
    val runsRightAfter = None
  } with SyntaxAnalyzer

  // phaseName = "sfl2verilog"
  object sfl2VerilogTranslator extends {
    val global: Global.this.type = Global.this
    val runsAfter: List[String] = List("parser")
    val runsRightAfter = None
  } with SFL2VerilogTranslator

  // phaseName = "verilog"
  object verilogCodeGenerator extends {
    val global: Global.this.type = Global.this
    val runsAfter: List[String] = List("sfl2verilog")
    val runsRightAfter = None
  } with GenVerilog

  // phaseName = "codegen"
  object codegen extends {
    val global: Global.this.type = Global.this
    val runsAfter: List[String] = List("verilog")
    val runsRightAfter = None
  } with CodeWriter

  // phaseName = "terminal"
  object terminal extends {
    val global: Global.this.type = Global.this
      val phaseName = "terminal"
      val runsAfter: List[String] = List("codegen")
      val runsRightAfter = None
  } with SubComponent {
    /**
     * newPhase hands back the cached TerminalPhase until reset clears it; each Run's constructor
     * calls reset.
     */
    private var cache: Option[GlobalPhase] = None

    def reset() {
      cache = None
    }

    def newPhase(prev: Phase): GlobalPhase =
      cache getOrElse returning(new TerminalPhase(prev))(x => cache = Some(x))

    class TerminalPhase(prev: Phase) extends GlobalPhase(prev) {
      def name = "terminal"
      def apply(unit: CompilationUnit) { }
    }
  }

  protected def computeInternalPhases() {
    val phs = List(
      syntaxAnalyzer          -> "parse source into ASTs",
      sfl2VerilogTranslator   -> "translate from SFL Tree to Verilog Tree",
      verilogCodeGenerator    -> "generate Verilog code from Verilog Tree",
      codegen                 -> "generate code to file",
      terminal                -> "the last phase in the compiler chain"
    )
    // tupled adapts the two-argument method to the (component, description) pairs.
    phs foreach (addToPhasesSet _).tupled
  }

  protected def computePhaseDescriptors: List[SubComponent] = {
    computeInternalPhases()

    // The registered set goes to buildCompilerFromPhaseSet, and its result becomes
    // phaseDescriptors.
    buildCompilerFromPhaseSet()
  }
  /**
   * Lazy, so the phases are registered and the list is built once, on first use.
   */
  lazy val phaseDescriptors = computePhaseDescriptors
  /** Internal */
  lazy protected val phasesSet     = new mutable.HashSet[SubComponent]
  /**
   * An unregistered component maps to an empty description instead of throwing.
   */
  lazy protected val phasesDescMap = new mutable.HashMap[SubComponent, String] withDefaultValue ""
  protected def addToPhasesSet(sub: SubComponent, desc: String) {
    phasesSet += sub
    phasesDescMap(sub) = desc
  }

  /** Names of all the phases; creates a new Run first */
  lazy val phaseNames = { new Run(); phaseDescriptors map (_.phaseName) }

  // ------------------ Miscellania -------------------

  // Source file of the last unit a phase was applied to.
  protected var lastSeenSourceFile: SourceFile = NoSourceFile

  // ----------- Runs ---------------------------------------
  private var curRun: Run = null

  class Run {
    
    var isDefined = false
    var currentUnit: CompilationUnit      = NoCompilationUnit

    private var terminalPhase: Phase = NoPhase

    private var unitbuf = new mutable.ListBuffer[CompilationUnit]
    var compiledFiles = new mutable.HashSet[String]
    def size = _unitbufSize
    private var _unitbufSize = 0

    // Constructor side effects: bumps the run id and installs this run as the current run before
    // any phase is built.
    curRunId += 1
    curRun = this
    
    private val firstPhase: Phase = {
      val _firstPhase = syntaxAnalyzer newPhase NoPhase
      // Clears the terminal cache so this run gets a fresh TerminalPhase.
      terminal.reset
      _firstPhase
    }
    /**
     * Searches the phases reachable from firstPhase, giving NoPhase when no name matches.
     */
    val parserPhase = phaseNamed("parser")

    isDefined = true
    
    def progress(current: Int, total: Int) {}
    def informUnitStarting(phase: Phase, unit: CompilationUnit) {}

    def advancePhase(): Unit = {
      unitc = 0
      phasec += 1
      refreshProgress()
    }
    def advanceUnit(): Unit = {
      unitc += 1
      refreshProgress()
    }

    def cancel(): Unit = {
      reporter.cancelled = true
    }
    
    /**
     * With 3 units, phasec 2 and unitc 1, progress is 2*3+1 = 7. With 5 descriptors the total is
     * 4*3 = 12.
     */
    private def currentProgress: Int = phasec * size + unitc
    private def totalProgress: Int   = (phaseDescriptors.size - 1) * size
    /**
     * With no units, progress is never reported.
     */
    private def refreshProgress(): Unit = if (size > 0) progress(currentProgress, totalProgress)

    override def toString = "sflc Run for: \n" + compiledFiles.toList.sorted.mkString("\n  ")

    private var phasec: Int = 0 // phases completed
    private var unitc: Int = 0  // units completed this phase
    
    /**
     * Scans adjacent descriptor pairs. With stopBefore verilog, the pair (sfl2verilog, verilog)
     * yields verilog. With stopAfter verilog, the pair (verilog, codegen) yields codegen.
     * stopBefore is checked first within each pair.
     */
    private lazy val stopPhaseSetting = {
      val result = phaseDescriptors sliding 2 collectFirst {
        case xs if xs exists (d => settings.stopBefore contains d.phaseName) =>
          if (settings.stopBefore contains xs.head.phaseName) xs.head else xs.last
        case xs  if (settings.stopAfter contains xs.head.phaseName)          => xs.last
      }
      if (result exists (_.phaseName == "parser"))
        // The error is reported, but the parser descriptor is still returned as the stop phase.
        globalError("cannot stop before parser phase.")
      result
    }

    /**
     * True only for the stop phase's own name; runPhase keeps the result sticky for later phases.
     */
    protected def stopPhase(name: String) = stopPhaseSetting exists (_.phaseName == name)
    
      protected def skipPhase(name: String) = settings.skip contains name

    def phaseNamed(name: String): Phase =
      findOrElse(firstPhase.iterator)(_.name == name)(NoPhase)
      
    /**
     * Keeps _unitbufSize equal to the buffer length, which size and the progress numbers depend
     * on.
     */
    private def addUnit(unit: CompilationUnit) {
      unitbuf += unit
      _unitbufSize += 1
    }

    def units: Iterator[CompilationUnit] = unitbuf.iterator

    def reportCompileErrors() {
      // Prints "1 error found" or, for example, "3 errors found"; nothing when there are no
      // errors.
      if (reporter.hasErrors) {
        reporter.echo(reporter.errorCount + (if (reporter.errorCount == 1) " error" else " errors") + " found")
      }
    }

    /** Compile list of units */
    def compileUnits(units: List[CompilationUnit]) {
      compileUnitsInternal(units)
    }
    /** Compile list of source files */
    def compileSources(sources: List[SourceFile]) {
      compileUnits(sources map (new CompilationUnit(_)))
    }
    /**
     * Only an IOException is caught and reported; any other exception propagates to the caller.
     */
    def compile(filenames: List[String]) {
      try {
        val sources: List[SourceFile] =
          for (name <- filenames) yield {
            getSourceFile(name)
          }
        compileSources(sources)
      } catch { case ex: IOException => globalError(ex.getMessage()); reportCompileErrors() }
    }

    private def compileUnitsInternal(units: List[CompilationUnit]) {
      units foreach addUnit

      // The output setting overrides a unit's output only when exactly one unit is compiled.
      if (units.length == 1 && (settings.output.value ne ""))
        units.head.output = settings.output.value
      val startTime = currentTime

      // Clears earlier errors so they cannot cancel this compilation.
      reporter.reset()
      
      globalPhase = firstPhase

      // A stop phase and all after it, and a skipped phase, do not run; an error cancels the rest.
      var stopped = false
      // Once the stop phase is reached, stopped stays true and no later phase runs. A skipped
      // phase alone is bypassed.
      def runPhase(): Unit = {
        stopped ||= stopPhase(globalPhase.name)
        if (!stopped && !skipPhase(globalPhase.name)) globalPhase.run()
        if (reporter.hasErrors) cancel()
      }

      // Run the compiler
      runPhase()
      // Prints each unit's tree right after the parser phase, before any translation.
      if (settings.printAST) {
        units foreach (u => {
          val treePrinter = new sfl.parser.SFLTreePrinters.SFLTreePrinter(self)
          println("=== AST after parsing (" + u + ") ===")
          println(treePrinter.print(u.body))
          println("---")
        })
      }

      // sfl2verilogTranslator
      globalPhase = sfl2VerilogTranslator.newPhase(globalPhase)
      // Each newPhase call takes the previous globalPhase as its predecessor, linking the chain in
      // execution order.
      runPhase()
      // verilogCodeGenerator
      globalPhase = verilogCodeGenerator.newPhase(globalPhase)
      runPhase()
      if (settings.printVerilogCode) {
        units foreach (u => {
          println("=== Generated Verilog code (" + u + ") ===")
          println(u.code)
          println("---")
        })
      }
      // codegen
      globalPhase = codegen.newPhase(globalPhase)
      runPhase()

      reportCompileErrors()

      informTime("total", startTime)
    }
  }
  // ----------- Miscellania -------------------------------

  private var curRunId = 0
  def currentRun: Run = curRun

  /**
   * Safe before any Run exists, giving NoCompilationUnit.
   */
  def currentUnit: CompilationUnit = if (currentRun eq null) NoCompilationUnit else currentRun.currentUnit
  /**
   * Falls back to the last source a phase saw when no real unit is current.
   */
  def currentSource: SourceFile = if (currentUnit.exists) currentUnit.source else lastSeenSourceFile
  def currentRunId = curRunId

  def echoPhaseSummary(phase: Phase) = {
    if (settings.debug)
      inform("[running phase " + phase.name + " on " + currentRun.size + " compilation units]")
  }

  
  /**
   * Builds a new SFLSourceFile for each name; no existence check happens here.
   */
  def getSourceFile(name: String): SourceFile = new SFLSourceFile(name)
  
}

object Global {
  def apply(settings: Settings, reporter: Reporter): Global = new Global(settings, reporter)
}
