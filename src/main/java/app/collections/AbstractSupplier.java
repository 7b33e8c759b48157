package app.collections;

import functions.Supplier;
import runtime.FunctionBase;

/**
 * Declares no members; it only joins the FunctionBase base with the Supplier interface.
 */
public abstract class AbstractSupplier extends FunctionBase implements Supplier {}
