/*
 * Command-line driver that turns arguments into the shared flag fields and an input reader, then
 * picks a pipeline by the input suffix. ".sfl" and ".cir" files go to compile (new parser and
 * SFLtoVerilog2) or to compile1 (older parsers and SFLtoVerilog1), and ".v" files go to a Verilog
 * parser. checkOptions must run before anything reads the flags, because it is what sets them.
 * Both SFL paths parse, optionally dump or unparse the tree, translate to a Verilog AST, turn that
 * into text, write it with FileEmitter, and then print timing and messages.
 */
package sflc

import java.io.{
  FileReader, InputStreamReader, Reader, FileNotFoundException,
  FileWriter, BufferedWriter, PrintWriter }

import sflc.trans.SFLtoVerilog1
import sflc.sfl.parser1.{ SFLParser, SFLUnparser, SFLASTs }
import sflc.sfl.parser.{ Parsers => NewParsers }
import sflc.verilog.{ Unparser => VerilogUnparser }

import sflc.util.Utils

import sflc.sfl.parser.util.SFLSourceFile

object MainClassic {

  var dumpAST:Boolean = false
  var unparseAST:Boolean = false
  /**
   * No option ever sets this to false, and "-v" only sets it to true again, so the version banner
   * is printed on every run.
   */
  var printVersion:Boolean = true
  var doPrintHelp:Boolean = false
  var useOldVerilogParser:Boolean = false
  var useOldSFLParser:Boolean = false
  var useOldOldSFLParser:Boolean = false
  /**
   * When true, main calls compile; otherwise it calls compile1, where useOldOldSFLParser picks
   * between the two older parsers.
   */
  var useNewSFLParser:Boolean = true
  var verboseMode:Boolean = false
  var printCode:Boolean = false

  val sflcMain = new MainClass

  def main (args: Array [String]) {
	val (reader, iFilename, oFilename, suffix) = checkOptions (args)
	if (printVersion) Version.print
	// Help takes precedence: with "-h", nothing is compiled even if an input file was given.
	if (doPrintHelp) printHelp
	else {
	  reader match {
		case Some (rd) =>
		  suffix match {
			case ".sfl" | ".cir" =>
			  if (useNewSFLParser)
				compile (rd, iFilename, oFilename) // new compiler
			  else 
				compile1 (rd, iFilename, oFilename) // classic
			case ".v" =>
			  if (useOldVerilogParser) {
				println ("*** Verilog old parser")
				sflc.verilog.Main.parse (rd)
			  } else {
				println ("*** Verilog new parser")
				sflc.verilog.Main.parse2 (rd)
			  }
			case suffix =>
			  println ("*** unrecognized suffix: " + suffix)
		  }
		case None => println ("no input files specified")
	  }
	}
  }

