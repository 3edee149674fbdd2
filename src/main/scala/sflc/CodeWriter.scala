package sflc

import java.io._

/** This class implements  the verilog code generation phase.
  */

abstract class CodeWriter extends SubComponent {
  import global._

  val phaseName = "codegen"

  /** Create a new code writer phase */
  def newPhase(prev: Phase): StdPhase = new CodeWriterPhase(prev)

  // This class writes code to a file.
  class FileEmitter(file: String) {
    /**
     * FileWriter overwrites any existing file at this path.
     */
    private val printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)))

    def emit(s: String): Unit = {
      printWriter.println(s)
    }

    def close(): Unit = { printWriter.close() }
  }

  /** The phase defined by this transform */
  class CodeWriterPhase(prev: Phase) extends StdPhase(prev) {

    override def name = phaseName
    override def description = "write code from verilog code to file"

    def apply(unit: CompilationUnit): Unit = {
      informProgress("writing code " + unit)

      val ofile = unit.output

      val opath = settings.d.value match {
        case dir if dir eq "."      => ofile
        case dir if dir endsWith "/"=> dir + ofile
        // A slash is added only when the directory lacks one, so "out" with "a.v" gives "out/a.v".
        case dir                    => dir + "/" + ofile
      }

      val fileEmitter = new FileEmitter(opath)

      // No newline here, so "done." finishes the same console line.
      print("sflc: writing file: " + opath + " ...")

      fileEmitter.emit(unit.code)
      // Closing flushes the buffered writer; without it the file can be left empty or cut short.
      fileEmitter.close()
      println("done.")

    }
  }
}
