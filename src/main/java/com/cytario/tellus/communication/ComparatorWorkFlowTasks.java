/*
 * Orders workflow tasks by last-modified date, most recent first. Equal dates return 1 regardless
 * of argument order.
 */
package com.cytario.tellus.communication;

import com.cytario.tellus.datastructures.WorkFlowTask;

import java.util.Comparator;

public class ComparatorWorkFlowTasks implements Comparator<WorkFlowTask> {

    @Override
    public int compare(WorkFlowTask o1, WorkFlowTask o2) {
        if (o1.getLastModifiedDate().compareTo(o2.getLastModifiedDate()) > 0)
            return -1;
        else
            return 1;
    }


}
