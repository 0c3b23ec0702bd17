/*
 * Orders keys of the manager's counts map by their Integer counts, largest first.
 */
package com.belrerel.ad;

import java.util.Comparator;

class ValueComparator implements Comparator {
	final OpenUdidManager manager;

	ValueComparator (OpenUdidManager manager)
	{
		this.manager = manager;
	}

	public int compare(Object o1, Object o2)
	{
        Logger.logInfo("OpenUDID", "compare");
	    // e.g. counts 5 and 3 give -1, putting the 5 first; 3 and 5 give 1, and equal counts give
	    // 0.
	    return ((Integer)this.manager.counts.get(o1)).intValue() < ((Integer)this.manager.counts.get(o2)).intValue() ? 1 : this.manager.counts.get(o1).equals(this.manager.counts.get(o2)) ? 0 : -1;
	}
}
