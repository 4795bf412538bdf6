/*
 * Pairs a VariableController with the callback it creates for itself.
 */
package app.ui

import callbacks.VariableCallback

class VariableBinding(
    @JvmField val variableController: VariableController,
    @JvmField val callback: VariableCallback
)
