package app.collections;

import kotlin.jvm.functions.Function0;

/**
 * Declares no members; it only stands for a Function0.
 */
public abstract class AbstractSupplier implements Function0 {}
