package sflc.verilog

/** header holds the comment lines at the top of the code. */
case class VDesign(header: List[String], modules: List[VModule])
case class VModule(name: String, ports: List[String], items: List[VItem])

sealed trait VItem
/** kind is input, output, wire or reg; range is (high, low) */
case class VDecl(kind: String, range: Option[(Int, Int)], names: List[String]) extends VItem
case class VAssign(name: String, expr: VExpr) extends VItem
case class VAlways(clock: String, body: VStmt) extends VItem
case class VInst(module: String, name: String, ports: List[(String, VExpr)]) extends VItem

sealed trait VStmt
case class VBlock(stmts: List[VStmt]) extends VStmt
case class VIf(cond: VExpr, stmt: VStmt, orElse: Option[VStmt]) extends VStmt
/** name <= expr */
case class VNB(name: String, expr: VExpr) extends VStmt

sealed trait VExpr
case class VId(name: String) extends VExpr
/** as written: 4'b0101, 8'h1f, 12 */
case class VNum(text: String) extends VExpr
case class VIndex(name: String, hi: Int, lo: Option[Int]) extends VExpr
case class VConcat(exprs: List[VExpr]) extends VExpr
case class VUn(op: String, expr: VExpr) extends VExpr
case class VBin(op: String, left: VExpr, right: VExpr) extends VExpr
case class VCond(cond: VExpr, ifTrue: VExpr, ifFalse: VExpr) extends VExpr
