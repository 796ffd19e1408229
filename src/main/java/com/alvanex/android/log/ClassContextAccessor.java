/*
 * Empty SecurityManager subclass; LogUtil creates one static instance of it.
 */
package com.alvanex.android.log;

final class ClassContextAccessor extends SecurityManager {}