  private def checkOptions (args : Array [String]) :
  (Option [Reader], String, String, String) = {
	var reader : Reader = null
	var inFilename : String = ""
	var outFilename : String = ""
	var suffix: String = ""
	// The fold's accumulator is the previous argument, which lets "-o" take the next argument as
	// the output name. For "foo.sfl -o out.v", the step for "out.v" sees x == "-o" and sets
	// outFilename. In "-o out.v foo.sfl", reading foo.sfl later resets outFilename to "foo.v", so
	// "-o" only sticks when it comes after the input.
	args.foldLeft ("") {
	  (x, y) =>
	  // This check runs before the dash test, so a name such as "-x" after "-o" is taken as the
	  // output file.
	  if (x == "-o") {
		outFilename = y
	  } else if (y.startsWith ("-")) {
		y match {
		  case "-a" | "--dump-ast" => dumpAST = true
		  case "-u" | "--unparse" => unparseAST = true
		  case "-v" | "--version" => printVersion = true
		  case "-h" | "--help" => doPrintHelp = true
		  case "-g" => printCode = true
		  case "-d" | "--debug" | "-V" => verboseMode = true
		  case "-new" =>
			useOldSFLParser = false	
			useOldOldSFLParser = false	
			useOldVerilogParser = false
			useNewSFLParser = true
		  case "--new-vp" =>
			useOldVerilogParser = false
		  case "--old-vp" =>
			useOldVerilogParser = true
		  case "--new-sflp" =>
			useOldSFLParser = false
			useOldOldSFLParser = false
			useNewSFLParser = true
		  case "--old-sflp" =>
			useOldSFLParser = true
			useOldOldSFLParser = false
			useNewSFLParser = false
		  case "--old-old-sflp" =>
			useOldOldSFLParser = true
			useOldSFLParser = false
			useNewSFLParser = false
		  case "-old" | "-old1" =>
			useOldVerilogParser = true
			useOldSFLParser = true
			useOldOldSFLParser = false
			useNewSFLParser = false
		  case "-old-old" | "-old2" =>
			useOldOldSFLParser = true
			useOldSFLParser = false
			useNewSFLParser = false
		  // This does nothing here; the following step picks up the file name through the
		  // accumulator.
		  case "-o" =>
		  case "-" =>
			// Standard input is read as SFL and written to "a.v", replacing any reader already
			// opened from a file.
			reader = new InputStreamReader (System.in)
			inFilename = "(stdin)"
			suffix = ".sfl"
			outFilename = "a.v"
		  case _ =>
			println ("unknown option: " + y)
		}
	  } else {
		val ySuffix = Utils.getSuffix (y)
		if (ySuffix == ".sfl" || ySuffix == ".cir" || ySuffix == ".v") { 
		  // Only the first input file that opens is used, and later input names are ignored.
		  if (reader == null) {
			try {
			  inFilename = y
			  outFilename = Utils.getNameNoSuffix (y) + ".v"
			  suffix = Utils.getSuffix (y)
			  reader = new FileReader (y)
			} catch {
			  case ex: FileNotFoundException =>
				println (y + ": No such file or directory")
				// The reader is reset to null, so result becomes None and main reports that no
				// input was given, unless a later file name opens.
				reader = null
				inFilename = y + " (unknown)"
				outFilename = "a.v"
				suffix = ".sfl"
			}
		  }
		} else {
		  println ("input file: " + y + 
				   ": must has suffix \".sfl\", \".cir\" or \".v\"")
		}
	  }
	  // Returning y makes it x for the next argument.
	  y
	}
	val result = if (reader == null) None else Some (reader)
	(result, inFilename, outFilename, suffix)
  }

  // Binds the new parser classes to the compiler instance from Main.newCompiler, and compile uses
  // that same global for CompilationUnit and for SFLtoVerilog2.
  object NewSFLParser extends NewParsers {
    val global: Global = Main.newCompiler
  }

  private def compile (reader: Reader, ifile: String, ofile: String) {
	val sourceFile = new SFLSourceFile (ifile, reader)
	val compilationUnit = new NewSFLParser.global.CompilationUnit (sourceFile)
	val parser = new NewSFLParser.UnitParser (compilationUnit)
    val parseResult = parser.parse ()
	// Syntax errors are printed first, and the hasErrors check then stops translation so that no
	// output file is written.
	parser.showSyntaxErrors ()
	if (! compilationUnit.hasErrors) {
	  val treePrinter =
	  new sflc.sfl.parser.SFLTreePrinters.SFLTreePrinter (NewSFLParser.global)
      if (dumpAST) {
        println ("=== AST ===")
        println (treePrinter.print (parseResult))
        println ("---")
      }
      if (unparseAST) {
        println ("=== Unparse ===")
        println (parseResult)
        println ("---")
      }

	  val translator = NewSFLParser.global.SFLtoVerilog2
	  val vAst = translator.translate (parseResult, ifile, ofile)
      val vUnparser = new VerilogUnparser
      val verilogCode = vUnparser.unparse (vAst)
	  if (printCode) {
		println ("=== Generated code ===")
		println (verilogCode)
		println ("---")
	  }
	  // Opening the FileWriter creates or truncates ofile, and close is what flushes the
	  // BufferedWriter; without it the code may never reach the disk.
	  val fileEmitter = new FileEmitter (ofile)
	  print ("writing file: " + ofile + " ...")
	  fileEmitter.emit (verilogCode)
	  fileEmitter.close
	  println ("done.")
	  println ("=== Statistics ===")
	  println ("translation time: " + translator.getTranslationTime + " (ms)")
	  println ("---")
            translator.printMessages
	}
  }

