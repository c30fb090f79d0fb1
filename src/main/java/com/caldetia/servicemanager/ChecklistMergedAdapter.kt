/*
 * Combines several list adapters into one list, keeping the base class's per-position enabled
 * state.
 */
package com.caldetia.servicemanager

import com.commonsware.cwac.merge.MergeAdapter

class ChecklistMergedAdapter : MergeAdapter() {
    override fun isEnabled(position: Int): Boolean {
        return super.isEnabled(position)
    }
}