  private def compile1 (reader: Reader, ifile: String, ofile: String) = {
	val parseResult =
        // The choice follows the last SFL parser option: "--old-old-sflp" or "-old2" selects
        // SFLParser, and otherwise the parser1 version is used.
        if (useOldOldSFLParser) SFLParser.parse (reader)
        else sflc.sfl.parser1.NewSFLParser.parse (reader)
	// An empty parse result counts as failure, and the result itself is printed as the error.
	if (parseResult.isEmpty) {
      println ("error: " + parseResult)
    } else {
      if (dumpAST) {
        println ("=== AST ===")
        println (SFLASTs.SFLASTPrinter.print (parseResult))
        println ("---")
      }
      if (unparseAST) {
        val unparseResult = new SFLUnparser().unparse (parseResult)
        println ("=== Unparse ===")
        println (unparseResult)
        println ("---")
      }

      // SFLtoVerilog1 is a shared object, so verbose mode has to be set on it before translate
      // runs.
      SFLtoVerilog1.setVerboseMode (verboseMode)
	  val vAst = SFLtoVerilog1.translate (parseResult, ifile, ofile)
      val vUnparser = new VerilogUnparser
      val verilogCode = vUnparser.unparse (vAst)
	  if (printCode) {
		println ("=== Generated code ===")
		println (verilogCode)
		println ("---")
	  }
	  val fileEmitter = new FileEmitter (ofile)
	  print ("writing file: " + ofile + " ...")
	  fileEmitter.emit (verilogCode)
	  fileEmitter.close
	  println ("done.")
	  println ("=== Statistics ===")
	  println ("translation time: " + SFLtoVerilog1.getTranslationTime + " (ms)")
	  println ("---")
      SFLtoVerilog1.printMessages
    }
  }

  // Wraps the output file in a buffered PrintWriter; emit adds a trailing newline to the text.
  private class FileEmitter (file: String) {
	val printWriter = new PrintWriter (new BufferedWriter (new FileWriter (file)))
	def emit (s: String) {
	  printWriter.println (s)
	}
	def close = printWriter.close ();
  }

  private def printHelp {
	println (
	  "usage: sflc [options] < file>\n"
		+ "< file> must has suffix \".sfl\" for SFL, or \".v\" for Verilog\n"
		+ "options are:\n"
		+ "  -h, --help      print this message\n"
		+ "  -v, --version   print version (default)\n"
		+ "  -a, --dump-ast  print internal AST\n"
		+ "  -u, --unparse   print uparsed code\n"
		+ "  -g              print generated code\n"
		+ "  -o < file>       specify output file name\n"
		+ "  -new            use new SFL/Verilog parser (default)\n"
		+ "  -old            use old SFL/Verilog parser\n"
		+ "  --new-sflp\t  use new SFL parser \n"
		+ "  --old-sflp\t  use old SFL parser  \n"
		+ "  --old-old-sflp  use old old SFL parser \n"
		+ "  --new-vp        use new Verilog parser if you specify Verilog file as input\n" 
		+ "  --old-vp        use old Verilog parser if you specify Verilog file as input\n" 
		+ "  -d, --debug, -V print debug messages (verbose mode)\n" 
      )
  }

}
